/*
 * Cancels the dialog when the menu key goes down. Returning false leaves every key, that one
 * included, unconsumed for the dialog's default handling.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyDismissListener implements DialogInterface.OnKeyListener {
    final BookDownloader owner;

    MenuKeyDismissListener(BookDownloader bookDownloader) {
        this.owner = bookDownloader;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialog.cancel();
        }
        return false;
    }
}
