/*
 * Click handler that asks its panel to open the file browser; it holds no other state.
 */
package com.torberix.vipimage;

import android.view.View;

class SaveRulesClickListener implements View.OnClickListener
{
	final PopupPanel owner;

	SaveRulesClickListener(PopupPanel owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		owner.showFileBrowser();
	}
}
