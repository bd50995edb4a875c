/*
 * Does nothing while booklistFragment is null. The first tap sets checked and shows exitToast
 * under tab button 1. Later taps call onTabReselected on the fragment.
 */
package com.torberix;

import android.view.Gravity;
import android.view.View;

class LoginPopupTwoListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginPopupTwoListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (LoginMainActivity.booklistFragment != null) {
            // checked is shared with LoginPopupOneListener, so a first tap on either tab arms
            // both.
            if (activity.checked) {
                LoginMainActivity.booklistFragment.onTabReselected();
            } else {
                activity.checked = true;
                activity.exitToast.setGravity(Gravity.TOP | Gravity.LEFT, activity.tabButtons[1].getLeft(), activity.tabButtons[1].getBottom());
                activity.exitToast.show();
            }
        }
    }
}
