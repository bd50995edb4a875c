/*
 * Dialog button that accepts the proposed name for an EPUB: it cancels the dialog, then hands the
 * held zip file, the parsed book and the unchanged name to the explorer's EPUB import.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.epublib.domain.Book;

import java.util.zip.ZipFile;

class EpubConfirmListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final ZipFile zipFile;
    final Book book;
    final String name;

    EpubConfirmListener(TxtExplorer explorer, ZipFile zipFile, Book book, String name) {
        this.explorer = explorer;
        this.zipFile = zipFile;
        this.book = book;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.explorer.startEpubImport(this.zipFile, this.book, this.name);
    }
}
