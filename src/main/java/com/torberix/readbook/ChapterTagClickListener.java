/*
 * Reads a clicked view's string tag and passes it to the adapter cache's setTitle, skipping the
 * call when there is no cache.
 */
package com.torberix.readbook;

import android.view.View;

class ChapterTagClickListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ChapterTagClickListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * onClick回调
	 */
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (adapter.cache != null) {
			adapter.cache.setTitle(tag);
		}
	}
}
