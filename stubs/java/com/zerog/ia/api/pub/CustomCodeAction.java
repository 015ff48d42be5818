// Stand-in for the installer host's API: an action that the host runs while it installs or uninstalls.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction
{
	/** Set by the host while it installs. */
	public InstallerProxy installerProxy;

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
