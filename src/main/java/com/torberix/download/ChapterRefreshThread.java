/*
 * Reloads the book through the weakly held activity's bookManager off the main thread, then sends
 * message 303. If the reload throws, 303 is skipped and the static loading flag is set back to
 * false.
 */
package com.torberix.download;

import java.lang.ref.WeakReference;

class ChapterRefreshThread extends Thread {
    private WeakReference activityRef;

    public ChapterRefreshThread(ChapterActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void run() {
        ChapterActivity activity = (ChapterActivity) this.activityRef.get();
        if (activity != null) {
            try {
                activity.bookManager.reload();
                activity.sendMessage(303, "");
            } catch (Exception e) {
                e.printStackTrace();
                ChapterActivity.loading = false;
            }
        }
    }
}
