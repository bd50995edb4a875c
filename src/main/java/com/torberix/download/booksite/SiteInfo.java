/*
 * A plain bean for one site entry: name, address, alias, open url, class name and two feature
 * flags behind getters and setters. inuse is also a public field, and toString gives the name
 * alone.
 */
package com.torberix.download.booksite;

public class SiteInfo {
	public boolean inuse;
	private String name;
	private String address;
	private String openurl;
	private String classname;
	private String alias;
	private boolean issupporthead=false;
	private boolean isneedjavascript=false;

	/**
	 * Sitemanager matches lookups against this address and against the alias, first exactly and
	 * then as a substring of the searched name.
	 */
	public String getAddress() {
		return address;
	}

	public String getAlias() {
		return alias;
	}

	public String getClassname() {
		return classname;
	}

	public String getName() {
		return name;
	}

	public String getOpenurl() {
		return openurl;
	}

	public boolean isInuse() {
		return inuse;
	}

	public boolean isIsneedjavascript() {
		return isneedjavascript;
	}

	public boolean isIssupporthead() {
		return issupporthead;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setInuse(boolean inuse) {
		this.inuse = inuse;
	}

	public void setIsneedjavascript(boolean isneedjavascript) {
		this.isneedjavascript = isneedjavascript;
	}

	public void setIssupporthead(boolean issupporthead) {
		this.issupporthead = issupporthead;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpenurl(String openurl) {
		this.openurl = openurl;
	}

	@Override
	public String toString() {
		return name;
	}
	

}
