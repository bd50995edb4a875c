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
        if (!activity.tts.menuShown) {
            activity.pauseReading();
            TxtBookActivity.access$9400(activity, activity.tts.ttsEnabled);
        }
    }
}
