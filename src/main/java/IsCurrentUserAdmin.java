import com.installshield.wizard.service.security.SecurityService;
import com.zerog.ia.api.pub.CustomCodeRule;

public class IsCurrentUserAdmin extends CustomCodeRule {

	/**
	 * Implement the evaluateRule method for your custom rule. It should return true
	 * if the rule evaluates to true and false if not.
	 */
	public boolean evaluateRule() {
		
		// If the service lookup fails, isAdmin stays false, so the rule evaluates to true.
		boolean isAdmin = false;
		try {
			SecurityService sservice = (SecurityService)  ruleProxy.getService(SecurityService.class);
			isAdmin = sservice.isCurrentUserAdmin();
		}catch(Exception e) {
			e.printStackTrace();
		}
		// The rule evaluates to true when the current user is not an admin
		return !isAdmin;
	}

}
