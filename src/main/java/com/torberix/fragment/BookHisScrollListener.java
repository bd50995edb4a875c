/*
 * Turns the history adapter's check mode on while the list is flinging and off in every other
 * scroll state. Per-frame scroll events are ignored.
 */
package com.torberix.fragment;

import android.widget.AbsListView;

class BookHisScrollListener implements android.widget.AbsListView.OnScrollListener {
    final BookHisFragement fragment;
    BookHisScrollListener (BookHisFragement parent) {
        fragment = parent;
    }
    @Override
    public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged (AbsListView view, int scrollState) {
        // Skipped until the fragment has built its adapter.
        if (fragment.adapter != null) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING : 
                fragment.adapter.setCheckMode(Boolean.valueOf(true));
                break;
            default :
                fragment.adapter.setCheckMode(Boolean.valueOf(false));
                break;
            }
        }
    }
}
