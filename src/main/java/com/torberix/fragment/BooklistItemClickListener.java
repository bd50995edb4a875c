package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.vipimage.AppSettings;

/**
 * The hideRead setting chooses whether a tap opens the chapter directly or shows its details.
 */
class BooklistItemClickListener implements AdapterView.OnItemClickListener {
    final BooklistFragement fragment;
    BooklistItemClickListener (BooklistFragement parent) {
        fragment = parent;
    }
    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        if (view != null) {
            view.setSelected(true);
            fragment.selectedPosition = position;
            if (AppSettings.hideRead) {
                BooklistFragement.openChapterAt (fragment, position);
            } else {
                BooklistFragement.showDetail (fragment, position);
           }
        }
    }
}
