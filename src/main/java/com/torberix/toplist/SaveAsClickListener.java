/*
 * Dialog button handler: it reads the folder name from the EditText when the button is tapped, not
 * when the handler is built, and passes it with the item to openSaveAsIntent; it does not cancel
 * the dialog itself.
 */
package com.torberix.toplist;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Downloads the book into the folder named in the dialog.
 */
class SaveAsClickListener implements DialogInterface.OnClickListener {
	final TopTableActivity activity;
	final EditText nameText;
	final TopItem item;

	SaveAsClickListener(TopTableActivity activity, EditText nameText, TopItem item) {
		this.activity = activity;
		this.nameText = nameText;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openSaveAsIntent(item, nameText.getText().toString());
	}
}
