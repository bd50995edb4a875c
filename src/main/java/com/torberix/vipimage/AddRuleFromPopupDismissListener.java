/*
 * When the editor opened from the rule popup closes, this redraws the popup's list and writes the
 * store to its file, so a new rule is saved even if the dialog was cancelled.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class AddRuleFromPopupDismissListener implements DialogInterface.OnDismissListener
{
	final AddRuleFromPopupClickListener owner;

	AddRuleFromPopupDismissListener(AddRuleFromPopupClickListener owner)
	{
		this.owner = owner;
	}

	public void onDismiss(DialogInterface dialog)
	{
		this.owner.owner.ruleAdapter.notifyDataSetChanged();
		if( this.owner.owner.ruleStore != null )
			this.owner.owner.ruleStore.save();
	}
}
