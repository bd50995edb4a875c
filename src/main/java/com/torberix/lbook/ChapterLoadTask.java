package com.torberix.lbook;

import android.os.AsyncTask;

class ChapterLoadTask extends AsyncTask {
    final TxtBookActivity activity;

    ChapterLoadTask(TxtBookActivity act) {
        this.activity = act;
    }

    protected String fetchText(String... src) {
        return activity.loadChapterText();
    }

    protected void onTextLoaded(String text) {
        // A null result is reported as a failed load and bookPath keeps its old value.
        if (text == null) {
            activity.onChapterLoadFailed();
            return;
        }
        TxtBookActivity.access$8100(activity, false);
        activity.bookPath = text;
        // Opens the new text at position 0.
        TxtBookActivity.access$6200(activity, activity.bookPath, 0L);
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
