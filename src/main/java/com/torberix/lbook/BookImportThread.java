/*
 * Runs an archive extraction for BookImportExplorer off the UI thread, posting message 0 with a
 * progress text before unzipping into the app folder and message 1 with an empty text afterwards.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class BookImportThread extends Thread {
    final BookImportExplorer explorer;
    private String path;

    public BookImportThread(BookImportExplorer explorer, String path) {
        this.explorer = explorer;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            this.explorer.postMessage(0, AareadApp.getResourceString(R.string.extractingzip));
            this.explorer.unzipArchive(AppSettings.appPath + File.separator, this.path);
            this.explorer.postMessage(1, "");
        } catch (Exception e) {
            e.printStackTrace();
            this.explorer.postMessage(1, "");
        }
    }
}
