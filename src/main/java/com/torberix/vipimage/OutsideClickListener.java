/*
 * Dismisses the TapListener's popup on click; TapListener attaches it to the popup's root view,
 * and DismissClickListener2 to the photo view.
 */
package com.torberix.vipimage;

import android.view.View;

class OutsideClickListener implements View.OnClickListener {

    final TapListener TapListener;

    OutsideClickListener(TapListener TapListener) {
        this.TapListener = TapListener;

    }

    @Override
    public void onClick(View v) {
        TapListener.popupWindow.dismiss();
    }

}
