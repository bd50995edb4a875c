package com.torberix.lbook;

import android.content.DialogInterface;

import com.torberix.epublib.domain.Book;

import java.util.zip.ZipFile;

/**
 * Dismisses the dialog, then shows the EPUB options for the open zip, the parsed book and the
 * given name.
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
        this.explorer.showEpubOptions(this.zipFile, this.book, this.name);
    }
}
