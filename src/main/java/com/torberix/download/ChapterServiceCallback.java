/*
 * Relays both task updates and task errors unchanged to the chapter activity's sendMessage, so
 * both arrive as id-and-text messages.
 */
package com.torberix.download;

import com.torberix.download.service.TaskCallbackStub;

class ChapterServiceCallback extends TaskCallbackStub {
    final ChapterActivity activity;

    ChapterServiceCallback(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskUpdate(int msgId, String msgText) {
        activity.sendMessage(msgId, msgText);
    }

    @Override
    public void onTaskError(int msgId, String msgText) {
        activity.sendMessage(msgId, msgText);
    }
}
