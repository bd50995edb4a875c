/*
 * Builds the long-press menu for the row at the fragment's selectedIndex. The header and items
 * depend on the row's index value: seven items for 1, three for 0, seven for 2, and none for any
 * other value. Item ids run from 0 upward within group 1, so the same id means a different action
 * for each row kind, and the selection handler must check the row kind too.
 */
package com.torberix.fragment;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.readbook.ListItem;

class BooklistContextMenuListener implements View.OnCreateContextMenuListener {
	final BooklistFragement fragment;

	BooklistContextMenuListener(BooklistFragement ff) {
		this.fragment = ff;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Reads the fragment's shared static items; a selectedIndex outside the list throws here,
		// and a null entry builds no menu.
		ListItem bookInfo = (ListItem) BooklistFragement.items
				.get(this.fragment.selectedIndex);
		if (bookInfo == null) {
			return;
		}
		if (bookInfo.index == 1) {
			menu.setHeaderTitle(AareadApp
					.getResourceString(2131362433));
			menu.add(1, 0, 0, AareadApp
					.getResourceString(2131362432));
			menu.add(1, 1, 0, AareadApp
					.getResourceString(2131362423));
			menu.add(1, 2, 0, AareadApp
					.getResourceString(2131362426));
			menu.add(1, 3, 0, AareadApp
					.getResourceString(2131362420));
			menu.add(1, 4, 0, AareadApp
					.getResourceString(2131362419));
			menu.add(1, 5, 0, AareadApp
					.getResourceString(2131362428));
			menu.add(1, 6, 0, AareadApp
					.getResourceString(2131362427));
		} else if (bookInfo.index == 0) {
			menu.setHeaderTitle(AareadApp
					.getResourceString(2131362430));
			menu.add(1, 0, 0, AareadApp
					.getResourceString(2131362422));
			menu.add(1, 1, 0, AareadApp
					.getResourceString(2131362428));
			menu.add(1, 2, 0, AareadApp
					.getResourceString(2131362427));
		} else if (bookInfo.index == 2) {
			menu.setHeaderTitle(AareadApp
					.getResourceString(2131362431));
			menu.add(1, 0, 0, AareadApp
					.getResourceString(2131362423));
			menu.add(1, 1, 0, AareadApp
					.getResourceString(2131362426));
			menu.add(1, 2, 0, AareadApp
					.getResourceString(2131362425));
			menu.add(1, 3, 0, AareadApp
					.getResourceString(2131362421));
			menu.add(1, 4, 0, AareadApp
					.getResourceString(2131362419));
			menu.add(1, 5, 0, AareadApp
					.getResourceString(2131362428));
			menu.add(1, 6, 0, AareadApp
					.getResourceString(2131362427));
		}
	}
}
