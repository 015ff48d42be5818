import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AbortInstallationCleanly extends CustomCodeAction
{
	/**
	* This method is called when your action instance is about to be installed.
	*/
	public void install(InstallerProxy ip) throws InstallException
	{
		// Installing this action always ends the run here, with status 0.
		ip.abortInstallation(0);
	}
	/**
	* This method is called when your action instance is about to be uninstalled.
	*/
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		// When no installer proxy is set, the process exits with status 0 instead of going through
		// the installer's abort.
		if (installerProxy != null)
			installerProxy.abortInstallation(0);
		else
			System.exit(0);
	}
	/**
	* This is the method that returns a String to be displayed in the Installer GUI 
	* when your action instance is being installed.
	*/
	public String getInstallStatusMessage()
	{
		return "Aborting installation";
	}
	/**
	* This is the method that returns a String to be displayed in the Uninstaller GUI 
	* when your action instance is being uninstalled.
	*/
	public String getUninstallStatusMessage()
	{
		return "Aborting uninstallation";
	}
}
