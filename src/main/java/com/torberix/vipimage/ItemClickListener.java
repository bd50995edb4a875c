/*
 * Opens the adapter's item dialog for the row whose position is stored as the clicked view's tag.
 */
package com.torberix.vipimage;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
	final ChapterListAdapter2 own;

	ItemClickListener(ChapterListAdapter2 p)
	{
		own = p;
	}

	@Override
	public void onClick(View view)
	{
		Object btag = view.getTag();

		int pos = Integer.parseInt(btag.toString());


		own.showItemDialog(pos, view);

	}

}
