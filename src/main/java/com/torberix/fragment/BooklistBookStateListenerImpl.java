package com.torberix.fragment;

import com.torberix.cache.ImageLoadListener;

/**
 * Routes the row tool buttons (chapter list, rename, cover, delete) to the fragment; every value except the title is also stored in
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
		this.fragment.handleItemAction(progress);
	}

	@Override
	public void setTitle(String title) {
		this.fragment.showRenameFileDialog(title);
	}

	@Override
	public void setMode(int mode) {
		this.fragment.selectedIndex  = mode;
		this.fragment.handleItemClick(mode);
	}

	@Override
	public void setState(int state) {
		// selectedIndex is overwritten with the state before the cover picker opens for it.
		this.fragment.selectedIndex  = state;
		this.fragment.openImageExplorer(this.fragment.selectedIndex);
	}
}
