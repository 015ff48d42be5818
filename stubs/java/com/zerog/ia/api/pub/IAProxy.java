// Stand-in for the installer host's API: the installer variables of one run, and its services.
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IAProxy
{
	private static final Pattern VARIABLE = Pattern.compile("\\$([^$]*)\\$");
	private final Map<String, String> variables;

	public IAProxy(Map<String, String> variables)
	{
		this.variables = variables;
	}

	/** Each $NAME$ in the text is replaced by that variable's value, or by "" where it is unset. */
	public String substitute(String text)
	{
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		return m.appendTail(sb).toString();
	}

	public void setVariable(String name, Object value)
	{
		variables.put(name.replace("$", ""), String.valueOf(value));
	}

	/** Returns the service of that class. */
	public Object getService(Class<?> service)
	{
		try {
			return service.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No service " + service.getName(), e);
		}
	}
}
