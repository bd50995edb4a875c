/*
 * Uses the ImageLoadListener callbacks as commands on a BookHisFragement. Each int callback first
 * stores its argument as selectedPosition, then opens that item, opens its image explorer, or asks
 * to confirm its deletion. The string callback opens the name dialog with the given text.
 */
package com.torberix.fragment;

import com.torberix.cache.ImageLoadListener;

/**
 * The row tool buttons of the history grid: chapter list, rename, cover and delete.
 */
class BookHisCacheListener implements ImageLoadListener {
    final BookHisFragement fragment;

    BookHisCacheListener(BookHisFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setProgress(int value) {
        fragment.selectedPosition = value;
        fragment.openItem(value);
    }

    @Override
    public void setTitle(String arg0) {
        fragment.showNameDialog(arg0);
    }

    @Override
    public void setState(int state) {
        fragment.selectedPosition = state;
        fragment.openImageExplorer(state);
    }

    @Override
    public void setMode(int mode) {
        fragment.selectedPosition = mode;
        fragment.confirmDelete(fragment.selectedPosition);
    }
}
