/*
 * Reads the integer tag of a clicked view and passes it to the adapter cache's setMode, doing
 * nothing when the cache is null.
 */
package com.torberix.readbook;

import android.view.View;

class ChapterTertiaryClickListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ChapterTertiaryClickListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * onclick回调
	 */
	@Override
	public void onClick(View v) {
		int index = (int) v.getTag();
		if (adapter.cache != null) {
			adapter.cache.setMode(index);
		}
	}
}
