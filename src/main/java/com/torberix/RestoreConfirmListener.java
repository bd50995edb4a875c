package com.torberix;

import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Downloads the chosen backup and unpacks it; the first box also queues the books' updates, the
 * second restores the settings.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
	final BakupActivity a;
	final CheckBox addTasksBox;
	final CheckBox restoreConfigBox;
	final String fileName;
	final String backupName;

	RestoreConfirmListener(BakupActivity a, CheckBox addTasksBox, CheckBox restoreConfigBox, String fileName, String backupName) {
		this.a = a;
		this.addTasksBox = addTasksBox;
		this.restoreConfigBox = restoreConfigBox;
		this.fileName = fileName;
		this.backupName = backupName;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The boxes are read at the moment of the click, not when the dialog was built.
		a.startBackupCopy(a.backupFileUrl(fileName), fileName, addTasksBox.isChecked(), restoreConfigBox.isChecked());
	}
}
