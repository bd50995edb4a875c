/*
 * One row of the site lists: a site definition plus checked and installed flags, both initially
 * false.
 */
package com.torberix.rule;

import com.torberix.download.booksite.SiteDefine;

class SiteItem {
	final ConfigRuleActivity activity;    
	public boolean checked = false;    
	public SiteDefine site = null;    
	public boolean installed = false;
	SiteItem(ConfigRuleActivity activity) {
		this.activity = activity;
	}
}
