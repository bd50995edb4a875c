/*
 * Broadcast receiver that pauses auto-scroll around phone calls. An outgoing call, ringing or
 * off-hook pauses only when autoModeRunning is on and pageTurnCount is 3; it sets waitPhonePause
 * before calling stopautomove. Idle clears that mark and restarts auto-scroll in mode 3 if
 * scrolling is not already running. Exceptions are swallowed.
 */
package com.torberix.vipimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class PhoneCallReceiver extends BroadcastReceiver {
	VipImageActivity activity;

	PhoneCallReceiver(VipImageActivity activity) {
		this.activity = activity;
	}

	public void handlePhoneState(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// A phone-state intent without the state extra is ignored.
		if (state == null) {
			return;
		}
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// Ringing pauses only while autoModeRunning is on and pageTurnCount is 3; otherwise it
			// returns early.
			if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3) {
				return;
			}
		} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			// Idle does anything only after this receiver or PhoneStateMonitor has set the mark,
			// so ordinary idle broadcasts change nothing.
			if (activity.waitPhonePause) {
				activity.waitPhonePause = false;
				if (!AppSettings.autoModeRunning) {
					activity.doAutoScroll(3);
				}
				return;
			}
			return;
		} else {
			// Any state other than ringing, idle or off-hook is ignored.
			if (!state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				return;
			}
			if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3) {
				return;
			}
		}
		// Reached only from ringing or off-hook while mode-3 auto-scroll runs; the mark tells the
		// later idle state to resume.
		activity.waitPhonePause = true;
		activity.stopautomove();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
				if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3) {
					activity.waitPhonePause = true;
					activity.stopautomove();
				}
				return;
			}
			handlePhoneState(context, intent);
		} catch (Exception e) {

		}
	}
}
