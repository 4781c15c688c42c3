// Stand-in for the Windows security library: instead of the OS's ACL store, a grant is appended as
// "<username> <permission type> <flag>" to the file .acl in the directory it is set on.
package oracle.cluster.winsecurity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class UserPrivilege
{
  private final Credentials user;

  UserPrivilege(Credentials user)
  {
    this.user = user;
  }

  // storageType has the one value Directory, so path must be an existing directory.
  public void addAclsForUser(WindowsStorageType storageType, String path, PermissionType permission, boolean flag)
      throws IOException
  {
    Path dir = Paths.get(path);
    if (!Files.isDirectory(dir)) {
      throw new NotDirectoryException(path);
    }
    String grant = user.getUsername() + " " + permission + " " + flag + System.lineSeparator();
    Files.writeString(dir.resolve(".acl"), grant, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }
}
