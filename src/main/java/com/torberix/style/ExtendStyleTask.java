package com.torberix.style;

import android.os.AsyncTask;

import com.torberix.vipimage.AppSettings;

class ExtendStyleTask extends AsyncTask<String, String, String> {
    final StyleExplorer explorer;

    ExtendStyleTask(StyleExplorer explorer) {
        this.explorer = explorer;
    }

    protected String extractInBackground(String... params) {
        explorer.loadStyleFile(params[0], params[1]);
        // The result string is empty, and onExtractDone does not read it.
        return "";
    }

    protected void onExtractDone(String aString) {
        AppSettings.updateOnStart = true;
        explorer.postMessage(1, "");
    }

    @Override
    protected String doInBackground(String... params) {
        return extractInBackground(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onExtractDone(result);
    }
}
