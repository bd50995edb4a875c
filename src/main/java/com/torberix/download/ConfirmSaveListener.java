/*
 * Exit-alert button handler that closes the alert and then opens the chapter activity, which also
 * dismisses the detail dialog and finishes its host.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 BookDetailDialog 中独立出来的确认保存监听器
class ConfirmSaveListener implements DialogInterface.OnClickListener {
    final BookDetailDialog dialog;

    ConfirmSaveListener(BookDetailDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
        this.dialog.openChapterActivity();
    }
}
