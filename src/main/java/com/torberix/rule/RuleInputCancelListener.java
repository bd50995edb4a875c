/*
 * When the URL request dialog is cancelled, copies its last URL into the test dialog's input and,
 * if that URL is not null, starts the search test.
 */
package com.torberix.rule;

import android.content.DialogInterface;

class RuleInputCancelListener implements DialogInterface.OnCancelListener {
	
	final RuleTestDialog dialogOwner;
	RuleInputCancelListener(RuleTestDialog dialog) {
		dialogOwner = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		String value = dialogOwner.requestDialog.getLastUrl();
		dialogOwner.urlInput.setText(value);
		if (value != null) {
			dialogOwner.runSearchTest();
		}				
	}	
}
