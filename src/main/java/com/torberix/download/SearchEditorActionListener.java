/*
 * Starts a search from the keyboard: a send or done action, or the down event of an Enter key,
 * triggers onSearchClicked and is reported handled; anything else returns false.
 */
package com.torberix.download;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final BookSearchActivity activity;
	SearchEditorActionListener(BookSearchActivity self)
	{
		activity=self;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(actionId==EditorInfo.IME_ACTION_SEND
				|| actionId==EditorInfo.IME_ACTION_DONE
				|| (event!=null && KeyEvent.KEYCODE_ENTER==event.getKeyCode()
				&& KeyEvent.ACTION_DOWN==event.getAction()))
		{
			activity.onSearchClicked();
			return true;
		}
		return false;
	}
	
}
