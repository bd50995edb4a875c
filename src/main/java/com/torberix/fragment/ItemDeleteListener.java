/*
 * Confirm handler that removes the book at index from the history adapter's data and moves the
 * current marker to match.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class ItemDeleteListener implements DialogInterface.OnClickListener {

    final int index;
    final HistoryDeleteClickListener owner;

    ItemDeleteListener(HistoryDeleteClickListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        int current = this.owner.adapter.data.getCurrent();
        this.owner.adapter.data.removeBookAt(index);
        // A current at or after the removed index moves back one and is clamped at 0. For example,
        // current 3 with index 1 becomes 2, and current 0 with index 0 stays 0.
        if (current >= index) {
            current = current - 1;
            if (current < 0) {
                current = 0;
            }
            this.owner.adapter.data.setCurrent(current);
        }
        this.owner.adapter.notifyDataSetChanged();
    }
}
