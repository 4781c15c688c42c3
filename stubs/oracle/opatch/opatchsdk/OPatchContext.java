// Stand-in for the patch-inventory SDK: reads a home's top-level products from the plain file
// <home>/inventory/products.properties, one name=version line per product.
package oracle.opatch.opatchsdk;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class OPatchContext
{
  private final String oracleHome;

  private OPatchContext(String oracleHome)
  {
    this.oracleHome = oracleHome;
  }

  // The second argument is not used by this stand-in.
  public static OPatchContext getInstance(String oracleHome, String unused)
  {
    return new OPatchContext(oracleHome);
  }

  // Throws when there is no home or the home has no inventory file.
  public OPatchInstalledComponent[] getTopLevelInstalledProducts() throws IOException
  {
    Properties products = new Properties();
    try (Reader in = Files.newBufferedReader(Paths.get(oracleHome, "inventory", "products.properties"))) {
      products.load(in);
    }
    return products.stringPropertyNames().stream()
        .map(name -> new OPatchInstalledComponent(name, products.getProperty(name)))
        .toArray(OPatchInstalledComponent[]::new);
  }
}
