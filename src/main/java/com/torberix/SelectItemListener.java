/*
 * When the chosen item differs from selectedIndex, this cancels the dialog, stores the new index
 * and calls doLastFill. Re-choosing the current item does nothing and leaves the dialog open.
 */
package com.torberix;

import android.content.DialogInterface;

class SelectItemListener implements DialogInterface.OnClickListener {
	final BaseListActivity a;

	SelectItemListener(BaseListActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int selectIndex) {
		if (a.selectedIndex != selectIndex) {
			dialog.cancel();
			a.selectedIndex = selectIndex;
			a.doLastFill();
		}
	}
}
