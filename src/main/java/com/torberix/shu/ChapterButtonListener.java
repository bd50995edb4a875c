package com.torberix.shu;

import android.view.View;

/**
 * The download button: downloads the book by its first link.
 */
class ChapterButtonListener implements View.OnClickListener {
	final BookDetailActivity activity;

	ChapterButtonListener(BookDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// With no links the tap does nothing; only the first link is ever used.
		if (activity.links.size() > 0)
			activity.startDownload((DownloadLink) activity.links.get(0));
	}
}
