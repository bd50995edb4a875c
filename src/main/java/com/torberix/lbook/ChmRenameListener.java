/*
 * Dialog button that reads the name typed into the held EditText at click time, cancels the dialog
 * and starts the CHM import under that name; an empty text is passed on as it is.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.chmlib.ChmFile;

class ChmRenameListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final EditText text;
    final ChmFile chmFile;

    ChmRenameListener(TxtExplorer explorer, EditText text, ChmFile chmFile) {
        this.explorer = explorer;
        this.text = text;
        this.chmFile = chmFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String newName = text.getText().toString();
        explorer.startChmImport(this.chmFile, newName);
    }
}
