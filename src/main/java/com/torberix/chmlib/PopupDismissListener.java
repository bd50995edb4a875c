/*
 * When popupWindow closes, calls ChmBookActivity.access$3900 with the activity and false.
 */
package com.torberix.chmlib;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final ChmBookActivity activity;

    PopupDismissListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onDismiss() {
        ChmBookActivity.access$3900(activity, false);
    }
}
