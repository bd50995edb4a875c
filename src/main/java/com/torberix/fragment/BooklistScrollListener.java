/*
 * Pauses the fragment adapter's image loading while the list flings and resumes it on every other
 * scroll state; it does nothing until the adapter exists.
 */
package com.torberix.fragment;

import android.widget.AbsListView;

class BooklistScrollListener implements AbsListView.OnScrollListener {

	final BooklistFragement fragment;
	
	BooklistScrollListener(BooklistFragement fragment) {
		this.fragment = fragment;
	}

	/**
	 * Left empty; only scroll-state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(this.fragment.adapter != null) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				this.fragment.adapter.setImageLoadingPaused(true);
				break;
			default:
				this.fragment.adapter.setImageLoadingPaused(false);
				break;
			}
		}
	}
}
