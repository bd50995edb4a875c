/*
 * When a search reports its count, this posts message 3, stops auto reading, then posts message 0
 * with the count between two resource strings.
 */
package com.torberix.lbook;

import com.torberix.AareadApp;

/**
 * 进度消息监听
 *
 * <p>收到数量后刷新并显示带数量的提示.
 */
class ProgressMessageListener implements SearchCallback {
    final TxtBookActivity activity;

    ProgressMessageListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onChaptersFound(int count) {
        activity.postHandlerMessage(3, "");
        activity.stopAutoIfRunning();
        // The count is inserted as decimal text between the prefix and suffix strings, e.g. 7
        // gives prefix + "7" + suffix.
        String message =
                AareadApp.getResourceString(2131362516)
                        + count
                        + AareadApp.getResourceString(2131362517);
        activity.postHandlerMessage(0, message);
    }
}
