/*
 * Runs history fragment work on the handler's thread, keyed by the message code. The cases cover
 * reload, list setup, item activation, opening the last text book, resume, view refresh and an
 * error dialog. Codes with no case are dropped.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import java.lang.ref.WeakReference;

class BookHisHandler extends Handler {
    /**
     * Held weakly so that queued messages do not keep the fragment in memory.
     */
    WeakReference fragmentRef;

    BookHisHandler (BookHisFragement fragment) {
        fragmentRef = new WeakReference (fragment);
    }

    @Override
         public void handleMessage(Message msg) {
            // May be null after the fragment is collected; the message is then ignored.
            BookHisFragement fragment = (BookHisFragement) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch(msg.what) {
            case 2 :
                    fragment.reloadHistory();
                    break;
            case 0 :
                    fragment.initList();
                    break;
            case 3 :
                    // Activates item 1 on an ink screen and item 0 otherwise.
                    fragment.activateItem(AppSettings.inkScreen ? 1 : 0); 
                    break;
            case -9 :
                    // msg.obj must be non-null; its text becomes the body under the error title.
                    fragment.showMessage(AareadApp.getResourceString (R.string.comment_error), msg.obj.toString());
                    break;
            case 4 :
                    fragment.openLastTxtBook();
                    break;
            case 5 :
                    fragment.doResume();
                    break;
            case 111 :
                    fragment.refreshView ();
                    break;
            }
        }
}
