/*
 * Carries a loaded CHM file and its proposed book name into a dialog button, so the click can hand
 * both to the explorer's rename prompt instead of importing directly under that name.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.chmlib.ChmFile;

/**
 * Dismisses the dialog, then asks for another name for the loaded CHM.
 */
class ChmActionListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final ChmFile chmFile;
    final String name;

    ChmActionListener(TxtExplorer explorer, ChmFile chmFile, String name) {
        this.explorer = explorer;
        this.chmFile = chmFile;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        explorer.askChmRename(this.chmFile, this.name);
    }
}
