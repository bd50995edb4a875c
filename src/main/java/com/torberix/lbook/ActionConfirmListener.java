package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.bookfile.BookChapter;

/**
 * On "modify", dismisses the dialog and asks for another name for the book.
 */
class ActionConfirmListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final BookChapter chapter;
    final String name;

    ActionConfirmListener(TxtExplorer explorer, BookChapter chapter, String name) {
        this.explorer = explorer;
        this.chapter = chapter;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        explorer.askSiteRename(chapter, name);
    }
}
