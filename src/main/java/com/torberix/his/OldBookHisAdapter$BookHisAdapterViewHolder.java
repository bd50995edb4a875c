package com.torberix.his;

import android.widget.Button;
import android.widget.TextView;

import com.torberix.cache.CacheImagwView;

public class OldBookHisAdapter$BookHisAdapterViewHolder
{		
	TextView titleView;
	TextView subtitleView;
	TextView statusView;		
	Button actionButton;
	CacheImagwView coverView;
	
	/**
	 * Starts true; getView overwrites it with the current coverMode.
	 */
	boolean layoutMode;
	
	/**
	 * Holds the last loadImage result.
	 */
	public boolean loadTask;
	
	final OldBookHisAdapter adapter;
	
	public OldBookHisAdapter$BookHisAdapterViewHolder(OldBookHisAdapter thisC)
	{
		super();
		adapter = thisC;
		layoutMode = true;
		loadTask = false;
	}
}
