/*
 * Loads a book off the UI thread. The task is started with a path and a position string.
 * doInBackground hands them to the book view's initBook along with the chapter rule path and a
 * BookLoadCallback. onPostExecute then posts message 3 and refreshes the layout, the seek bar and
 * the file-name label on the UI thread.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

class BookLoadTask extends AsyncTask {
    final TxtBookActivity activity;

    BookLoadTask(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * src[1] must parse as a long; a non-numeric string makes Long.parseLong throw inside
     * doInBackground.
     */
    protected String loadBook(String... src) {
        activity.bookView.initBook(
                src[0],
                Long.parseLong(src[1]),
                true,
                true,
                activity.getChapterRulePath(),
                new BookLoadCallback(this));
        return "";
    }

    protected void onBookLoaded(String msg) {
        // If any step throws, the steps after it are skipped and the exception is ignored.
        try {
            activity.postHandlerMessage(3, "");
            activity.refreshPageLayout();
            activity.bookView.postInvalidate();
            activity.bookView.setCostLayout(activity.costLayout);
            activity.progressSeekBar.setProgress(activity.bookView.getProgress());
            // The label shows the text after the last slash, e.g. "/sdcard/a/b.txt" gives "b.txt";
            // with no slash, lastIndexOf is -1 and the whole path is shown.
            activity.fileNameLabel.setText(activity.bookPath.substring(activity.bookPath.lastIndexOf("/") + 1));
        } catch (Exception e) {
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The task must be executed with at least two String arguments, the path and then the
        // position.
        return loadBook((String) params[0], (String) params[1]);
    }

    @Override
    protected void onPostExecute(Object result) {
        onBookLoaded((String) result);
    }
}
