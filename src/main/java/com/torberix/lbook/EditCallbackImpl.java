/*
 * Receives the chapter edit result and, whatever its value, posts a RefreshRunnable so the
 * activity's list is refreshed on the UI thread.
 */
package com.torberix.lbook;

import com.torberix.util.Logger;

class EditCallbackImpl implements ChapterCallback {
    final ChapterExplorerActivity activity;

    EditCallbackImpl(ChapterExplorerActivity chapterExplorerActivity) {
        activity = chapterExplorerActivity;
    }

    public void onResult(boolean result) {
        Logger.debug("yywview", "setEditCallBack");
        activity.runOnUiThread(new RefreshRunnable(this));
    }
}
