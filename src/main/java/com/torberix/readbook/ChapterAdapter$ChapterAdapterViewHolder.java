package com.torberix.readbook;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.cache.CacheImagwView;

/**
 * Holds the views for one row. resourceMode records which bookIcons layout built it, so getView
 * can reject recycled rows from the other mode.
 */
public class ChapterAdapter$ChapterAdapterViewHolder {
	TextView titleView;
	TextView summaryView;
	CacheImagwView coverView;
	TextView subtitleView;
    final ChapterAdapter adapter;
	LinearLayout controlsLayout;
    
	ImageButton toggleButton;
    ImageButton downloadButton;
    ImageButton openButton;
    ImageButton removeButton;
    ImageButton moreButton;

    ListItem item;
    
    boolean pending;
    boolean resourceMode;
    public boolean loaded;
    
	public ChapterAdapter$ChapterAdapterViewHolder(ChapterAdapter adapter) {
		this.adapter = adapter;
		this.pending = false;
		this.resourceMode = true;
		this.loaded = false;
	}
}
