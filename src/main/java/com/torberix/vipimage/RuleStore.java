/*
 * Keeps an ordered list of replacement rules and a use-global flag, loaded from a JSON file at
 * construction and written back by save(). applyRules() runs each enabled rule in list order, each
 * on the previous output, then runs the app's shared rule file over the result if the flag is set.
 * getRules() returns the live list, so callers and adapters see and change the same objects.
 */
package com.torberix.vipimage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;

public class RuleStore
{
	private String filePath;
	private ArrayList<ReplaceRule> rules = new ArrayList<>();
	private boolean useGlobalRules;

	public RuleStore(String filePath)
	{
		this.filePath = filePath;
		this.load(filePath);
	}

	/**
	 * A missing file or an empty path leaves the list untouched, and read errors are printed
	 * rather than thrown. On success the list is cleared and refilled from "ruleList". An entry
	 * whose fields fail to read is skipped, and a missing "ruleSelected" counts as enabled.
	 */
	private void load(String filePath)
	{
		// Holds the open stream until it is closed, so the finally block can still close it if
		// parsing throws.
		Object stream = null;
		try
		{
			if( filePath != null && filePath.trim().length() != 0 )
			{
				File file = new File(filePath);
				if( !file.exists() )
					return;
				FileInputStream fis = new FileInputStream(file);
				stream = fis;
				BufferedInputStream bis = new BufferedInputStream(fis);
				JsonObject json = new JsonObject(bis);
				bis.close();
				fis.close();
				stream = null;
				rules.clear();
				this.useGlobalRules = json.optBoolean("useGolbal", false);
				JsonArray array = json.optJsonArray("ruleList");
				if( array != null )
				{
					for( int i = 0; i < array.length(); ++i )
					{
						JsonObject item = array.optJsonObject(i);
						if( item != null )
						{
							try
							{
								addRule(item.getString("ruleName"), item.getString("ruleExpress"), item.getString("ruleReplace"), item.optBoolean("ruleSelected", true));
							}
							catch( Exception ignored )
							{
							}
						}
					}
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if( stream != null )
			{
				try
				{
					((FileInputStream)stream).close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a fresh store from the shared rule file, reading it from disk on every call.
	 */
	private RuleStore openGlobalRules()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(AppSettings.appPath);
		buf.append(File.separator);
		buf.append(AppSettings.bookRuleFile);
		String path = buf.toString();
		buf.setLength(0);
		return new RuleStore(path);
	}

	public ReplaceRule addRule(String name, String expression, String replacement)
	{
		return addRule(name, expression, replacement, true);
	}

	public ReplaceRule addRule(String name, String expression, String replacement, boolean enabled)
	{
		ReplaceRule rule = new ReplaceRule(this, name, expression, replacement);
		rule.enabled = enabled;
		rules.add(rule);
		return rule;
	}

	/**
	 * Order matters: with rules x→y then y→z, "x" becomes "z"; with the order swapped, it becomes
	 * "y".
	 */
	public String applyRules(String text)
	{
		String adjusted = text;
		for( ReplaceRule rule : rules )
			if( rule != null && rule.enabled )
				adjusted = rule.apply(adjusted);
		// The shared rule file is applied on top when enabled
		if( isUseGlobal() )
			adjusted = openGlobalRules().applyRules(adjusted);
		return adjusted;
	}

	public void disableAllRules()
	{
		for( ReplaceRule rule : rules )
			if( rule != null )
				rule.enabled = false;
	}

	/**
	 * Appends rather than replaces: the target keeps its items and gains each enabled rule in list
	 * order.
	 */
	public void collectSelected(ArrayList target)
	{
		if( target != null )
			for( ReplaceRule rule : rules )
				if( rule.enabled )
					target.add(rule);
	}

	public void selectAll(boolean enabled)
	{
		for( ReplaceRule rule : rules )
			if( rule != null )
				rule.enabled = enabled;
	}

	public ArrayList getRules()
	{
		return rules;
	}

	public void setUseGlobal(boolean useGlobal)
	{
		this.useGlobalRules = useGlobal;
	}

	public boolean isUseGlobal()
	{
		return this.useGlobalRules;
	}

	/**
	 * Writes every rule with its enabled flag, plus the flag under "useGolbal" and the current
	 * time, then hands the JSON text to BookFileUtil for this store's path. Exceptions are
	 * printed, not thrown.
	 */
	public void save()
	{
		JsonObject json = new JsonObject();
		try
		{
			JsonArray ruleJsonList = new JsonArray();
			for( ReplaceRule rule : rules )
			{
				JsonObject item = new JsonObject();
				item.put("ruleName", (Object) rule.name);
				item.put("ruleExpress", (Object) rule.expression);
				item.put("ruleReplace", (Object) rule.replacement);
				item.putBoolean("ruleSelected", rule.enabled);
				ruleJsonList.put(item);
			}
			json.put("ruleList", ruleJsonList);
			json.putLong("time", System.currentTimeMillis());
			json.putBoolean("useGolbal", this.useGlobalRules);
			BookFileUtil.writeStringToFile(json.toString(), this.filePath);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
