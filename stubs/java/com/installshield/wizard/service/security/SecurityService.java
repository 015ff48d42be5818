// Stand-in for the installer host's security service.
package com.installshield.wizard.service.security;

public class SecurityService
{
	/** Whether the user running the installer is an administrator: here, whether the process runs as root. */
	public boolean isCurrentUserAdmin()
	{
		return "root".equals(System.getProperty("user.name"));
	}
}
