/*
 * Dismisses the dialog by cancelling it when one of its buttons is pressed.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final ChapterExplorerActivity activity;

    CancelDialogClickListener(final ChapterExplorerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
