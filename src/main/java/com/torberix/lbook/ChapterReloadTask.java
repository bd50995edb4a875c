/*
 * Switches to the previous text. switchToPrevBook runs off the UI thread. Back on the UI thread, a
 * non-null path becomes current and is loaded from position 0.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

class ChapterReloadTask extends AsyncTask {
    final TxtBookActivity activity;

    ChapterReloadTask(TxtBookActivity act) {
        this.activity = act;
    }

    protected String fetchAltText(String... src) {
        return activity.switchToPrevBook();
    }

    protected void onAltTextLoaded(String text) {
        // Without a previous text the wait dialog closes and bookPath is left unchanged.
        if (text == null) {
            activity.closeProgressDialog();
            return;
        }
        // saveFavorite runs while bookPath still holds the old path.
        activity.saveFavorite(false);
        activity.bookPath = text;
        // The previous text opens at position 0, not at its end or at a saved position.
        activity.loadBookAt(activity.bookPath, 0L);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAltText((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onAltTextLoaded((String) result);
    }
}
