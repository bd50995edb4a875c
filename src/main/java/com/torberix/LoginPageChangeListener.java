/*
 * Keeps the tab radio buttons in step with the view pager and clears both tab-tap flags on each
 * page change.
 */
package com.torberix;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.torberix.vipimage.AppSettings;

class LoginPageChangeListener implements ViewPager.OnPageChangeListener {

    private final LoginMainActivity activity;

    LoginPageChangeListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // With hideRead set, pager positions are offset by one against the buttons. For example,
        // page 0 checks tabButtons[1] instead of tabButtons[0].
        RadioButton selectedTab = AppSettings.hideRead ? activity.tabButtons[position + 1] : activity.tabButtons[position];
        selectedTab.setChecked(true);
        // Clearing both flags means the next tap on a tab shows the toast instead of reporting a
        // reselection to its fragment.
        activity.firstRun = false;
        activity.checked = false;
        activity.checkStorageAndRefresh();
    }
}
