/*
 * Reads the name when the button is clicked, not when the dialog is built, and starts the
 * chapter's text import under it; the text is passed on without trimming or an empty check.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.bookfile.BookChapter;

/**
 * Dismisses the dialog, then imports the book under whatever name the user typed.
 */
class InputBookNameListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final EditText text;
    final BookChapter chapter;

    InputBookNameListener(TxtExplorer explorer, EditText text, BookChapter chapter) {
        this.explorer = explorer;
        this.text = text;
        this.chapter = chapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String inputName = this.text.getText().toString();
        this.explorer.startChmTextImport(this.chapter, inputName);
    }
}
