package com.torberix.config;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of one list row; stored in the row's tag.
 */
public class FileListAdapter$ItemViewHolder {
	final FileListAdapter adapter;

	protected FileListAdapter$ItemViewHolder(FileListAdapter adp) {
		adapter = adp;
	}

	public ImageView icon;
	public TextView nameText;
	public TextView infoText;
}
