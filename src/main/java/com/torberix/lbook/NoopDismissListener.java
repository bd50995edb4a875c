/*
 * Popup dismiss listener whose onDismiss does nothing; the activity reference goes unused.
 */
package com.torberix.lbook;

import android.widget.PopupWindow;

class NoopDismissListener implements PopupWindow.OnDismissListener {
    final TxtBookActivity activity;

    NoopDismissListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onDismiss() {
    }
}
