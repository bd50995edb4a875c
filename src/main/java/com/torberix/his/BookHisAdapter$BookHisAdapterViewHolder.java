package com.torberix.his;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.cache.CacheImagwView;

/**
 * Holds the views of one history row plus the book bound to it. layoutMode records the hisIcons
 * value the row was built for.
 */
public class BookHisAdapter$BookHisAdapterViewHolder {
	final BookHisAdapter adapter;
	
	TextView titleView;
	TextView statusView;	
	TextView infoView;
	CacheImagwView coverView;	
	ImageButton toggleButton;
    LinearLayout toolsLayout;
    
	BookHis book;
	boolean layoutMode;	
	ImageButton firstButton;
	ImageButton secondButton;
	ImageButton thirdButton;
	ImageButton fourthButton;
	/**
	 * Set from the cover loader's result on each loadCover call.
	 */
	public boolean cacheHit;
	public BookHisAdapter$BookHisAdapterViewHolder(BookHisAdapter adapter){
		this.adapter=adapter;
		layoutMode = true;
		cacheHit=false;
	}
}
