/*
 * Adapts the book-site HandleCallback to TxtExplorer: text messages become progress messages with
 * code 0, numeric progress is ignored, and the task is never reported as cancelled.
 */
package com.torberix.lbook;

import com.torberix.download.booksite.HandleCallback;

class BookSiteCallback implements HandleCallback {
    final TxtExplorer explorer;

    BookSiteCallback(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void sendAction(long progress, long max) {
    }

    @Override
    public boolean iscancle() {
        return false;
    }

    @Override
    public void sendAction(String message) {
        this.explorer.postMessage(0, message);
    }
}
