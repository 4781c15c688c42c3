/*
 * Runs WindowsACL in a child JVM and checks its exit code, its merged output and the .acl file
 * left in the target directory. home() writes a fake ORACLE_HOME whose inventory lists the
 * products, java() starts the child with the test's own classpath and captures the result, and
 * onWindows() adds the Windows os.name and the home. Each test takes fresh folders from the rule,
 * so no run sees another's .acl.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs WindowsACL as users do, in its own java process, since main ends in System.exit.
public class WindowsACLTest
{
  private static final String WINDOWS = "-Dos.name=Windows Server 2019";

  /**
   * TemporaryFolder gives each test its own root and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * out holds stdout and stderr together, because the error stream is redirected into it.
   */
  record Run(int exit, String out) {}

  // words: java options, then WindowsACL and its arguments
  private static Run java(String... words) throws Exception
  {
    // Uses the test's own java binary and classpath so the child resolves WindowsACL and the
    // security and inventory classes exactly as the test does.
    List<String> cmd = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
    cmd.addAll(Arrays.asList(words));
    // Merging stderr leaves one pipe to drain; reading all of it before waitFor keeps the child
    // from blocking on a full pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    return new Run(p.waitFor(), out);
  }

  private Run onWindows(Path home, String dir) throws Exception
  {
    return java(WINDOWS, "-DORACLE_HOME=" + home, "WindowsACL", dir);
  }

  // A home whose inventory lists the given name=version lines.
  private Path home(String... products) throws Exception
  {
    Path home = tmp.newFolder().toPath();
    Files.createDirectories(home.resolve("inventory"));
    // Each string becomes one name=version line of inventory/products.properties, which the
    // inventory reader loads as properties.
    Files.write(home.resolve("inventory/products.properties"), Arrays.asList(products));
    return home;
  }

  @Test
  public void offWindowsChangesNothing() throws Exception
  {
    File dir = tmp.newFolder();
    // No os.name override here, so only the home and the directory are passed.
    Run run = java("-DORACLE_HOME=" + home("oracle.server=12.1.0.2.0"), "WindowsACL", dir.getPath());
    assertEquals(0, run.exit());
    assertTrue(run.out(), run.out().contains("Status : 0"));
    // An empty directory proves no .acl grant was written.
    assertEquals(0, dir.list().length);
  }

  @Test
  public void withoutDirectoryPrintsUsage() throws Exception
  {
    Run run = java(WINDOWS, "WindowsACL");
    assertEquals(254, run.exit());
    assertTrue(run.out(), run.out().contains("Usage: WindowsACL <dir_to_set_ACL>"));
  }

  @Test
  public void grantsServiceUserAclOnDirectory() throws Exception
  {
    Path dir = tmp.newFolder().toPath();
    // The service user is the owner of the home path; the test created the home, so that owner is
    // expected to be user.name.
    Run run = onWindows(home("oracle.client=11.2.0.4.0", "oracle.server=12.1.0.2.0"), dir.toString());
    String owner = System.getProperty("user.name");
    assertEquals(run.out(), 0, run.exit());
    assertTrue(run.out(), run.out().contains("User Name: " + owner));
    // Exactly one line: a single grant of DatabaseHomeBase with the flag true, even though the
    // inventory lists two products.
    assertEquals(List.of(owner + " DatabaseHomeBase true"), Files.readAllLines(dir.resolve(".acl")));
  }

  @Test
  public void aclIsSetFrom121On() throws Exception
  {
    // Both versions are below 12.1: "12" shows that a bare major number does not qualify, while
    // 12.1.0.2.0 elsewhere and 19.3.0.0.0 below do.
    for (String version : new String[] {"11.2.0.4.0", "12"}) {
      Path dir = tmp.newFolder().toPath();
      Run run = onWindows(home("oracle.server=" + version), dir.toString());
      assertEquals(run.out(), 0, run.exit());
      assertTrue(run.out(), run.out().contains("Status : 0"));
      // No "setPermission" line means no grant was attempted at all.
      assertFalse(run.out(), run.out().contains("setPermission"));
      assertFalse(Files.exists(dir.resolve(".acl")));
    }
    Path dir = tmp.newFolder().toPath();
    assertEquals(0, onWindows(home("oracle.server=19.3.0.0.0"), dir.toString()).exit());
    assertTrue(Files.exists(dir.resolve(".acl")));
  }

  @Test
  public void inventoryErrors() throws Exception
  {
    String dir = tmp.newFolder().getPath();
    // An empty folder as home has no inventory file, so reading the products fails; exit 253 pairs
    // with the printed status -3 (256 − 3).
    Run run = onWindows(tmp.newFolder().toPath(), dir);
    assertEquals(run.out(), 253, run.exit());
    assertTrue(run.out(), run.out().contains("readFromOpatch status : -3"));

    // A home with only a client product gives status -1 and exit 255.
    run = onWindows(home("oracle.client=12.1.0.2.0"), dir);
    assertEquals(run.out(), 255, run.exit());
    assertTrue(run.out(), run.out().contains("Status : -1"));

    // An unparseable version also exits with 255, but without printing a Status line.
    run = onWindows(home("oracle.server=x.y"), dir);
    assertEquals(run.out(), 255, run.exit());
    assertFalse(run.out(), run.out().contains("Status :"));
  }

  @Test
  public void missingDirectoryFailsToSetAcl() throws Exception
  {
    // This path is never created, so adding the ACL fails on a non-directory; status -4 pairs with
    // exit 252.
    Path dir = tmp.getRoot().toPath().resolve("missing");
    Run run = onWindows(home("oracle.server=12.1.0.2.0"), dir.toString());
    assertEquals(run.out(), 252, run.exit());
    assertTrue(run.out(), run.out().contains("setPermission Status Code -4"));
    assertFalse(Files.exists(dir));
  }
}
