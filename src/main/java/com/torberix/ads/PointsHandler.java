/*
 * Applies PointsManager status posts on the handler's thread, choosing the action by the "msgid"
 * int in each message's bundle.
 */
package com.torberix.ads;

import android.os.Handler;
import android.os.Message;

class PointsHandler extends Handler {
    final PointsManager manager;
    PointsHandler(PointsManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        int id = msg.getData().getInt("msgid");
        String msgtext = msg.getData().getString("msg");
        switch (id) {
            // Id 1 carries a points summary, wrapped in the manager's prefix and suffix inside the
            // open dialog.
            case 1:
                if (manager.dialog != null)
                    manager.dialog.setMessage(manager.pointsPrefix + msgtext + manager.pointsSuffix);
                break;
            case 4:
                if (manager.dialog != null) {
                    manager.dialog.dismiss();
                }
                break;
            // Id 5 builds a new result dialog with the text; other ids are ignored.
            case 5:
                manager.showResultDialog(msgtext);
                break;
        }
    }
}
