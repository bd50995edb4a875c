/*
 * When the edit dialog closes, the site list is reloaded only if the dialog's saved flag is set,
 * so closing without saving changes nothing.
 */
package com.torberix.rule;

import android.content.DialogInterface;

class EditDialogDismissListener implements DialogInterface.OnDismissListener {	
	
	final ConfigRuleActivity activity;
	EditDialogDismissListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		if (activity.editDialog.saved)
			activity.fetchSiteList();
	}
}
