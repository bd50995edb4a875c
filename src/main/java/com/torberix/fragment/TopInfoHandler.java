/*
 * Main-thread handler that refreshes the top info fragment's view on message 0. The fragment is
 * held weakly so the handler does not keep it alive, and every other message code is ignored.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * TopInfoView 更新处理
 */
class TopInfoHandler extends Handler {

    WeakReference fragmentRef;

    TopInfoHandler(TopInfoFragement ff) {
        this.fragmentRef = new WeakReference(ff);
    }

    @Override
    public void handleMessage(Message msg) {
        // A message arriving after the fragment is collected is dropped.
        TopInfoFragement ff = (TopInfoFragement) this.fragmentRef.get();
        if (ff == null)
            return;
        switch (msg.what) {
            case 0:
                ff.updateView();
                break;
        }
    }

}
