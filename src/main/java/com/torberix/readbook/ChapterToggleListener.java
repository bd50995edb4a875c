/*
 * Toggles a chapter row's controls panel. The clicked view's tag holds the row's view holder, and
 * each click flips the panel between gone and visible and sets the row's item selected to match.
 */
package com.torberix.readbook;

import android.view.View;

class ChapterToggleListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ChapterToggleListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		ChapterAdapter.ChapterAdapterViewHolder holder = (ChapterAdapter.ChapterAdapterViewHolder) v.getTag();

		if (holder.controlsLayout.getVisibility() == View.GONE) {
			holder.controlsLayout.setVisibility(View.VISIBLE);
			adapter.setSelected(holder.item, true);
		} else {
			holder.controlsLayout.setVisibility(View.GONE);
			adapter.setSelected(holder.item, false);
		}
	}
}
