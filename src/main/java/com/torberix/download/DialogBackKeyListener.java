/*
 * Key handler for the chapter dialog: the back key dismisses it and is consumed, while every other
 * key returns false so the dialog handles it as usual.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements android.content.DialogInterface.OnKeyListener
{
	final ChapterDownloadDialog activity;
	DialogBackKeyListener(ChapterDownloadDialog self){activity=self;}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			activity.dismiss();
			return true;
		}
		else
			return false;
	}
	
}
