/*
 * Routes messages posted to it onto the book search screen: each message carries an integer code
 * under "msgid" and optional text under "msg", and the code picks one UI action on the activity.
 * Codes without a case are ignored.
 */
package com.torberix.download;

import android.os.Handler;
import android.os.Message;

class BookSearchMessageHandler extends Handler {
    final BookSearchActivity activity;

    BookSearchMessageHandler(BookSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int code = msg.getData().getInt("msgid");
        String text = msg.getData().getString("msg");
        switch (code) {
            case 3:
                activity.addStatus(text);
                return;
            // The result list refresh is skipped while the adapter has not been created yet.
            case -2:
                if (activity.resultAdapter != null) {
                    activity.resultAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case -1:
                activity.hidePanel();
                return;
            case 0:
                activity.statusText.setText(text);
                return;
            case 1:
                activity.onSearchClicked();
                return;
            case 2:
                activity.clearStatus();
                activity.showPanel();
                return;
            case -3:
                activity.removeStatus(text);
                return;
            default:
                return;
        }
    }
}
