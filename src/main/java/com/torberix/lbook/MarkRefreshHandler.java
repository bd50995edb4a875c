/*
 * Handler that reloads the TxtMarkExplorer when it gets a message whose what is 0, and ignores
 * every other message.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

class MarkRefreshHandler extends Handler {
    final TxtMarkExplorer explorer;

    MarkRefreshHandler(TxtMarkExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.explorer.reload();
        }
    }
}
