/*
 * Reads the integer tag of a clicked chapter view and passes it to the adapter cache's
 * setProgress, doing nothing when there is no cache.
 */
package com.torberix.readbook;

import android.view.View;

class ChapterClickListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ChapterClickListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * onClick回调
	 */
	@Override
	public void onClick(View v) {
		/*
		 * 获取视图标签中的位置
		 */
		int index = (int) v.getTag();
		if (adapter.cache != null) {
			adapter.cache.setProgress(index);
		}
	}
}
