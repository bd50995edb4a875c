/*
 * Builds the context menu for the chapter at the activity's selected index, adding four entries in
 * group 0 with item ids 0 to 3.
 */
package com.torberix.download;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.readbook.ChapterItem;

// 从 ChapterActivity 中独立出来的上下文菜单监听器
class ChapterContextMenuListener
        implements android.view.View.OnCreateContextMenuListener {
    final ChapterActivity activity;

    ChapterContextMenuListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view,
                                    ContextMenu.ContextMenuInfo contextmenuinfo) {
        // selectedIndex must already point into chapters; an index outside the list throws before
        // the null check.
        ChapterItem item = (ChapterItem) activity.chapters.get(this.activity.selectedIndex);
        // A null entry adds no items.
        if (item == null) {
            return;
        } else {
            // The item ids 0 to 3 are what the activity's menu selection receives, so changing an
            // id changes which action runs.
            contextmenu.add(0, 0, 0, AareadApp.getResourceString(R.string.select_chapter));
            contextmenu.add(0, 1, 0, AareadApp.getResourceString(R.string.menu_chapter_edit_s));
            contextmenu.add(0, 2, 0, AareadApp.getResourceString(R.string.delete_chapter));
            contextmenu.add(0, 3, 0, AareadApp.getResourceString(R.string.menu_chapter_edit));
            return;
        }
    }
}
