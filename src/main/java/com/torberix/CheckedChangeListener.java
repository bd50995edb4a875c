package com.torberix;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final BakupActivity activity;

    CheckedChangeListener(BakupActivity a){
        activity = a;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The header box selects or clears every site.
        activity.selectAllSites(b);

    }
}
