package com.torberix.download.a;

import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

/**
 * Searches the chosen site for the keyword off the UI thread and posts the first result.
 */
class SearchThread extends Thread {
	final SearchActivity activity;
	final String keyword;

	SearchThread(SearchActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		ArrayList result = new ArrayList();
		// Errors are only printed, so a message is still posted: the first item added, or null if
		// none was added.
		try {
			activity.site.searchBook(AppSettings.pageIndexA, keyword, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.postMessage(0, result.size() > 0 ? result.get(0) : null);
	}
}
