/*
 * Reads the integer tag of a clicked view and passes it to the adapter cache's setState, skipping
 * the call when the cache is null.
 */
package com.torberix.readbook;

import android.view.View;

class ChapterSecondaryClickListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ChapterSecondaryClickListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * onClick回调
	 */
	@Override
	public void onClick(View v) {
		int index = (int) v.getTag();

		if (adapter.cache != null) {
			adapter.cache.setState(index);
		}
	}
}
