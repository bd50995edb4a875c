/*
 * Chapter-parse callback for a book load: on success it posts message 1026 to the activity, and on
 * failure it does nothing.
 */
package com.torberix.lbook;

class BookLoadCallback implements ChapterCallback {
    final BookLoadTask task;

    BookLoadCallback(BookLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            task.activity.postHandlerMessage(1026, "");
        }
    }
}
