// Stand-in for the Windows security library: a home, whose service user is the owner of its path.
package oracle.cluster.winsecurity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Home
{
  private final String homePath;

  Home(String homePath)
  {
    this.homePath = homePath;
  }

  public Credentials getServiceUserFromHomePath() throws IOException
  {
    return new Credentials(Files.getOwner(Paths.get(homePath)).getName());
  }
}
