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
	/** The installer variables given as NAME=value, from args[from] on. */
	static Map<String, String> variables(String[] args, int from)
	{
		Map<String, String> variables = new LinkedHashMap<String, String>();
		for (int i = from; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		return variables;
	}

	public static void main(String[] args) throws Exception
	{
		Object code = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Map<String, String> variables = variables(args, 2);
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
