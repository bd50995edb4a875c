/*
 * Confirm button for a delete: it closes the dialog, then posts message 5 with the chosen path to
 * the explorer.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

/** 确认按钮 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final String path;

    DeleteConfirmListener(TxtExplorer exp, String p) {
        this.explorer = exp;
        this.path = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        explorer.postMessage(5, path);
    }
}
