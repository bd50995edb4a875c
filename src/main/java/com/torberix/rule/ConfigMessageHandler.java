/*
 * Maps message codes to tab refreshes on the configuration activity: 0 refreshes the downloaded
 * tab, 1 the undownloaded tab, and other codes do nothing.
 */
package com.torberix.rule;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 实现Handler处理多线程消息
 */
class ConfigMessageHandler extends Handler {
	WeakReference activityRef;
	ConfigMessageHandler(ConfigRuleActivity activity) {
		activityRef = new WeakReference(activity);
	}

	public void handleMessage(Message msg) {
		ConfigRuleActivity activity = (ConfigRuleActivity) activityRef.get();
		// The activity is already gone, so the message is dropped.
		if (activity == null)
			return;
		int cmd = msg.what;
		switch (cmd) {
		case 0: { 
			activity.updateDownloadedTab();
			break;
		}
		case 1: {
			activity.updateUndownloadedTab();
			break;
		}						
		}
	}
}
