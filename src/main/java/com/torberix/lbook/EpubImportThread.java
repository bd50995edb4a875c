/*
 * Imports a parsed EPUB into a book off the UI thread. It posts a progress message, runs the
 * explorer's EPUB import with the zip, book, name and downloader, and ends with message 1 carrying
 * the book name.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookDownloader;
import com.torberix.epublib.domain.Book;

import java.util.zip.ZipFile;

class EpubImportThread extends Thread {
    final TxtExplorer explorer;
    private ZipFile zipFile;
    private Book book;
    private String bookName;
    private BookDownloader chapterBook;

    public EpubImportThread(TxtExplorer explorer, ZipFile zipFile, Book book, String bookName, BookDownloader chapterBook) {
        this.explorer = explorer;
        this.zipFile = zipFile;
        this.book = book;
        this.bookName = bookName;
        this.chapterBook = chapterBook;
    }

    @Override
    public void run() {
        try {
            this.explorer.postMessage(0, AareadApp.getResourceString(R.string.extractingchm));
            this.explorer.importEpub(this.zipFile, this.book, this.bookName, this.chapterBook);
            // The zip is closed here, after importEpub has finished reading from it.
            this.zipFile.close();
            this.explorer.postMessage(1, this.bookName);
        } catch (Exception e) {
            // Any failure is printed, and message 1 with the book name is still posted so the
            // caller is told the import ended.
            e.printStackTrace();
            this.explorer.postMessage(1, this.bookName);
        }
    }
}
