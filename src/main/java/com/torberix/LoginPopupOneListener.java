/*
 * Does nothing while bookFavFragment is null. The first tap after a page change sets checked and
 * shows exitToast under tab button 1. Later taps, while checked stays true, call onTabReselected
 * on the fragment.
 */
package com.torberix;

import android.view.Gravity;
import android.view.View;

class LoginPopupOneListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginPopupOneListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (LoginMainActivity.bookFavFragment != null) {
            if (activity.checked) {
                LoginMainActivity.bookFavFragment.onTabReselected();
            } else {
                activity.checked = true;
                // The offsets are the button's left and bottom edges, so the toast's top-left
                // corner sits at the button's bottom-left corner.
                activity.exitToast.setGravity(Gravity.TOP | Gravity.LEFT, activity.tabButtons[1].getLeft(), activity.tabButtons[1].getBottom());
                activity.exitToast.show();
            }
        }
    }
}
