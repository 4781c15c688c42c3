/*
 * Applies a Windows ACL to the directory named on the command line, but only on Windows and only
 * when the installed product version is at least 12.1. main first checks the OS and argument
 * count, then reads the product version through readFromOpatch, tests it with isVer121orAbove, and
 * only then calls setPermission. Both helpers reach their libraries purely by reflection and
 * report failures as negative status codes instead of throwing. The final status is printed and
 * becomes the process exit code.
 */
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*
This code is meant for setting ACL on Windows.

Usage : WindowsACL <dir_to_set_ACL>
*/
public class WindowsACL
{
  /**
   * Exit codes passed to System.exit: zero means success, and each negative value names the stage
   * that failed.
   */
  private static int SUCCESS                  =  0 ;
  private static int ERR_OTHERS               = -1 ;
  private static int ERR_DIR_NAME_NOT_PASSED  = -2 ;
  private static int ERR_READING_OPATCH       = -3 ;
  private static int ERR_SETTING_ACL          = -4 ;

  public static void main(String args[]) {

	// Stays SUCCESS when the OS is not Windows, so the program then prints "Status : 0" and exits
	// 0 without doing anything.
	int iStatus         = SUCCESS;

  	try {
  	  if (isOSWindows()) {

        // Exactly one argument, the directory path, is accepted; anything else exits with -2
        // before any lookup.
        if (args.length != 1) {
          System.out.println("Usage: WindowsACL <dir_to_set_ACL>");
          System.exit(ERR_DIR_NAME_NOT_PASSED);
        }

        String sOracleHome     =  System.getProperty("ORACLE_HOME");
        String sDirNameWithACL = args[0].trim();

		// Returns a two-element array: an Integer status and a version String that is null unless
		// a matching product was found.
		Object[] oInfo     = readFromOpatch( sOracleHome);
		iStatus            = ((Integer) oInfo[0]).intValue();
		String sOpatchInfo = (String)   oInfo[1];

		// A failed lookup skips this and exits with the lookup's code; a version below 12.1 also
		// skips it but leaves status 0, so the exit still reports success with no ACL change.
		if ((iStatus == SUCCESS) && isVer121orAbove(sOpatchInfo)) {
		  // For 12.1 or higher
			iStatus = setPermission(sOracleHome, sDirNameWithACL);
		}
  	  }
	  System.out.println("Status : " + iStatus);
	  System.exit(iStatus);
   	} catch(Throwable t) {
          // Any Throwable, such as a NumberFormatException from parsing a non-numeric version,
          // exits -1 without printing a status.
          System.exit(ERR_OTHERS) ;
   	}
  }


  //
  // Checks whether the OS is Windows and returns true if it is Windows
  // false if not windows
  //
  private static boolean isOSWindows()
  {
    String osname = System.getProperty ("os.name");
    boolean isWindows = false;

    // The prefix match is case-sensitive, and a missing property counts as not Windows.
    if (osname != null && osname.startsWith ("Windows"))
      isWindows = true;

    return isWindows;
  }

  //
  // Compares the version information given and returns boolean result
  // based on whether we are 12.1 or after 12.1
  //
  private static boolean isVer121orAbove(String sOpatchInfo) {
	// The delimiter string holds a backslash and a dot, so either character splits the version and
	// no empty tokens are kept.
	StringTokenizer st = new StringTokenizer(sOpatchInfo, "\\.");
	ArrayList al = new ArrayList();
	while (st.hasMoreElements()) {
	   al.add(st.nextElement());
	}

	String[] vers = (String[]) al.toArray(new String[al.size()]);
	int iMajorVer = 0;
	int iMinorVer = 0;

    if (vers.length >= 2)  {
      iMajorVer = Integer.parseInt(vers[0]);
      iMinorVer = Integer.parseInt(vers[1]);

      if ((iMajorVer > 12) || ((iMajorVer == 12) && (iMinorVer >= 1))) {
	    return true;
      } else {
	    return false;
      }

    } else {
      return false;
    }
  }

