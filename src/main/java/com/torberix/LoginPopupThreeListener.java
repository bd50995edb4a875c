/*
 * Does nothing while bookHisFragment is null. The first tap after a page change sets firstRun and
 * shows exitToast under tab button 0. Later taps call onTabReselected on that fragment.
 */
package com.torberix;

import android.view.Gravity;
import android.view.View;

class LoginPopupThreeListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginPopupThreeListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (LoginMainActivity.bookHisFragment != null) {
            // This handler uses firstRun rather than checked; LoginPageChangeListener clears both
            // on every page change.
            if (activity.firstRun) {
                LoginMainActivity.bookHisFragment.onTabReselected();
            } else {
                activity.firstRun = true;
                activity.exitToast.setGravity(Gravity.TOP | Gravity.LEFT, activity.tabButtons[0].getLeft(), activity.tabButtons[0].getBottom());
                activity.exitToast.show();
            }
        }
    }
}
