/*
 * Tapping a row flips that rule's enabled flag in the popup's store and redraws the list. A
 * failing lookup, such as an out-of-range position, is ignored.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.AdapterView;

class RuleItemClickListener implements AdapterView.OnItemClickListener
{
	final RulePopupWindow owner;

	RuleItemClickListener(RulePopupWindow owner)
	{
		this.owner = owner;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		try
		{
			ReplaceRule rule = (ReplaceRule)this.owner.ruleStore.getRules().get(position);
			rule.enabled = !rule.enabled;
			this.owner.ruleAdapter.notifyDataSetChanged();
		}
		catch( Exception e )
		{
		}
	}
}
