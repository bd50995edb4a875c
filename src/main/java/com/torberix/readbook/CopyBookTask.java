/*
 * Copies a book folder off the UI thread. doInBackground runs copyBookDir with the first two
 * string parameters; then onPostExecute, on the UI thread, sets AppSettings.updateOnStart and
 * sends message id 1 to the mover.
 */
package com.torberix.readbook;

import android.os.AsyncTask;

import com.torberix.vipimage.AppSettings;

class CopyBookTask extends AsyncTask {
	final BookMover mover;

	CopyBookTask(BookMover mover) {
		this.mover = mover;
	}

	protected String copyBookFiles(String... params)// 将临时路径中的文件复制到书籍路径下
	{
		mover.copyBookDir(params[0], params[1]);
		return "";
	}

	protected void onCopyDone(String base) {
		AppSettings.updateOnStart = true;
		mover.sendMessage(1, "");
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return copyBookFiles((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onCopyDone((String) result);
	}
}
