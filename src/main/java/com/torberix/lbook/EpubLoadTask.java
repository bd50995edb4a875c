/*
 * Opens an EPUB as a zip on a background thread and reads it into a Book using UTF-8, showing a
 * parsing message first and clearing it with message 4 on completion or cancellation. The book's
 * title becomes the proposed name: an existing folder of that name leads to the explorer's options
 * dialog, otherwise the import starts directly.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.epublib.domain.Book;

import java.io.File;
import java.util.zip.ZipFile;

class EpubLoadTask extends AsyncTask<String, Void, Book> {
    /**
     * Set in doInBackground and read in onPostExecute, which runs afterwards, so the same open zip
     * reaches either the options dialog or the import.
     */
    private ZipFile zipFile;
    final TxtExplorer explorer;

    EpubLoadTask(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    protected Book doInBackground(String... params) {
        try {
            com.torberix.epublib.a.EpubReader epubReader = new com.torberix.epublib.a.EpubReader();
            this.zipFile = new ZipFile(new File(params[0]));
            return epubReader.readEpub(this.zipFile, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Null marks a failed open or parse and makes onPostExecute skip the import step.
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        this.explorer.postMessage(0, AareadApp.getResourceString(R.string.parsingchm));
    }

    @Override
    protected void onCancelled() {
        this.explorer.postMessage(4, "");
    }

    @Override
    protected void onPostExecute(Book result) {
        this.explorer.postMessage(4, "");
        if (result != null) {
            try {
                String bookName = result.getTitle();
                if (BookFileUtil.directoryExists(bookName)) {
                    this.explorer.showEpubOptions(this.zipFile, result, bookName);
                } else {
                    this.explorer.startEpubImport(this.zipFile, result, bookName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.explorer.postMessage(4, "");
            }
        }
    }
}
