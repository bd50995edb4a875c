/*
 * Only cancels the dialog whose button was pressed; unlike the confirm handler, it starts no
 * RuleDownloadTask.
 */
package com.torberix.rule;

import android.content.DialogInterface;

/**
 * 下载取消事件
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {
	final ConfigRuleActivity activity;
	DownloadCancelListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
