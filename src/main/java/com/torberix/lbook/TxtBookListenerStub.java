/*
 * Holds the activity for the Callback interface and adds no methods of its own.
 */
package com.torberix.lbook;

import com.torberix.vipimage.Callback;

/** TxtBookActivity 监听占位 */
class TxtBookListenerStub implements Callback {
    final TxtBookActivity activity;

    TxtBookListenerStub(TxtBookActivity act) {
        this.activity = act;
    }
}
