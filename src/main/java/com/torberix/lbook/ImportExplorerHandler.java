/*
 * Dispatches explorer messages by the int stored under "msgid", with any text under "msg". Code 0
 * shows progress with that text, 1 dismisses and finishes, 2 shows progress with a resource string
 * and then imports the given path, and 4 hides progress. All other codes are ignored.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;

class ImportExplorerHandler extends Handler {
    final BookImportExplorer explorer;

    ImportExplorerHandler(BookImportExplorer exp) {
        this.explorer = exp;
    }

    @Override
    public void handleMessage(Message msg) {
        // Bundle.getInt returns 0 when "msgid" is absent, so such a message is handled as case 0.
        int msgType = msg.getData().getInt("msgid");

        switch (msgType) {
            case 0:
                String msgContent = msg.getData().getString("msg");
                explorer.showProgress(msgContent);
                break;
            case 1:
                msg.getData().getString("msg");
                explorer.dismissAndFinish();
                break;
            case 2:
                // The progress text is shown before importArchive is called with the path.
                explorer.showProgress(AareadApp.getResourceString(2131362300));
                String importPath = msg.getData().getString("msg");
                explorer.importArchive(importPath);
                break;
            case 4:
                explorer.hideProgress();
                break;
            default:
                break;
        }
    }
}
