package com.torberix.shu;

import android.widget.RadioGroup;

/**
 * A check in the second row of page-turn modes clears the first row.
 */
class SecondGroupCheckedListener implements RadioGroup.OnCheckedChangeListener {
	final ShuReadActivity activity;

	SecondGroupCheckedListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The same handler serves both rows; the group passed tells which row was checked.
		ShuReadActivity.onChannelGroupChecked(activity, group, checkedId);
	}
}
