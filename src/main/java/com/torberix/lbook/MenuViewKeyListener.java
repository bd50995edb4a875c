/*
 * Closes the reader's menu on back or menu and lets every other key pass on.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back or menu on the menu closes it.
 */
class MenuViewKeyListener implements View.OnKeyListener {
    final TxtBookActivity activity;

    MenuViewKeyListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the release counts, so one press closes the menu once and is consumed; other keys,
        // and the press-down event, return false and go on to other handlers.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && event.getAction() == KeyEvent.ACTION_UP) {
            activity.dismissMenu();
            return true;
        }
        return false;
    }
}
