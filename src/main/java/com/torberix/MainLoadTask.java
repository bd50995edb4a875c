/*
 * Runs initApp on a background thread, then calls openLogin on the main thread. A failing init is
 * printed and openLogin still runs, and the result is always 0.
 */
package com.torberix;

import android.os.AsyncTask;

class MainLoadTask extends AsyncTask<String, Void, Integer> {

    private final MainActivity activity;

    MainLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            activity.initApp();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Integer.valueOf(0);
    }

    @Override
    protected void onPostExecute(Integer result) {
        activity.openLogin();
    }
}
