/*
 * Per-row cache for the site list: the row's checkbox and name view, and the SiteInfo last bound
 * to it.
 */
package com.torberix.download;

import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.download.booksite.SiteInfo;

public class SiteViewHolder {

	public CheckBox checkBox;
	public TextView nameView;
	public SiteInfo site;
	final SiteListAdapter owner;

	public SiteViewHolder(SiteListAdapter adapter) {
		this.owner = adapter;
	}
}
