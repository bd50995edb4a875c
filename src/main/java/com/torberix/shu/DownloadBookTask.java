/*
 * Runs a book download as an AsyncTask. The wait dialog opens on the main thread, the HTTP GET and
 * file write run in the background, and the returned flag decides whether a failure toast appears.
 */
package com.torberix.shu;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.torberix.vipimage.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.FileOutputStream;

/**
 * Downloads a book (params: the link's address and the file to write) behind the wait dialog;
 * once the file is there the read button shows.
 */
class DownloadBookTask extends AsyncTask {
	final BookDetailActivity activity;

	DownloadBookTask(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress("正在下载");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		try {
			HttpResponse response = AppConfig.getHttpClient().execute(new HttpGet((String) params[0]));
			// A non-200 status or an empty body returns false before any file is created.
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null)
				return Boolean.FALSE;
			FileOutputStream out = new FileOutputStream((String) params[1]);
			boolean done = false;
			try {
				response.getEntity().writeTo(out);
				out.close();
				done = true;
			} finally {
				out.close();
				// If writing the body throws, the partial file is deleted, then the catch returns
				// false.
				if (!done)
					new java.io.File((String) params[1]).delete();
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.hideProgress();
		// This checks what is on disk, not the result, so earlier content still shows the read
		// button after a failed download.
		if (activity.hasLocalContent()) {
			activity.readButton.setVisibility(View.VISIBLE);
		}
		if (!((Boolean) result).booleanValue()) {
			Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
		}
	}
}
