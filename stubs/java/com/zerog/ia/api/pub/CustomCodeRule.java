// Stand-in for the installer host's API: a rule that the host evaluates.
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule
{
	/** Set by the host before it evaluates the rule. */
	public IAProxy ruleProxy;

	public abstract boolean evaluateRule();
}
