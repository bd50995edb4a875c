/*
 * On each change, saves the check box state as the rule store's global-use flag; does nothing
 * while the panel has no store.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{

	CheckedChangeListener(PopupPanel p)
	{
		own = p;
	}

	final PopupPanel own;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (own.fileList != null)
		{
			own.fileList.setUseGlobal(isChecked);
			own.fileList.save();
		}

	}

}
