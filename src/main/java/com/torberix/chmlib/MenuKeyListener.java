/*
 * Consumes the Menu key press by dismissing popupWindow. Every other key event, including the Menu
 * key's release, is passed on by returning false.
 */
package com.torberix.chmlib;

import android.view.KeyEvent;
import android.view.View;

class MenuKeyListener implements View.OnKeyListener {
    final ChmBookActivity activity;

    MenuKeyListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
