/*
 * Switches to the next text. switchToNextBook runs off the UI thread. Back on the UI thread, a
 * non-null path is made current and loaded from position 0.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

class ChapterLoadTask extends AsyncTask {
    final TxtBookActivity activity;

    ChapterLoadTask(TxtBookActivity act) {
        this.activity = act;
    }

    protected String fetchText(String... src) {
        return activity.switchToNextBook();
    }

    protected void onTextLoaded(String text) {
        // Without a next text the wait dialog closes and bookPath keeps its old value.
        if (text == null) {
            activity.closeProgressDialog();
            return;
        }
        // saveFavorite runs while bookPath still holds the old path.
        activity.saveFavorite(false);
        activity.bookPath = text;
        // The new text always opens at position 0, not at any saved position.
        activity.loadBookAt(activity.bookPath, 0L);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchText((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTextLoaded((String) result);
    }
}
