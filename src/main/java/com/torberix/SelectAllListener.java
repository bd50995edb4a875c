/*
 * Forwards the new checked state of its compound button to RemoveActivity.selectAll.
 */
package com.torberix;

import android.widget.CompoundButton;

class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
	final RemoveActivity a;

	SelectAllListener(RemoveActivity a) {
		this.a = a;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		a.selectAll(isChecked);
	}
}
