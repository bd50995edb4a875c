/*
 * Plain holder for a rule's url, title and integer version.
 */
package com.torberix.rule;

class RuleInfo {
	public String url;
	public String title;
	public int version;
}
