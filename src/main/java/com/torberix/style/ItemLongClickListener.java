/*
 * Long-press handler that records the pressed row in the activity's currentIndex. It returns
 * false, so the long click isn't consumed and other long-press handling still runs.
 */
package com.torberix.style;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final StyleManageActivity activity;

	ItemLongClickListener(StyleManageActivity activity_in) {
		super();
		activity = activity_in;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int index, long id) {
		activity.currentIndex = index;
		return false;
	}
}
