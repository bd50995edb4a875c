/*
 * Marks ConfigSearchActivity's site list as changed and passes the toggle's new checked state to
 * setAllInUse, so one checkbox switches every site together.
 */
package com.torberix.download;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final ConfigSearchActivity activity;
    
    CheckChangeListener(final ConfigSearchActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        this.activity.selected = true;
        this.activity.setAllInUse(b);
    }
}
