/*
 * Toggles the checkbox of a tapped row in ChapterSelectDialog and mirrors its new state into that
 * chapter's finished flag. It then updates the dialog's checked count.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;

class ChapterListItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterSelectDialog dialog;

    ChapterListItemClickListener(ChapterSelectDialog chapterSelectDialog) {
        this.dialog = chapterSelectDialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        // The index is stored before the try, so it is kept even when toggling fails. Any
        // exception inside the try is dropped.
        dialog.selectedIndex = position;
        try {
            // The row's view holder comes from the view tag. A row without one is only recorded as
            // selected and is not toggled.
            ChapterListAdapter.ItemViewHolder holder = (ChapterListAdapter.ItemViewHolder) clickedView.getTag();
            if (holder != null) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                ChapterItem item = (ChapterItem) dialog.chapters.get(position);
                if (item != null) {
                    item.finished = holder.checkBox.isChecked();
                    dialog.refreshCheckedCount();
                }
            }
        } catch (Exception e) {
        }
    }
}
