package com.torberix.his;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the history screen's requests on the main thread: 0 reloads the grid, 3 opens the picture
 * picker for the selected entry's cover.
 */
class HisHandler extends Handler {
	final BookHisActivity activity;

	HisHandler(BookHisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes other than 0 and 3 are ignored.
		switch (msg.what) {
		case 0:
			activity.startLoad();
			break;
		case 3:
			activity.openImageExplorer();
			break;
		}
	}
}
