/*
 * Makes a whole row act as the select-all checkbox. A click flips the box, flags the activity as
 * changed, and passes the new state to setAllInUse.
 */
package com.torberix.download;

import android.view.View;
import android.widget.CheckBox;

class CheckRowClickListener implements View.OnClickListener
{
    final ConfigSearchActivity activity;
    final CheckBox checkBox;
    
    CheckRowClickListener(final ConfigSearchActivity activity, final CheckBox checkBox) {
        super();
        this.activity = activity;
        this.checkBox = checkBox;
    }
    
    public void onClick(final View view) {
        this.activity.selected = true;
        // The toggle runs first, so the isChecked call below already reports the new state handed
        // to setAllInUse.
        this.checkBox.setChecked(!this.checkBox.isChecked());
        this.activity.setAllInUse(this.checkBox.isChecked());
    }
}
