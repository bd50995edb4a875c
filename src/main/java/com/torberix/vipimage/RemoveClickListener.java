/*
 * Deletes the list entry at the index held in the clicked view's tag, refreshes the adapter, and
 * notifies rcl if it is set.
 */
package com.torberix.vipimage;

import android.view.View;

class RemoveClickListener implements View.OnClickListener
{
	RemoveClickListener(ChapterListAdapter2 p)
	{
		own = p;
	}

	final ChapterListAdapter2 own;

	@Override
	public void onClick(View view)
	{
		Object btag = view.getTag();

		int id = Integer.parseInt(btag.toString());

		own.list.remove(id);

		own.notifyDataSetChanged();

		if (own.rcl != null)
		{
			own.rcl.onAction();
		}

	}
}
