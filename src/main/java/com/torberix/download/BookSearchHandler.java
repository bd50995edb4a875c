/*
 * Main-thread handler that appends search results posted as message 1 to the activity's result
 * list and refreshes the adapter. It holds the activity weakly, so queued messages do not keep the
 * activity alive. Results are dropped once the search is cancelled.
 */
package com.torberix.download;

import android.os.Handler;
import android.os.Message;

import com.torberix.readbook.ListItem;

import java.lang.ref.WeakReference;

class BookSearchHandler extends Handler {
    WeakReference activityRef;

    BookSearchHandler(BookSearchActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BookSearchActivity activity = (BookSearchActivity) this.activityRef.get();
        switch (msg.what) {
            case 1:
                // A message arriving after the activity is collected is dropped here.
                if (activity == null || activity.searchCancelled) {
                    return;
                }
                // msg.obj must be a ListItem for message 1.
                ListItem item = (ListItem) msg.obj;
                if (activity.resultItems != null) {
                    activity.resultItems.add(item);
                }
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.notifyDataSetChanged();
                }
                break;
            // Any other message code is ignored.
            default:
                break;
        }
    }
}
