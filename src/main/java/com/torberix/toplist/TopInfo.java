/*
 * Holds one top list's settings as plain fields with getters and setters. baseurl carries the
 * @PAGE@ placeholder that ExpTop replaces with the page number, and firsturl, when non-empty, is
 * used instead for page 1. ruleindex is matched against TopDefine.ruleindex in
 * TopList.getDefineByIndex, and encoder is passed along when a page is fetched.
 */
package com.torberix.toplist;

/**
 * One top list of a site: its name, its page addresses and the TopDefine (ruleindex) that reads it.
 */
public class TopInfo {
	private boolean inuse;
	private String name;
	private String siteurl;
	private String baseurl;
	private String firsturl;
	private String ruleindex;
	private String encoder;

	public boolean isInuse() {
		return inuse;
	}

	public void setInuse(boolean inuse) {
		this.inuse = inuse;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiteurl() {
		return siteurl;
	}

	public void setSiteurl(String siteurl) {
		this.siteurl = siteurl;
	}

	public String getBaseurl() {
		return baseurl;
	}

	public void setBaseurl(String baseurl) {
		this.baseurl = baseurl;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public String getRuleindex() {
		return ruleindex;
	}

	public void setRuleindex(String ruleindex) {
		this.ruleindex = ruleindex;
	}

	public String getEncoder() {
		return encoder;
	}

	public void setEncoder(String encoder) {
		this.encoder = encoder;
	}
}
