package com.torberix.lbook;

import android.widget.PopupWindow;

import com.torberix.vipimage.AppSettings;

/**
 * Runs after every menu popup close.
 */
class MenuDismissListener implements PopupWindow.OnDismissListener {

    final TxtBookActivity activity;

    MenuDismissListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onDismiss() {
        if (activity.menuActionPending)
            activity.menuActionPending = false;
        // Restores the full-screen setting from AppSettings.
        TxtBookActivity.access$8500(activity, AppSettings.fullScreen);
        TxtBookActivity.access$8900(activity, false);
        // Exit runs unless exitOnMenuDismiss was cleared before this dismiss. It is set back to
        // true afterwards, so each suppression covers only one dismiss.
        if (activity.exitOnMenuDismiss)
            TxtBookActivity.access$5900(activity, 11, "doexit");
        activity.exitOnMenuDismiss = true;
    }
}
