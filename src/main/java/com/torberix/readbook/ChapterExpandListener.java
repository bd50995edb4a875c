/*
 * Toggles a chapter row's controls panel from its expand button. The button's tag holds the row's
 * view holder, and each click flips the panel's visibility, swaps the arrow icon and marks the
 * row's item as selected or not in the adapter.
 */
package com.torberix.readbook;

import android.view.View;
import android.widget.ImageButton;

import com.torberix.R;

class ChapterExpandListener implements View.OnClickListener {
	final ChapterAdapter adapter;

	ChapterExpandListener(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * onClick回调
	 */
	@Override
	public void onClick(View v) {
		/*
		 * 获取按钮对应的视图持有者
		 */
		ChapterAdapter.ChapterAdapterViewHolder holder = (ChapterAdapter.ChapterAdapterViewHolder) v.getTag();
		if (holder.controlsLayout.getVisibility() == View.GONE) {
			holder.controlsLayout.setVisibility(View.VISIBLE);// 设置显示
			((ImageButton) v).setImageResource(R.drawable.eblack_up);
			adapter.setSelected(holder.item, true);
		} else {
			holder.controlsLayout.setVisibility(View.GONE);// 设置不显示
			((ImageButton) v).setImageResource(R.drawable.eblack_down);
			adapter.setSelected(holder.item, false);
		}
	}
}
