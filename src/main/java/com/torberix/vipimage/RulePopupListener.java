/*
 * Action listener handed to the popup's list adapter; each action writes the rule store to its
 * file.
 */
package com.torberix.vipimage;

class RulePopupListener implements ActionListener
{
	final RulePopupWindow owner;

	RulePopupListener(RulePopupWindow owner)
	{
		this.owner = owner;
	}

	public void onAction()
	{
		if( this.owner.ruleStore != null )
			this.owner.ruleStore.save();
	}
}
