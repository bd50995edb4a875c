/*
 * Runs the activity's list refresh; EditCallbackImpl posts it to the UI thread.
 */
package com.torberix.lbook;

class RefreshRunnable implements Runnable {
    final EditCallbackImpl callback;

    RefreshRunnable(EditCallbackImpl c) {
        callback = c;
    }

    public void run() {
        callback.activity.refreshList();
    }
}
