// Stand-in for the Windows security library: hands out homes and the privileges of their users.
package oracle.cluster.winsecurity;

import oracle.ops.mgmt.cluster.Version;

public class WinSecurityFactory
{
  public static WinSecurityFactory getInstance()
  {
    return new WinSecurityFactory();
  }

  public Home getHome(String homePath, Version version)
  {
    return new Home(homePath);
  }

  public UserPrivilege getUserPrivilege(Credentials user, Version version)
  {
    return new UserPrivilege(user);
  }
}
