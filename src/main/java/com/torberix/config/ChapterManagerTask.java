/*
 * Runs handler.trimInUseBooks in AsyncTask's background thread, then posts message id 1 with empty
 * text from onPostExecute on the UI thread. doInBackground and onPostExecute only delegate to
 * runTask and onResult, and the returned string is always empty.
 */
package com.torberix.config;

import android.os.AsyncTask;

class ChapterManagerTask extends AsyncTask<String,String,String> {
	final ChapterManagerHandler handler;
	
	ChapterManagerTask(ChapterManagerHandler handler) {
		this.handler = handler;
	}

    protected String runTask(String... params) {
    	handler.trimInUseBooks();
        return "";
    }

    protected void onResult(String actionName) {
    	handler.postMessage(1, "");
    }
    
	@Override
    protected String doInBackground(String... params) {
        return runTask(params);
    }
	
    @Override
    protected void onPostExecute(String result) {
    	onResult(result);
    }	
}
