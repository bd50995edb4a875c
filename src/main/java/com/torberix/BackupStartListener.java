/*
 * On click, builds a new BookBackupHandler over the activity's site list, stores it on the
 * activity, and shows its backup dialog.
 */
package com.torberix;

import android.view.View;

import com.torberix.config.BookBackupHandler;

class BackupStartListener implements View.OnClickListener {
	final BakupActivity a;

	BackupStartListener(BakupActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		a.backupHandler = new BookBackupHandler(a, a.siteList);
		a.backupHandler.showBackupDialog();
	}
}
