/*
 * Image-load listener bound to a BookFavFragement whose progress, title, state and mode callbacks
 * all have empty bodies, so loads report nothing back.
 */
package com.torberix.fragment;

import com.torberix.cache.ImageLoadListener;

class BookFavCacheListener implements ImageLoadListener {
    final BookFavFragement fragment;

    BookFavCacheListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setProgress(int value) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public void setMode(int mode) {
    }
}
