/*
 * Runnable that waits delayMillis on its own thread, then sends message code 10 to the activity if
 * it is still reachable.
 */
package com.torberix.vipimage;

import java.lang.ref.WeakReference;

class DelayedMessageTask implements Runnable {
	/**
	 * The 1000 default never survives, because the only constructor overwrites it.
	 */
	private int delayMillis = 1000;
	private WeakReference activityRef;
	
	public DelayedMessageTask(VipImageActivity act, int delay) {
		delayMillis = delay;
		activityRef = new WeakReference(act);
	}

	@Override
	public void run() {
		try {
			// Sleeping blocks whichever thread runs this; an interrupt only cuts the wait short,
			// and the message is still sent.
			Thread.sleep(delayMillis);
		} catch (Exception ignored) {
		}

		try {
			VipImageActivity act = (VipImageActivity) activityRef.get();
			if (act != null) {
				act.sendMsg(10, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
