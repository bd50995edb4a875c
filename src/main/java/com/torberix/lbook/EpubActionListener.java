/*
 * Holds the opened EPUB zip, its parsed book and the proposed name for a dialog button; clicking
 * passes all three on to the explorer's rename prompt, and the zip is not closed here.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.epublib.domain.Book;

import java.util.zip.ZipFile;

/**
 * Dismisses the dialog, then asks for another name for the parsed EPUB.
 */
class EpubActionListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final ZipFile zipFile;
    final Book book;
    final String name;

    EpubActionListener(TxtExplorer explorer, ZipFile zipFile, Book book, String name) {
        this.explorer = explorer;
        this.zipFile = zipFile;
        this.book = book;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.explorer.askEpubRename(this.zipFile, this.book, this.name);
    }
}
