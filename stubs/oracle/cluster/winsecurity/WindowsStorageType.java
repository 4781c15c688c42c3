// Stand-in for the Windows security library: the kind of object an ACL is set on.
package oracle.cluster.winsecurity;

public enum WindowsStorageType
{
  Directory
}
