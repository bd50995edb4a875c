/*
 * Dispatches messages to a BookFavFragement on the handler's thread. The fragment is held only
 * weakly, so a queued message does not keep it alive. what 0 calls onLoadComplete and what 111
 * calls onDataChanged; other codes are ignored.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class BookFavHandler extends Handler {
    WeakReference fragmentRef;

    BookFavHandler(BookFavFragement fragment) {
        fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message message) {
        BookFavFragement fragment = (BookFavFragement) fragmentRef.get();
        if (fragment == null) {
            return;
        }
        switch (message.what) {
            case 0:
                fragment.onLoadComplete();
                break;
            case 111:
                fragment.onDataChanged();
                break;
        }
    }
}
