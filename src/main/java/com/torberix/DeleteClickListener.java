package com.torberix;

import android.view.View;

import com.torberix.config.BookManagerHandler;

/**
 * Asks before deleting the folders of the selected books.
 */
class DeleteClickListener implements View.OnClickListener {
	final RemoveActivity a;

	DeleteClickListener(RemoveActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		// A new handler each click, over the activity's current site list.
		new BookManagerHandler(a, a.siteList).showDeleteConfirm();
	}
}
