/*
 * Cancels a running search: it sets the activity's cancel flag, shuts down the plain client
 * through AppSettings, and posts the localized cancelled status message.
 */
package com.torberix.download;

import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

class StartSearchClickListener implements View.OnClickListener
{
	final BookSearchActivity activity;
	StartSearchClickListener(BookSearchActivity self)
	{
		activity=self;
	}
	@Override
	public void onClick(View v) {
		activity.searchCancelled=true;		
		AppSettings.shutdownPlainClient();
		activity.postStatusMessage(-1, AareadApp.getResourceString(R.string.search_cancelled));
		
	}
}
