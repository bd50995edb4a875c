/*
 * Handles keys for popupWindow and the activity. A Back press dismisses the popup and closes the
 * activity, and a Menu press only dismisses the popup.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class ExitKeyListener implements View.OnKeyListener {
    final ChmBookActivity activity;

    ExitKeyListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both checks require ACTION_DOWN, so key releases are never consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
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
