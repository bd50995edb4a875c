/*
 * Maps the six positions of the reader's menu grid to actions, and ignores any other position. The
 * order of entries in the grid must match these case numbers.
 */
package com.torberix.shu;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.vipimage.AppSettings;

/**
 * Runs a menu grid entry by its place: smaller, larger, scroll, chapters, progress, back.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final ShuReadActivity activity;

	MenuItemClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch (position) {
		case 0:
			activity.decreaseFontScale();
			break;
		case 1:
			activity.increaseFontScale();
			break;
		case 2:
			// Auto scroll takes its count from the global page-turn setting.
			ShuReadActivity.requestAutoScroll(activity, AppSettings.pageTurnCount);
			break;
		case 3:
			ShuReadActivity.openChapterExplorer(activity);
			break;
		case 4:
			ShuReadActivity.hideMenuGrid(activity);
			break;
		case 5:
			// The flag is set before dismissing, and MenuDismissListener clears it on close. The
			// reader exits only after the menu is gone.
			activity.menuDismissPending = true;
			activity.menuPopup.dismiss();
			ShuReadActivity.exitReader(activity);
			break;
		default:
			break;
		}
	}
}
