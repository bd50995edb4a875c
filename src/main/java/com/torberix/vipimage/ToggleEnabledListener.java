/*
 * On each toggle, cancels the owner's auto-hide, stores the state as setOnTime, enables the time
 * seek bar only when checked, then reports a settings change.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class ToggleEnabledListener implements CompoundButton.OnCheckedChangeListener {
	final PopupPanelController owner;
	
	ToggleEnabledListener(PopupPanelController peer2){owner = peer2;}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.cancelAutoHide();
		owner.setOnTime = isChecked;
		owner.timeSeek.setEnabled(owner.setOnTime);
		owner.onSettingsChanged();
	}

}
