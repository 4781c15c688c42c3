// Stand-in for the Windows security library: a user account.
package oracle.cluster.winsecurity;

public class Credentials
{
  private final String username;

  Credentials(String username)
  {
    this.username = username;
  }

  public String getUsername()
  {
    return username;
  }
}
