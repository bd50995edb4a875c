/*
 * Dialog button handler that only cancels its dialog, whichever button is pressed.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BooklistCancelListener2 implements
	android.content.DialogInterface.OnClickListener {
		
	final BooklistFragement fragment;
	
	BooklistCancelListener2(BooklistFragement ff) {
		this.fragment = ff;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
