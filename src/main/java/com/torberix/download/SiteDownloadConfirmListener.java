/*
 * Confirm handler that closes its dialog and opens the rename dialog for the held site index and
 * address string.
 */
package com.torberix.download;

import android.content.DialogInterface;

class SiteDownloadConfirmListener implements DialogInterface.OnClickListener
{
	final BookSearchActivity activity;
	final int siteIndex;
	final String siteUrl;
	SiteDownloadConfirmListener(BookSearchActivity self , int index,String url)
	{
		activity=self;
		siteIndex=index;
		siteUrl=url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.showRenameDialog(siteIndex,siteUrl);
	}

	
	
}
