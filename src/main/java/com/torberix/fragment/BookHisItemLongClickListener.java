/*
 * Handles long presses on history entries. It first records the position, then either lets the
 * press go on to the context menu or toggles the entry's checked mark, depending on
 * AppSettings.hisIcons.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.his.BookHis;
import com.torberix.vipimage.AppSettings;

class BookHisItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookHisFragement fragment;
    BookHisItemLongClickListener (BookHisFragement parent) {
        fragment = parent;
    }
    @Override
    public boolean onItemLongClick (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            fragment.selectedPosition = position;
            // Returning false leaves the press unconsumed, so the context menu can still open; the
            // entry is unchecked first.
            if (AppSettings.hisIcons) {
                // A failure here is printed and swallowed, and the return value below still
                // applies.
                try {
                fragment.adapter.setCheckedAt(position, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                // Returning true consumes the press, so no menu opens; the mark flips, for example
                // from checked to unchecked.
                try {
                BookHis bh = (BookHis) BookHisFragement.hisList.get(position);
                fragment.adapter.setCheckedAt (position, !bh.checked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        else
            return false;
    }
}
