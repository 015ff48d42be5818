// Stand-in for the installer host: loads one custom code class and runs it as the host would.
// java -cp target/classes Installer CLASS install|uninstall|rule [NAME=value ...]

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.LinkedHashMap;
import java.util.Map;

public class Installer
{
	public static void main(String[] args) throws Exception
	{
		Object code = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, String> variables = new LinkedHashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		if (args[1].equals("rule")) {
			CustomCodeRule rule = (CustomCodeRule) code;
			rule.ruleProxy = new IAProxy(variables);
			System.out.println(rule.evaluateRule());
			return;
		}
		CustomCodeAction action = (CustomCodeAction) code;
		boolean install = args[1].equals("install");
		String message = install ? action.getInstallStatusMessage() : action.getUninstallStatusMessage();
		if (message != null) {
			System.out.println(message);
		}
		if (install) {
			action.installerProxy = new InstallerProxy(variables);
			action.install(action.installerProxy);
		} else {
			action.uninstall(new UninstallerProxy(variables));
		}
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			System.out.println(variable.getKey() + "=" + variable.getValue());
		}
	}
}
