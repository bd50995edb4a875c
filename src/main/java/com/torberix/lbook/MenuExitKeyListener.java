/*
 * Key handler on the menu view: a Back key-down closes the menu if it is shown and always posts
 * the exit message, while a Menu key-down only closes it; both are consumed.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.View;

import com.torberix.util.Logger;

class MenuExitKeyListener implements View.OnKeyListener {

    final TxtBookActivity activity;

    MenuExitKeyListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent keyevent) {
        Logger.debug("yywview", (new StringBuilder()).append("keyevent=").append(keyCode).toString());
        if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing())
                activity.dismissMenu();
            // Posted even when the popup is absent or already hidden, so Back here always leads to
            // the exit message.
            activity.postHandlerMessage(11, "doexit");
            return true;
        }
        // Only key-down counts, so the matching key-up falls through and returns false.
        if (keyCode == KeyEvent.KEYCODE_MENU && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing())
                activity.dismissMenu();
            return true;
        } else {
            return false;
        }
    }
}
