/*
 * Key handler that dismisses the book detail dialog on the back key and reports that key as
 * consumed; every other key returns false and is handled normally.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

// 从 BookDetailDialog 中独立出来的返回键监听器
class BackKeyListener implements DialogInterface.OnKeyListener {
    final BookDetailDialog dialog;

    BackKeyListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.dismiss();
            return true;
        }
        return false;
    }
}
