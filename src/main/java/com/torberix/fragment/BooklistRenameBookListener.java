/*
 * OK handler of the rename dialog for a local book. A non-blank trimmed name is saved into the
 * favorite record, the list is redrawn, and the rename is passed to the fragment with kind 2.
 * Blank input only closes the dialog.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.LoginMainActivity;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;

class BooklistRenameBookListener implements DialogInterface.OnClickListener {

	final EditText input;
	final FavoriteRecord book;

	final BooklistFragement fragment;
	
	BooklistRenameBookListener(BooklistFragement ff,EditText input,FavoriteRecord book) {
		this.fragment = ff;
		this.input = input;
		this.book = book;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		String fileName = input.getText().toString().trim();
		if (fileName.length() > 0) {
			// The old name and path are captured before the record changes, so renameItem receives
			// both old and new values; the path itself is not changed.
			String bookName = book.name;
			String fullbome = book.path;
			book.name = fileName;
			FavoriteDatabase db = new FavoriteDatabase(fragment.getActivity());
			db.saveFavorite(book, false);
			db.close();
			fragment.adapter.notifyDataSetChanged();
			fragment.gridView.postInvalidate();
			fragment.renameItem(bookName, fullbome, fileName, book.path,
					2);
			// Failures here are ignored, including a host activity that is not a
			// LoginMainActivity.
			try {
				((LoginMainActivity) fragment.getActivity()).refreshHistory();
			} catch (Exception e) {

			}
		}
	}
}
