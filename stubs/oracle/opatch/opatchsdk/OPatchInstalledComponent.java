// Stand-in for the patch-inventory SDK: one installed product of a home, with its version.
package oracle.opatch.opatchsdk;

public class OPatchInstalledComponent
{
  private final String name;
  private final String version;

  OPatchInstalledComponent(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public String getName()
  {
    return name;
  }

  public String getVersion()
  {
    return version;
  }
}
