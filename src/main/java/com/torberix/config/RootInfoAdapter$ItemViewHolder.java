package com.torberix.config;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Caches the row's views so they are looked up only once per row view.
 */
public class RootInfoAdapter$ItemViewHolder {
	public LinearLayout container;
	public TextView infoText;
	public TextView sizeText;
	public TextView actionText;
	final RootInfoAdapter adapter;

	public RootInfoAdapter$ItemViewHolder(RootInfoAdapter adapter) {
		this.adapter = adapter;
	}
}
