// Stand-in for the installer host's API: the proxy an action gets while it installs.
package com.zerog.ia.api.pub;

import java.util.Map;

public class InstallerProxy extends IAProxy
{
	public InstallerProxy(Map<String, String> variables)
	{
		super(variables);
	}

	/** Ends the installer's run here, with that exit status. */
	public void abortInstallation(int status)
	{
		System.exit(status);
	}
}
