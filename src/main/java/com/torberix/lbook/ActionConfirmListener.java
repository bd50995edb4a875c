package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.data.BookChapter;

/**
 * On confirm, dismisses the dialog and overwrites the chapter's book under the stored name.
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
        explorer.overwriteBook(chapter, name);
    }
}
