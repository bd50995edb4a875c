/*
 * Dialog button handler that cancels the dialog whose button was pressed, whatever button index
 * arrives.
 */
package com.torberix.rule;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
	final RuleTestDialog dialogOwner;
	CancelDialogListener2(RuleTestDialog dialog) {
		dialogOwner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}	
}
