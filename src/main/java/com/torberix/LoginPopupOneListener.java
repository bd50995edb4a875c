package com.torberix;

import android.view.Gravity;
import android.view.View;

/**
 * The first tap on this tab shows a hint toast, and later taps tell the fragment the tab was
 * reselected.
 */
class LoginPopupOneListener implements View.OnClickListener {

    private final LoginMainActivity activity;

    LoginPopupOneListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (LoginMainActivity.favFragment != null) {
            // The checked flag is shared with LoginPopupTwoListener and is reset on every page
            // change.
            if (activity.checked) {
                LoginMainActivity.favFragment.onTabReselected();
            } else {
                activity.checked = true;
                // The toast is anchored below tab radio 1.
                activity.toast.setGravity(Gravity.TOP | Gravity.LEFT, activity.tabRadios[1].getLeft(), activity.tabRadios[1].getBottom());
                activity.toast.show();
            }
        }
    }
}
