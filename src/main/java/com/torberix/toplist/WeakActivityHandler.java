/*
 * Handler that holds its TopInfoActivity only through a weak reference, so queued messages do not
 * keep a closed activity alive. Message 0 rebuilds the list through initList. Other codes are
 * ignored, and so is any message that arrives after the activity has been collected.
 */
package com.torberix.toplist;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class WeakActivityHandler extends Handler {
	
	WeakActivityHandler(final TopInfoActivity activity) {
		activityRef = new WeakReference(activity);
	}
	
	@Override
	public void handleMessage(final Message msg) {
		TopInfoActivity activity = (TopInfoActivity) activityRef.get();
		// Activity已被回收时不再处理
		if (activity == null) {
			return;
		}
		switch (msg.what) {
			case 0: {
				activity.initList();
			}
			break;
		}
	}
	
	WeakReference activityRef;
}
