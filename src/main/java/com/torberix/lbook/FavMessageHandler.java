/*
 * Handler that reloads the favorites screen when it receives a message whose what code is 0 and
 * ignores every other code.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

class FavMessageHandler extends Handler {

    final FavExplorer activity;

    FavMessageHandler(final FavExplorer activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                activity.reload();
                break;
        }
    }

}
