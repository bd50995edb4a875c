/*
 * Renames a local book when the rename dialog is confirmed, saves the record and reloads the
 * history.
 */
package com.torberix.his;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;

/**
 * Stores the local book under the name typed in, then reloads the grid.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
	final BookHisActivity activity;
	final EditText nameText;
	final FavoriteRecord book;

	RenameConfirmListener(BookHisActivity activity, EditText nameText, FavoriteRecord book) {
		this.activity = activity;
		this.nameText = nameText;
		this.book = book;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The typed text replaces the name as is, even when empty; the database is opened for this
		// one save and closed before the reload.
		book.name = nameText.getText().toString();
		FavoriteDatabase bookdb = new FavoriteDatabase(activity.getApplicationContext());
		bookdb.saveFavorite(book, false);
		bookdb.close();
		activity.refreshList();
	}
}
