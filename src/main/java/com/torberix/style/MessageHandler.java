package com.torberix.style;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final StyleExplorer explorer;

    MessageHandler(StyleExplorer explorer) {
        this.explorer = explorer;
    }
    @Override
    public void handleMessage(Message msg){
        // Bundle.getInt yields 0 when msgid is absent, so such a message shows the dialog.
        int msgid = msg.getData().getInt("msgid");
        String msgbody = msg.getData().getString("msg");
        switch (msgid) {
            case 0:
                explorer.progressDialog.setMessage(msgbody);
                explorer.progressDialog.show();
                break;
            case 1:
                explorer.progressDialog.setMessage(msgbody);
                explorer.progressDialog.cancel();
                explorer.finish();
            default:
                break;
        }
    }
}
