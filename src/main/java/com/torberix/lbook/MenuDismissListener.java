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
        if (activity.isMenuPending())
            activity.setMenuPending(false);
        // Restores the full-screen setting from AppSettings.
        activity.setScreenLock(AppSettings.fullScreen);
        activity.setChangePopEnabled(false);
        // Exit runs unless dismissMenu cleared menuVisible before this dismiss, as Back on the
        // open menu does not. It is set back to true afterwards, so each suppression covers only
        // one dismiss.
        if (activity.menuVisible)
            activity.postHandlerMessage(11, "doexit");
        activity.menuVisible = true;
    }
}
