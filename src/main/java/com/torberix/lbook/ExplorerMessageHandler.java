/*
 * Dispatches TxtExplorer messages on the handler's looper thread by the "msgid" integer in the
 * message bundle, with the payload string under "msg". Code 0 shows progress text, 4 cancels
 * progress, 3 returns a text result, 5 and 7 start asynchronous parsing and conversion, 1 finishes
 * with a book name, and 2 shows a parsing message before importing a site book.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.R;

class ExplorerMessageHandler extends Handler {
    final TxtExplorer explorer;

    ExplorerMessageHandler(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void handleMessage(Message msg) {
        String text = null;
        // A missing "msgid" reads as 0 and is handled as a progress message; codes with no case
        // here are ignored.
        switch (msg.getData().getInt("msgid")) {
            case 0:
                text = msg.getData().getString("msg");
                this.explorer.showProgress(text);
                break;
            case 4:
                explorer.cancelProgress();
                break;
            case 3:
                text = msg.getData().getString("msg");
                this.explorer.returnTxtResult(text);
                break;
            case 5:
                text = msg.getData().getString("msg");
                this.explorer.parseBookAsync(text);
                break;
            case 1:
                text = msg.getData().getString("msg");
                this.explorer.finishWithBookName(text);
                break;
            case 2:
                this.explorer.showProgress(AareadApp.getResourceString(R.string.parsingchm));
                text = msg.getData().getString("msg");
                this.explorer.importSiteBook(text);
                break;
            case 7:
                text = msg.getData().getString("msg");
                this.explorer.convertBookAsync(text);
                break;
        }
    }
}
