/*
 * Pauses the fragment adapter's image loading while the list flings and resumes it for every other
 * scroll state; position updates from onScroll are ignored.
 */
package com.torberix.fragment;

import android.widget.AbsListView;

class BookFavScrollListener implements AbsListView.OnScrollListener {
    final BookFavFragement fragment;

    BookFavScrollListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Without an adapter there is nothing to pause, so the state change is dropped.
        if (fragment.adapter != null) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    fragment.adapter.setImageLoadingPaused(true);
                    break;
                // Idle and touch scrolling both resume loading, so images fill in as soon as a
                // fling stops.
                default:
                    fragment.adapter.setImageLoadingPaused(false);
            }
        }
    }
}
