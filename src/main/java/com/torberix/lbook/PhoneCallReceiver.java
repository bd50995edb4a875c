/*
 * Pauses auto reading during phone calls and resumes it afterwards, driven by telephony
 * broadcasts. onReceive handles outgoing-call broadcasts itself and passes all others to
 * handleStateChange, which reads the "state" extra. Ringing, off-hook and outgoing calls pause
 * only while auto mode runs with pageTurnCount 3, and each pause sets pausedByCall. Idle resumes
 * with toggleAutoMode(3) only when pausedByCall was set and auto mode is not running.
 * PhoneStateCallListener writes the same pausedByCall flag, so either path can clear a pause the
 * other set.
 */
package com.torberix.lbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torberix.vipimage.AppSettings;

/**
 * 来电广播接收器
 *
 * <p>处理来电信息,在来电时暂停自动阅读,通话结束后恢复.
 */
class PhoneCallReceiver extends BroadcastReceiver {
    final TxtBookActivity activity;

    PhoneCallReceiver(TxtBookActivity act) {
        this.activity = act;
    }

    /**
     * A broadcast without a "state" extra, or with a state other than the three below, changes
     * nothing.
     */
    public void handleStateChange(Context context, Intent intent) {
        String phoneState = intent.getStringExtra("state");
        if (phoneState == null) {
            return;
        }

        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // 来电
            if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3) {
                return;
            }
            // The flag is set before stopping, so a later idle state knows this pause came from a
            // call.
            activity.pausedByCall = true;
            activity.stopAutoIfRunning();
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // 挂断或未接
            if (!activity.pausedByCall) {
                return;
            }
            // The flag is cleared even when autoModeRunning stops the resume below.
            activity.pausedByCall = false;
            if (AppSettings.autoModeRunning) {
                return;
            }
            // Resumes in mode 3, the same pageTurnCount value that allowed the pause.
            activity.toggleAutoMode(3);
        } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // 通话中
            if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3) {
                return;
            }
            activity.pausedByCall = true;
            activity.stopAutoIfRunning();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception while handling the broadcast is caught and ignored.
        try {
            // Outgoing calls pause under the same autoModeRunning and pageTurnCount 3 condition.
            if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
                if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3) {
                    activity.pausedByCall = true;
                    activity.stopAutoIfRunning();
                }
            } else {
                handleStateChange(context, intent);
            }
        } catch (Exception e) {
        }
    }
}
