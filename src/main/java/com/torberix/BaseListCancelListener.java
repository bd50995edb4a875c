/*
 * Dialog button listener with an empty click handler, so pressing the button runs no code of its
 * own.
 */
package com.torberix;

import android.content.DialogInterface;

class BaseListCancelListener implements DialogInterface.OnClickListener {
	final BaseListActivity a;

	BaseListCancelListener(BaseListActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {

	}
}
