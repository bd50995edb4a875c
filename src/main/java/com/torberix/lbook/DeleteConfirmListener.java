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
        // The dialog is closed first, then access$3000 is called with the code 5 and the path.
        dialog.cancel();
        TxtExplorer.access$3000(explorer, 5, path);
    }
}
