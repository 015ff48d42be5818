import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.SystemUtilService;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class RemoveEntireInstall extends CustomCodeAction {
	
	/**
	* This is the method that returns a String to be displayed in the Installer GUI 
	* when your action instance is being installed.
	*/
	public String getInstallStatusMessage() {
		// No status message is given for this action.
		return null;
	}
	
	/**
	* This is the method that returns a String to be displayed in the Uninstaller GUI 
	* when your action instance is being uninstalled.
	*/
	public String getUninstallStatusMessage() {
		return null;
	}
	
	/**
	* This method is called when your action instance is about to be installed.
	*/
	public void install(InstallerProxy ip) throws InstallException {
	}
	
	/**
	* This method is called when your action instance is about to be uninstalled.
	*/
	public void uninstall(UninstallerProxy up) throws InstallException {
		SystemUtilService sus = (SystemUtilService) up.getService(SystemUtilService.class);
		String dir = up.substitute("$USER_INSTALL_DIR$");
		String magicFolder = up.substitute("$USER_MAGIC_FOLDER_2$");
		// A ServiceException from the first call skips queueing the install directory; the
		// exception is printed and uninstall carries on.
		try {
			System.out.println("Testing print debug before delete of " + magicFolder + "...");
			// The magic folder is queued before the install directory.
			sus.deleteDirectoryOnExit(magicFolder, true);
			System.out.println("Testing print debug during delete of " + magicFolder + ", before delete of " + dir + "...");
			sus.deleteDirectoryOnExit(dir, true);
			System.out.println("Testing print debug after delete of " + dir + "...");
		} catch (ServiceException se) {
			se.printStackTrace();
		}
	}

}
