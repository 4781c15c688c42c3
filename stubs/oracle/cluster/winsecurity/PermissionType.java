// Stand-in for the Windows security library: the set of permissions an ACL grants.
package oracle.cluster.winsecurity;

public enum PermissionType
{
  DatabaseHomeBase
}
