/*
 * Runnable that runs doInit on the weakly held activity with the saved bundle and flag, then sends
 * message code 2. Code 2 is sent even if doInit threw, because that exception is caught and
 * printed.
 */
package com.torberix.vipimage;

import android.os.Bundle;

import java.lang.ref.WeakReference;

class InitTask implements Runnable {
	private WeakReference activityRef;
	private Bundle bundle;
	/**
	 * Takes the constructor's nowclear argument as given, so the true default never applies.
	 */
	private boolean keepPosition = true;

	public InitTask(VipImageActivity act, Bundle bund, boolean nowclear) {
		this.activityRef = new WeakReference(act);
		this.bundle = bund;
		this.keepPosition = nowclear;
	}

	public void run() {
		try {
			VipImageActivity act = (VipImageActivity) activityRef.get();
			if (act != null) {
				try {
					act.doInit(bundle, keepPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
				act.sendMsg(2, "");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
	}
}
