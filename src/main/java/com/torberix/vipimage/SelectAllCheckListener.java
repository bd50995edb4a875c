/*
 * Links the popup's check box to the store: checking enables every rule and unchecking disables
 * them all, then the list redraws. Without a store nothing happens.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final RulePopupWindow owner;

	SelectAllCheckListener(RulePopupWindow owner)
	{
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if( this.owner.ruleStore != null )
		{
			this.owner.ruleStore.selectAll(isChecked);
			this.owner.ruleAdapter.notifyDataSetChanged();
		}
	}
}
