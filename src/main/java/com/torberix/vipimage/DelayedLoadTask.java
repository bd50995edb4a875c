/*
 * Runnable that calls loadPage on the weakly held activity and then sends message code 9. Code 9
 * is sent even when loadPage throws, because that exception is only printed.
 */
package com.torberix.vipimage;

import java.lang.ref.WeakReference;

class DelayedLoadTask implements Runnable {
	private WeakReference activityRef;
	
	public DelayedLoadTask(VipImageActivity act) {
		this.activityRef = new WeakReference(act);
	}

	public void run() {
		try {
			VipImageActivity act = (VipImageActivity) activityRef.get();
			if (act != null) {
				try {
					act.loadPage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				act.sendMsg(9, "");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
	}
}
