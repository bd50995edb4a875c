/*
 * Dialog button for a renamed EPUB import: at click time it reads the typed name from the
 * EditText, cancels the dialog and starts the import with the held zip and book under that name,
 * without checking the name for emptiness.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.epublib.domain.Book;

import java.util.zip.ZipFile;

class EpubRenameListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final EditText text;
    final ZipFile zipFile;
    final Book book;

    EpubRenameListener(TxtExplorer explorer, EditText text, ZipFile zipFile, Book book) {
        this.explorer = explorer;
        this.text = text;
        this.zipFile = zipFile;
        this.book = book;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String newName = this.text.getText().toString();
        this.explorer.startEpubImport(this.zipFile, this.book, newName);
    }
}
