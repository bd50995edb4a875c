/*
 * Downloads a book for a chapter from a book site off the UI thread: it posts a downloading
 * progress message, runs the explorer's site download with the given name and downloader, then
 * posts message 1 with the name.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.bookfile.BookChapter;
import com.torberix.download.BookDownloader;

class ChmTextImportThread extends Thread {
    final TxtExplorer explorer;
    private BookChapter chapter;
    private String name;
    private BookDownloader chapterBook;

    public ChmTextImportThread(TxtExplorer explorer, BookChapter chapter, String name, BookDownloader downloader) {
        this.explorer = explorer;
        this.chapter = chapter;
        this.name = name;
        this.chapterBook = downloader;
    }

    @Override
    public void run() {
        try {
            this.explorer.postMessage(0, AareadApp.getResourceString(R.string.downloadingbook));
            this.explorer.dispatchSiteDownload(this.chapter, this.name, this.chapterBook);
            this.explorer.postMessage(1, this.name);
        } catch (Exception e) {
            e.printStackTrace();
            this.explorer.postMessage(1, this.name);
        }
    }
}
