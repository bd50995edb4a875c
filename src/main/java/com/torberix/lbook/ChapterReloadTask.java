package com.torberix.lbook;

import android.os.AsyncTask;

class ChapterReloadTask extends AsyncTask {
    final TxtBookActivity activity;

    ChapterReloadTask(TxtBookActivity act) {
        this.activity = act;
    }

    protected String fetchAltText(String... src) {
        return activity.loadAltChapterText();
    }

    protected void onAltTextLoaded(String text) {
        // A null result is reported as a failed load and bookPath is left unchanged.
        if (text == null) {
            activity.onChapterLoadFailed();
            return;
        }
        TxtBookActivity.access$8100(activity, false);
        activity.bookPath = text;
        // Opens the reloaded text from position 0, the same as ChapterLoadTask.
        TxtBookActivity.access$6200(activity, activity.bookPath, 0L);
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
