/*
 * Copies each enabled rule of the browser's store onto the panel's file list, redraws it, saves
 * the file list and closes the browser popup.
 */
package com.torberix.vipimage;

import android.view.View;

class ApplyRulesClickListener implements View.OnClickListener
{
	final PopupPanel owner;

	ApplyRulesClickListener(PopupPanel owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		// Appends without checking, so applying twice adds the same rule objects twice.
		this.owner.fileBrowser.getRuleStore().collectSelected(this.owner.fileList.getRules());
		this.owner.adapter.notifyDataSetChanged();
		this.owner.fileList.save();
		this.owner.fileBrowser.dismissPopup();
	}
}
