package com.torberix.lbook;

import android.content.DialogInterface;

/**
 * On confirm, dismisses the dialog and parses the EPUB in the background for import.
 */
class EpubOpenListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final String path;

    EpubOpenListener(TxtExplorer explorer, String path) {
        this.explorer = explorer;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed before parsing starts, so it does not stay up during the scan.
        dialog.cancel();
        explorer.scanFolderAsync(path);
    }
}
