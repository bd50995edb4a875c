/*
 * Caches a keyword row's title view and delete button so recycled rows skip the view lookups.
 */
package com.torberix.download;

import android.widget.Button;
import android.widget.TextView;

final class DownloadViewHolder {
	final DownloadTaskAdapter adapter;

	DownloadViewHolder(DownloadTaskAdapter self) {
		adapter = self;
	}

	TextView titleView;
	Button actionButton;
	

}
