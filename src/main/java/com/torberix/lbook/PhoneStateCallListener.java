/*
 * Does the same call pause and resume as PhoneCallReceiver, but through a PhoneStateListener
 * callback. The activity is held by a WeakReference, so this listener does not keep it alive.
 * Ringing and off-hook pause auto reading in page-turn mode 3 and set pausedByCall. Idle resumes
 * mode 3 when that flag was set and auto mode is not running.
 */
package com.torberix.lbook;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torberix.vipimage.AppSettings;

import java.lang.ref.WeakReference;

/**
 * 电话状态监听
 * 
 * <p>监听电话状态变化,处理来电时暂停阅读和来电结束后恢复.
 */
class PhoneStateCallListener extends PhoneStateListener {
    private WeakReference activityRef;

    public PhoneStateCallListener(TxtBookActivity act) {
        this.activityRef = new WeakReference(act);
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        TxtBookActivity txtActivity = (TxtBookActivity) activityRef.get();
        // Once the activity has been collected, state changes are ignored.
        if (txtActivity == null) {
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 挂断或未接
                if (!txtActivity.pausedByCall) {
                    return;
                }
                // The flag is cleared before the autoModeRunning check, so a later idle state does
                // not resume.
                txtActivity.pausedByCall = false;
                if (AppSettings.autoModeRunning) {
                    return;
                }
                // Restarts with mode 3, matching the pageTurnCount value required to pause.
                txtActivity.toggleAutoMode(3);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // 通话中,暂停阅读
                if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3) {
                    return;
                }
                // The flag is set before stopping, so the idle state that follows will resume
                // reading.
                txtActivity.pausedByCall = true;
                txtActivity.stopAutoIfRunning();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 来电,暂停阅读
                if (!AppSettings.autoModeRunning || AppSettings.pageTurnCount != 3) {
                    return;
                }
                txtActivity.pausedByCall = true;
                txtActivity.stopAutoIfRunning();
                break;
        }
    }
}
