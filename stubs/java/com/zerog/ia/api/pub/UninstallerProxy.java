// Stand-in for the installer host's API: the proxy an action gets while it uninstalls.
package com.zerog.ia.api.pub;

import java.util.Map;

public class UninstallerProxy extends IAProxy
{
	public UninstallerProxy(Map<String, String> variables)
	{
		super(variables);
	}
}
