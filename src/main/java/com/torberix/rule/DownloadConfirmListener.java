/*
 * Confirms a rule download for one site: it cancels the prompt, then starts a RuleDownloadTask
 * with the site definition's searchurl, which the task fetches as JSON.
 */
package com.torberix.rule;

import android.content.DialogInterface;

/**
 * 下载确认
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final ConfigRuleActivity activity;
	final SiteItem site;
	DownloadConfirmListener(ConfigRuleActivity activity, SiteItem site) {
		this.activity = activity;
		this.site = site;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		new RuleDownloadTask(activity).execute(site.site.searchurl);
	}
}
