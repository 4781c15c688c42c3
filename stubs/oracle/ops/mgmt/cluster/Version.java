// Stand-in for the Windows security library's version argument; WindowsACL only constructs it.
package oracle.ops.mgmt.cluster;

public class Version
{
}
