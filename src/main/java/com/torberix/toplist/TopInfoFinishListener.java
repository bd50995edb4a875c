/*
 * Click handler that closes the given TopInfoActivity by calling finish, for any click on its
 * view.
 */
package com.torberix.toplist;

import android.view.View;

class TopInfoFinishListener implements View.OnClickListener {
	
	final TopInfoActivity activity;
	
	TopInfoFinishListener(final TopInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) { activity.finish();}
}
