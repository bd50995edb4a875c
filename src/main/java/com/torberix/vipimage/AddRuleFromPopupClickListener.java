/*
 * Click handler for the rule popup's add button. It appends a rule with a preset expression and
 * replacement to the shared store, then opens the editor on it with the popup's current text.
 */
package com.torberix.vipimage;

import android.view.View;

class AddRuleFromPopupClickListener implements View.OnClickListener
{
	final RulePopupWindow owner;

	AddRuleFromPopupClickListener(RulePopupWindow owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		if( this.owner.popupWindow != null && this.owner.popupWindow.isShowing() )
		{
			// The preset replacement "$1" writes back the single character captured in group 1, so
			// only the character after it is changed.
			ReplaceRule rule = this.owner.ruleStore.addRule("rule" + this.owner.ruleStore.getRules().size(), "([^(加|切)])入", "$1人");
			this.owner.ruleAdapter.notifyDataSetChanged();
			RuleEditDialog dialog = new RuleEditDialog(this.owner.activity, AppSettings.fullShown ? 2131296264 : 2131296263);
			dialog.bindRule(rule, this.owner.currentText);
			dialog.setOnDismissListener(new AddRuleFromPopupDismissListener(this));
		}
	}
}
