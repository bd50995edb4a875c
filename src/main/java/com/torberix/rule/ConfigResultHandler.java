/*
 * Delivers rule test results to a RuleTestDialog. Each handled code first closes the dialog's
 * loading indicator, then shows msg.obj as raw text in the result view (0), a book item (1), a
 * chapter list (2) or chapter content (3). The payload type must match the code, because it is
 * cast without any check.
 */
package com.torberix.rule;

import android.os.Handler;
import android.os.Message;

import com.torberix.readbook.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 实现Handler处理多线程消息
 */
class ConfigResultHandler extends Handler {
	WeakReference activityRef;
	ConfigResultHandler(RuleTestDialog activity) {
	    activityRef = new WeakReference(activity);
	}

	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		RuleTestDialog dialog = (RuleTestDialog)activityRef.get();
		try {
			int cmd = msg.what;
			switch (cmd) {
			case 0: { 			 
				dialog.loadingDialog.cancel();
				String content = (String) msg.obj;
				dialog.resultView.setText(content);		
				break;
			}
			case 1: {
				dialog.loadingDialog.cancel();
				ListItem item  = (ListItem)msg.obj;
				dialog.showItemResult(item);
				break;
			}
			case 2: {
				dialog.loadingDialog.cancel();
				ArrayList chapters = (ArrayList)msg.obj;
				dialog.showResultList(chapters);
				break;
			}		
			case 3: {
				dialog.loadingDialog.cancel();
				String content = (String) msg.obj;
				dialog.showResult(content);
				break;
			}		
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
