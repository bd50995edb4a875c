/*
 * Handles keys for popupWindow and the activity. A Back key press dismisses the popup and finishes
 * the activity, a Menu key press only dismisses the popup, and both are consumed.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class ActivityKeyListener implements View.OnKeyListener {
    final ChmBookActivity activity;

    ActivityKeyListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is matched, so the matching key release falls through and returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.popupWindow.dismiss();
            activity.finish();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
