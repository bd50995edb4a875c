/*
 * Dialog button handler that only cancels its dialog, whichever button is pressed.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BooklistPromptCancelListener implements
	android.content.DialogInterface.OnClickListener {
		
	final BooklistFragement fragment;
		
	BooklistPromptCancelListener(BooklistFragement ff) {
		this.fragment = ff;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
