/*
 * Runnable that, while the weakly held activity is still reachable, sends it message code 2 with
 * empty text.
 */
package com.torberix.vipimage;

import java.lang.ref.WeakReference;

class AdTask implements Runnable {
	private WeakReference activityRef;
	
	public AdTask(VipImageActivity act) {
		this.activityRef = new WeakReference(act);
	}

	public void run() {
		VipImageActivity act = (VipImageActivity) activityRef.get();
		if (act != null) {
			act.sendMsg(2, "");
		}
	}
}
