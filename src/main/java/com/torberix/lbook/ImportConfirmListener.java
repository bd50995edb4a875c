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
        // The dialog is closed first, then access$3000 is called with the code 2 and the chosen
        // path.
        dialog.cancel();
        BookImportExplorer.access$3000(explorer, 2, path);
    }
}
