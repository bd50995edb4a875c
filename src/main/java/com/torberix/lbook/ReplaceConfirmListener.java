package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.bookfile.BookChapter;

/**
 * On confirm, dismisses the dialog and imports the book under the name fixed at construction,
 * over the folder of that name.
 */
class ReplaceConfirmListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final BookChapter chapter;
    final String name;

    ReplaceConfirmListener(TxtExplorer explorer, BookChapter chapter, String name) {
        this.explorer = explorer;
        this.chapter = chapter;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.explorer.startChmTextImport(this.chapter, this.name);
    }
}
