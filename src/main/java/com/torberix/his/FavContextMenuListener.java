package com.torberix.his;

import android.view.ContextMenu;
import android.view.View;

/**
 * Item 0 opens the favourite and item 1 removes it, as onContextItemSelected reads them.
 */
class FavContextMenuListener implements View.OnCreateContextMenuListener {
	final BookFavActivity activity;

	FavContextMenuListener(BookFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Group 0 with ids 0 and 1; onContextItemSelected tells the items apart by these ids.
		menu.add(0, 0, 0, "打开");
		menu.add(0, 1, 0, "删除书签");
	}
}
