package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.data.BookChapter;

/**
 * On confirm, dismisses the dialog and renames the chapter's book to the name fixed at
 * construction.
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
        this.explorer.renameBook(this.chapter, this.name);
    }
}
