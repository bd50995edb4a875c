package com.torberix.widget;

import android.os.Handler;

/**
 * Handler on the thread of the DragListView that owns it.
 */
class DragHandler extends Handler {
	final DragListView view;

	/**
	 * The no-argument Handler binds to the creating thread's Looper and throws if that thread has
	 * none.
	 */
	DragHandler(DragListView view) {
		this.view = view;
	}
}
