/*
 * Passes each checkbox toggle to the static CleanActivity.selectAll, along with the activity and
 * the new checked state.
 */
package com.torberix;

import android.widget.CompoundButton;

class CleanCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CleanActivity a;

	CleanCheckedChangeListener(CleanActivity a) {
		this.a = a;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		CleanActivity.selectAll(a, isChecked);
	}
}
