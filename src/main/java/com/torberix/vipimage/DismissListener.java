/*
 * When a dialog closes, refreshes the adapter's rows and then notifies the adapter's rcl listener
 * if one is set.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener
{
	DismissListener(ChapterListAdapter2 p)
	{
		own = p;
	}

	final ChapterListAdapter2 own;

	@Override
	public void onDismiss(DialogInterface dialog)
	{

		own.notifyDataSetChanged();

		if (own.rcl != null)
		{
			own.rcl.onAction();
		}

	}

}
