package com.torberix.his;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 reloads the favourites on the main thread.
 */
class FavHandler extends Handler {
	final BookFavActivity activity;

	FavHandler(BookFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other code is ignored.
		if (msg.what == 0)
			activity.refreshList();
	}
}
