/*
 * Dialog button that accepts the proposed name: it cancels the dialog, then starts the CHM import
 * in the explorer with the held file and the name unchanged.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.chmlib.ChmFile;

class ChmConfirmListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final ChmFile chmFile;
    final String name;

    ChmConfirmListener(TxtExplorer explorer, ChmFile chmFile, String name) {
        this.explorer = explorer;
        this.chmFile = chmFile;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.explorer.startChmImport(this.chmFile, this.name);
    }
}