  //
  // Gets the version information from Opatch and returns
  // an Array of Objects
  //
  private static Object[] readFromOpatch(String sOracleHome) throws Exception
  {
	// Stays ERR_OTHERS when no top-level product has the matched name, even though no exception
	// occurred.
	int     iStatus       = ERR_OTHERS;
    String  sVersion      = null;

    Class contextClass   = null;
	Class compClass      = null;

    try
    {
  	  // Loading these classes by name at runtime means a missing library throws
  	  // ClassNotFoundException, which becomes ERR_READING_OPATCH.
  	  contextClass = Class.forName("oracle.opatch.opatchsdk.OPatchContext");
  	  compClass    = Class.forName("oracle.opatch.opatchsdk.OPatchInstalledComponent");

	  Method getInstanceMethod = contextClass.getDeclaredMethod("getInstance", new Class[] {String.class, String.class});
	  Method getTopLvlComponentsMethod = contextClass.getDeclaredMethod("getTopLevelInstalledProducts", new Class[] {});
	  Method getNameMethod = compClass.getDeclaredMethod("getName", new Class[] {});
	  Method getVersionMethod = compClass.getDeclaredMethod("getVersion", new Class[] {});

      // getInstance is static, so the target passed to invoke is ignored; the second argument is
      // an empty string.
      Object oContext   = getInstanceMethod.invoke(contextClass, new Object[]{sOracleHome, ""});
      Object[] oComps   = (Object[]) getTopLvlComponentsMethod.invoke(oContext, new Object[]{});

      // The first product with the matched name wins; any later ones are not read.
      for (int i=0; i<oComps.length; i++) {
  	    if ("oracle.server".equals(getNameMethod.invoke(oComps[i], new Object[]{}))) {
          sVersion = (String) getVersionMethod.invoke(oComps[i], new Object[]{});
          iStatus = SUCCESS;
  	      break;
  	    }
      }

    } catch(Exception e) {
  	  iStatus = ERR_READING_OPATCH;
    }

    System.out.println("readFromOpatch status : " + iStatus + ", Version: " + sVersion);
    return new Object[] {new Integer(iStatus), sVersion};
  }

  //
  // using reflection to set the permissions through the winsecurity classes
  //
  private static int setPermission(String sOracleHome, String sDirNameWithACL) {
    int iReturnStatus = ERR_OTHERS;

    try {
      Class winSecFactClass   = Class.forName ("oracle.cluster.winsecurity.WinSecurityFactory");
      Class homeClass         = Class.forName ("oracle.cluster.winsecurity.Home");
      Class versionClass      = Class.forName ("oracle.ops.mgmt.cluster.Version");
      Class sCredentialsClass = Class.forName ("oracle.cluster.winsecurity.Credentials");
      Class userPrivilegeClass= Class.forName ("oracle.cluster.winsecurity.UserPrivilege");
      Class storageTypeClass  = Class.forName ("oracle.cluster.winsecurity.WindowsStorageType");
      Class permTypeClass     = Class.forName ("oracle.cluster.winsecurity.PermissionType");

      // Enums and their values
      Method valueOfMethod_storageType = storageTypeClass.getDeclaredMethod("valueOf", new Class[] {String.class});
      // Enum constants are resolved by name through valueOf, so a misspelled name throws and
      // yields ERR_SETTING_ACL.
      Method valueOfMethod_permType = permTypeClass.getDeclaredMethod("valueOf", new Class[] {String.class});

      // Class methods
      Method getInstanceMethod = winSecFactClass.getDeclaredMethod("getInstance", new Class[] {});
      Method getHomeMethod = winSecFactClass.getDeclaredMethod("getHome", new Class[] {String.class, versionClass});
      Method getSvcUserMethod =  homeClass.getDeclaredMethod("getServiceUserFromHomePath", new Class[] {});
      Method getUsrNameMethod =  sCredentialsClass.getDeclaredMethod("getUsername", new Class[] {});
      Method getPrivilegeMethod = winSecFactClass.getDeclaredMethod("getUserPrivilege", new Class[] {sCredentialsClass, versionClass});
      Method addAclsMethod = userPrivilegeClass.getDeclaredMethod("addAclsForUser", new Class[] {storageTypeClass, String.class, permTypeClass, boolean.class});

      Object oStgType = valueOfMethod_storageType.invoke(storageTypeClass, new Object[] {"Directory"});
      Object oPmType  = valueOfMethod_permType.invoke(permTypeClass, new Object[] {"DatabaseHomeBase"});
      // One default Version object is shared by both the getHome and getUserPrivilege calls below.
      Object oVersion = versionClass.newInstance();

      // The chain runs factory, then the home for the given path, then that home's service user
      // credentials, then the privilege object used to add the ACL.
      Object oWinSecFact = getInstanceMethod.invoke(winSecFactClass, new Object[]{});
      Object oHome       = getHomeMethod.invoke(oWinSecFact, new Object[] {sOracleHome, oVersion});
      Object oSvcUser    = getSvcUserMethod.invoke(oHome, new Object[]{});
      Object sUsrName    = getUsrNameMethod.invoke(oSvcUser, new Object[] {});
      System.out.println("User Name: " + sUsrName);
      Object oUsrPriv    = getPrivilegeMethod.invoke(oWinSecFact, new Object[] {oSvcUser, oVersion});

      addAclsMethod.invoke(oUsrPriv, new Object[] { oStgType, sDirNameWithACL, oPmType, new Boolean(true)});

      // Reached only if every reflective call returned normally; any exception, including an
      // InvocationTargetException wrapping a failure inside a called method, yields -4.
      iReturnStatus = SUCCESS;

     } catch(Exception e) {
  	  iReturnStatus = ERR_SETTING_ACL;
    }

    System.out.println("setPermission Status Code " + iReturnStatus);
    return iReturnStatus;
  }
}
