/*
 * Loads chapters for ChapterOverActivity on a background thread. Progress is shown before the work
 * starts. After the work ends or is cancelled, the chapter list is shown and progress hidden on
 * the UI thread.
 */
package com.torberix.download;

import android.os.AsyncTask;

class ChapterOverTask extends AsyncTask<Integer, Integer, Boolean> {
    final ChapterOverActivity activity;

    ChapterOverTask(ChapterOverActivity activity) {
        this.activity = activity;
    }
  @Override
    protected Boolean doInBackground(Integer... unused) {
        try {
            activity.loadChapters();
        } catch (Exception e) {
        }
        // Load errors are dropped by the empty catch above and true is returned anyway, so the
        // list is shown either way.
        return true;
    }
@Override
    protected void onPreExecute() {
        activity.showProgress();
    }

    @Override
    protected void onCancelled() {
        try {
            activity.showChapterList();
            activity.hideProgress();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
@Override
    protected void onPostExecute(Boolean result) {
        try {
            activity.showChapterList();
            activity.hideProgress();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
