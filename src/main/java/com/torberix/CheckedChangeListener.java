package com.torberix;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final BakupActivity activity;

    CheckedChangeListener(BakupActivity a){
        activity = a;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The new checked state is passed on as the filter for the site list.
        activity.refreshSiteList(b);

    }
}
