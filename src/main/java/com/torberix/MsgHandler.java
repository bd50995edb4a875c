package com.torberix;

import android.os.Handler;
import android.os.Message;

/**
 * 0: progress text of the download, 8: the download finished and the package is installed,
 * 99: the download failed, 300: the update information was fetched.
 */
class MsgHandler extends Handler {
	final MsgActivity a;

	MsgHandler(MsgActivity a) {
		this.a = a;
	}

	public void handleMessage(Message msg) {
		// Only 0 uses the text; ids not listed are dropped.
		String text = msg.getData().getString("msg");
		switch (msg.getData().getInt("msgid")) {
		case 0:
			if (a.progressDialog != null) {
				a.progressDialog.setMessage(text);
			}
			break;
		case 8:
			if (a.progressDialog != null) {
				a.progressDialog.dismiss();
			}
			// Installing follows right after the dialog closes.
			a.installApk();
			break;
		case 99:
			// A failed download only closes the dialog; no message is shown.
			if (a.progressDialog != null) {
				a.progressDialog.dismiss();
			}
			break;
		case 300:
			// 300 leaves any progress dialog as it is.
			a.refreshVersionInfo();
			break;
		}
	}
}
