/*
 * Key handler on the menu grid: a Back key-down dismisses the menu and posts the exit message, a
 * Menu key-down only dismisses it, and both are consumed.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class MenuGridKeyListener implements View.OnKeyListener {

    final TxtBookActivity activity;

    MenuGridKeyListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
        Logger.debug("yywview", (new StringBuilder()).append("menuGrid keycode=").append(keyCode).append("  keyevent=").append(keyevent.toString()).toString());
        if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            activity.dismissMenu();
            activity.postHandlerMessage(11, "doexit");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            activity.dismissMenu();
            return true;
        } else {
            // Other keys and every key-up return false, leaving them to the grid's default
            // handling.
            return false;
        }
    }
}
