package com.torberix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves the activity's fragment list in order. The list is shared, not copied, so the page count
 * follows the list's size.
 */
public class LoginMainActivity$TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList fragments;

    public LoginMainActivity$TabFragmentPagerAdapter(ArrayList fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "TAB " + (position + 1);
    }
}
