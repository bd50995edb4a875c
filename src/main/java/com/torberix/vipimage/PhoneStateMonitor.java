/*
 * PhoneStateListener that holds the activity weakly and applies the same call rules as
 * PhoneCallReceiver. Ringing or off-hook while autoModeRunning is on and pageTurnCount is 3 sets
 * waitPhonePause and stops auto-move. Idle clears the mark and restarts auto-scroll in mode 3.
 */
package com.torberix.vipimage;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torberix.util.Logger;

import java.lang.ref.WeakReference;

class PhoneStateMonitor extends PhoneStateListener {
	private WeakReference activityRef;

	public PhoneStateMonitor(VipImageActivity act) {
		activityRef = new WeakReference(act);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		VipImageActivity act = (VipImageActivity) activityRef.get();
		if (act == null) {
			return;
		}
		Logger.debug("yywview", "onCallStateChanged state=" + state);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			// If PhoneCallReceiver also sees the call, only the first idle handler to run restarts
			// scrolling, because it clears waitPhonePause.
			if (act.waitPhonePause) {
				act.waitPhonePause = false;
				// Resume is skipped while autoModeRunning is set, though the flag has already been
				// cleared.
				if (AppSettings.autoModeRunning)
					break;
				act.doAutoScroll(3);
				break;
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3)
				break;
			act.waitPhonePause = true;
			act.stopautomove();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3)
				break;
			act.waitPhonePause = true;
			act.stopautomove();
			break;
		}
	}
}
