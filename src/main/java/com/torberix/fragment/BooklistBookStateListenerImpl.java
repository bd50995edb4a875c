package com.torberix.fragment;

import com.torberix.cache.ImageLoadListener;

/**
 * Routes image-load callbacks to the fragment; every value except the title is also stored in
 * selectedIndex.
 */
class BooklistBookStateListenerImpl implements ImageLoadListener {
	final BooklistFragement fragment;

	BooklistBookStateListenerImpl(BooklistFragement ff) {
		this.fragment = ff;
	}

	@Override
	public void setProgress(int progress) {
		this.fragment.selectedIndex = progress;
		BooklistFragement.updateProgress(fragment, progress);
	}

	@Override
	public void setTitle(String title) {
		BooklistFragement.updateTitle(fragment, title);
	}

	@Override
	public void setMode(int mode) {
		this.fragment.selectedIndex  = mode;
		BooklistFragement.updateMode(fragment, mode);
	}

	@Override
	public void setState(int state) {
		// selectedIndex is overwritten with the state before it is used to move the list
		// selection.
		this.fragment.selectedIndex  = state;
		this.fragment.setSelection(this.fragment.selectedIndex);
	}
}
