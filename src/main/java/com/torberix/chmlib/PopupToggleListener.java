package com.torberix.chmlib;

import com.torberix.shu.CenterClickListener;

/** A centre tap or the menu key on the page opens the menu, or closes it when it is showing. */
class PopupToggleListener implements CenterClickListener {
    final ChmBookActivity activity;

    PopupToggleListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onCenterClick() {
        activity.togglePopup();
    }
}
