/*
 * Click handler that dismisses popupWindow only while it is showing, so clicks while it is hidden
 * have no effect.
 */
package com.torberix.chmlib;

import android.view.View;

class PopupHideClickListener implements View.OnClickListener {
    final ChmBookActivity activity;

    PopupHideClickListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.popupWindow.isShowing()) {
            activity.popupWindow.dismiss();
        }
    }
}
