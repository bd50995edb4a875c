/*
 * Click handler that closes its TopTableActivity. onCreate attaches it to the close button.
 */
package com.torberix.toplist;

import android.view.View;

class TopTableFinishListener implements View.OnClickListener {
	
	final TopTableActivity activity;
	
	TopTableFinishListener(final TopTableActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
