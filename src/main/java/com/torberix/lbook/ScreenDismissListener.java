/*
 * When the dialog is dismissed, restarts auto paging in the saved pageTurnCount mode if auto mode
 * is not already running.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.vipimage.AppSettings;

/** 弹窗关闭 */
class ScreenDismissListener implements DialogInterface.OnDismissListener {
    final TxtBookActivity activity;

    ScreenDismissListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resumes nothing when autoModeRunning is set or pageTurnCount is 0.
        if (!AppSettings.autoModeRunning && AppSettings.pageTurnCount != 0) {
            // Both branches pass the same value, e.g. 3 gives toggleAutoMode(3) and 2 gives
            // toggleAutoMode(2).
            if (AppSettings.pageTurnCount == 3) {
                activity.toggleAutoMode(3);
            } else {
                activity.toggleAutoMode(AppSettings.pageTurnCount);
            }
        }
    }
}
