package com.torberix.lbook;

import android.content.DialogInterface;

class ImportConfirmListener implements DialogInterface.OnClickListener {
    final BookImportExplorer explorer;
    final String path;

    ImportConfirmListener(BookImportExplorer exp, String p) {
        this.explorer = exp;
        this.path = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog is closed first, then the import of the chosen path is posted as code 2.
        dialog.cancel();
        explorer.postMessage(2, path);
    }
}
