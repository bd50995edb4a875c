package com.torberix.download.a;

import android.os.Handler;
import android.os.Message;

import com.torberix.readbook.ListItem;

/**
 * Brings the search thread's result to the UI thread: the first book found, or null when the site
 * found none.
 */
class MessageHandler extends Handler {
	final SearchActivity activity;

	MessageHandler(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Closed first, so progress ends whether or not a book was found.
		activity.progressDialog.dismiss();
		ListItem item = (ListItem) msg.obj;
		if (item != null) {
			// Without a result, url is left unchanged.
			activity.url = item.url;
		}
		activity.showBook(item);
	}
}
