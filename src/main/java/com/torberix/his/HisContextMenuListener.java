package com.torberix.his;

import android.view.ContextMenu;
import android.view.View;

/**
 * The menu for the selected entry, with the item ids that onContextItemSelected reads for its
 * type.
 */
class HisContextMenuListener implements View.OnCreateContextMenuListener {
	final BookHisActivity activity;

	HisContextMenuListener(BookHisActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// selectedIndex must already be set by a click, long press or key move, or the menu is
		// built for the wrong entry.
		BookHis book = (BookHis) activity.hisList.get(activity.selectedIndex);
		if (book.type == 0) {
			menu.add(0, 0, 0, "打开");
			menu.add(0, 1, 0, "切换显示方式");
			return;
		}
		menu.add(0, 0, 0, "阅读");
		// Id 1 means the chapter list for image books and rename for the rest.
		menu.add(0, 1, 0, book.type == 1 ? "章节列表" : "重命名");
		menu.add(0, 2, 0, "删除记录");
		menu.add(0, 3, 0, "设置封面");
		menu.add(0, 4, 0, "切换显示方式");
	}
}
