/*
 * Background thread that reloads the chapter activity's book off the main thread. It holds the
 * activity weakly, so a collected activity is skipped, and any exception from the reload is
 * printed rather than rethrown.
 */
package com.torberix.download;

import java.lang.ref.WeakReference;

class ChapterLoadThread extends Thread {
    private WeakReference activityRef;

    public ChapterLoadThread(ChapterActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void run() {
        ChapterActivity activity = (ChapterActivity) this.activityRef.get();
        if (activity != null) {
            try {
                activity.reloadBook();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
