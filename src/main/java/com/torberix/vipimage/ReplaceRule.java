/*
 * Holds one named regex replacement that can be switched on or off. The compiled pattern is
 * rebuilt whenever the expression is set, and apply() runs it over a string. A null pattern, which
 * comes from an empty or invalid expression, makes apply() return its input unchanged.
 */
package com.torberix.vipimage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ReplaceRule
{
	public String name;
	public String expression;
	public String replacement;
	public boolean enabled;
	public Pattern pattern;
	final RuleStore owner;

	public ReplaceRule(RuleStore owner, String name, String expression, String replacement)
	{
		this.owner = owner;
		this.enabled = true;
		// If compile throws, the fields are already set, but the pattern stays null in the
		// constructor and is cleared in update().
		try
		{
			this.name = name;
			this.expression = expression;
			this.replacement = replacement;
			if( this.expression != null && this.expression.length() > 0 )
				pattern = Pattern.compile(expression);
			else
				pattern = null;
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Replaces all matches in one pass with Matcher.replaceAll, so "$1" in the replacement refers
	 * to capture group 1. Null or empty input is returned as it is.
	 */
	public String apply(String input)
	{
		if( this.pattern != null && this.replacement != null && input != null && input.length() > 0 )
		{
			Matcher matcher = pattern.matcher(input);
			return matcher.replaceAll(replacement);
		}
		return input;
	}

	public void update(String newName, String newExpression, String newReplacement)
	{
		try
		{
			this.name = newName;
			this.expression = newExpression;
			this.replacement = newReplacement;
			if( this.expression != null && this.expression.length() > 0 )
				pattern = Pattern.compile(expression);
			else
				pattern = null;
		}
		catch( Exception e )
		{
			pattern = null;
		}
	}
}
