/*
 * AsyncTask that loads the next page of a TopTableActivity on a worker thread and then, on the UI
 * thread, reports that loading finished. A false result from openPage, or any exception it throws,
 * clears the activity's havenext flag. This stops further page requests in doTopUpdate.
 */
package com.torberix.toplist;

import android.os.AsyncTask;

class LoadPageTask extends AsyncTask {
	final TopTableActivity activity;
	
	LoadPageTask(final TopTableActivity activity) {
		this.activity = activity;
	}


      @Override
      protected void onPreExecute() {
      }


      // 在后台线程中加载下一页
      @Override
      protected String doInBackground(Object[] params) {

          // Callers pass an empty String array, so the cast params carry no values and openPage
          // reads its page number from the activity.
          return loadPage((String[]) params);
      }

      /**
       * 描述：加载下一页，失败时标记没有下一页
       */
      protected String loadPage(String... params) {
	  try {
                if (!activity.openPage()) {
                    activity.havenext = false;
                }
	  } catch (Exception e) {
                activity.havenext = false;
	  }
          
          // The empty string only gives onPostExecute a value to hand on, and onLoaded does not
          // read it.
          return "";
      }

      /**
       * 描述：加载更新UI，完成加载
       */
      protected void onLoaded(String str) {
           // 更新UI
    	  activity.closeMsg();
      }
      
    @Override
	protected void onPostExecute(final Object result) {
		// This runs on the UI thread whether or not the load failed, so closeMsg always clears the
		// activity's loading state.
		onLoaded((String) result);
	}

}
