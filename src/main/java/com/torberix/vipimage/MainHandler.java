/*
 * Handler that turns messages into calls on a weakly held VipImageActivity. Each message names its
 * command with the int msgid in its data bundle, and a few also carry text under msg. Messages are
 * dropped once the activity is gone, has isexit set, or is finishing. Any exception a command
 * throws is caught and printed, so one failed command does not stop later messages.
 */
package com.torberix.vipimage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.util.json.JsonObject;
import com.torberix.widget.SliProgressDialog;

import java.lang.ref.WeakReference;

class MainHandler extends Handler {
	private WeakReference activityRef;

	public MainHandler(VipImageActivity act) {
		activityRef = new WeakReference(act);
	}

	@Override
	public void handleMessage(Message msg) {
		VipImageActivity act = (VipImageActivity) activityRef.get();
		if (act == null) {
			return;
		}

		if (act.isexit || act.isFinishing()) {
			return;
		}

		try {
			Bundle bundle = msg.getData();
			// A missing msgid reads as 0, which matches no case, so the message is ignored, as is
			// any other unlisted id.
			int msgId = bundle.getInt("msgid");
			switch (msgId) {
			case 333:
				// With autoReturn on, this exits instead of showing the popup menu.
				if (AppSettings.autoReturn) {
					act.dokeyDownExit();
					return;
				}
				act.showPopuMenu();
				return;
			case 444:
				act.settail();
				return;
			case 111:
				act.hidepop();
				return;
			case 222:
				act.hidepop();
				act.openNextPage();
				return;
			case 555:
				act.hidepop();
				act.openPrevPage(true);
				return;
			case 503:
				String newrecord = bundle.getString("msg");
				if (newrecord == null) {
					return;
				}
				JsonObject obj = new JsonObject(newrecord);
				// The JSON record is applied only when its booksavepath equals this activity's
				// bookSavePath; a record for another book is dropped.
				if (obj.optString("booksavepath").compareTo(act.bookSavePath) != 0) {
					return;
				}
				act.setItem(obj);
				return;
			case 1024:
				act.dokeyDownExit();
				return;
			case 1025:
				act.doresume();
				return;
			case 9:
				// Closes the waiting dialog first, then rebuilds the book view.
				if (act.mydialog != null) {
					if (act.mydialog.isShowing()) {
						act.mydialog.dismiss();
					}
				}
				act.setBookView();
				// History is saved only when the position moved since lastposition.
				if (VipImageActivity.lastposition != VipImageActivity.currentposition) {
					act.RunSaveHis();
				}
				return;
			case 2:
				act.openPage(VipImageActivity.currentposition);
				return;
			case 3:
				act.setback();
				return;
			case 11:
				act.preparead();
				return;
			case 10:
				act.loadadOnly();
				return;
			case 30:
				act.closeAdMsg();
				return;
			case 73:
				if (act.mydialog != null) {
					if (act.mydialog.isShowing()) {
						act.mydialog.dismiss();
					}
				}
				return;
			case 74:
				if (act.mydialog != null) {
					if (act.mydialog.isShowing()) {
						act.mydialog.dismiss();
					}
				}
				return;
			case 1026:
				// Repaginates txtview when one exists, then closes mydialog with cancel rather
				// than dismiss.
				if (act.txtview != null) {
					act.txtview.makePage();
				}
				if (act.mydialog != null) {
					if (act.mydialog.isShowing()) {
						act.mydialog.cancel();
					}
				}
				return;
			case 2048:
				String txt = bundle.getString("msg");
				act.showTxtMsg(txt);
				return;
			case 2000:
				act.requestFocus();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
