/*
 * Negative-button handler for the exit alert. The parameter shadows the field, so only the alert
 * closes and the detail dialog stays open.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 BookDetailDialog 中独立出来的取消点击监听器
class CancelClickListener implements DialogInterface.OnClickListener {
    final BookDetailDialog dialog;

    CancelClickListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
