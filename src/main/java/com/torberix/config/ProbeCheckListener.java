package com.torberix.config;

import android.widget.CompoundButton;

/**
 * Makes the key test window half transparent while the box is checked.
 */
class ProbeCheckListener implements CompoundButton.OnCheckedChangeListener {
	final BaseControlActivity activity;

	ProbeCheckListener(BaseControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking passes 1.0 again and restores full opacity; the first argument stays 1.0
		// either way.
		activity.setWindowAlpha(1.0f, isChecked ? 0.5f : 1.0f);
	}
}
