/*
 * Click handler that appends a new empty rule to the panel's file rule list and opens an editor on
 * it, but only while the panel's popup is showing.
 */
package com.torberix.vipimage;

import android.view.View;

class AddRuleClickListener implements View.OnClickListener
{
	final PopupPanel owner;

	AddRuleClickListener(PopupPanel owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		if( this.owner.popup != null && this.owner.popup.isShowing() )
		{
			// The rule is added before editing, so cancelling keeps it. Its name comes from the
			// list size, so three existing rules give "rule3".
			ReplaceRule rule = this.owner.fileList.addRule("rule" + this.owner.fileList.getRules().size(), "", "");
			this.owner.adapter.notifyDataSetChanged();
			RuleEditDialog dialog = new RuleEditDialog(this.owner.activity, AppSettings.fullShown ? 2131296264 : 2131296263);
			dialog.bindRule(rule, this.owner.currentPath);
			dialog.setOnDismissListener(new AddRuleDismissListener(this));
		}
	}
}
