package com.torberix.lbook;

import android.widget.PopupWindow;

/** 菜单关闭2 */
class MenuDismissListener2 implements PopupWindow.OnDismissListener {
    final TxtBookActivity activity;

    MenuDismissListener2(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onDismiss() {
        // Only acts when the tts menu flag is clear; then it pauses and passes the current tts
        // enabled flag on.
        // The panel's close button stops reading; other dismissals leave it running.
        if (activity.panelController.closedByButton) {
            activity.onStopRequested();
        }
    }
}
