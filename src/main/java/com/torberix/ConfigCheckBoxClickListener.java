/*
 * Makes a tap on a view toggle the given check box, then passes the box's new checked state to the
 * activity's setAllSelected.
 */
package com.torberix;

import android.view.View;
import android.widget.CheckBox;

class ConfigCheckBoxClickListener implements View.OnClickListener {

    private final ConfigUpdateActivity activity;
    private final CheckBox checkBox;

    ConfigCheckBoxClickListener(ConfigUpdateActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // The toggle happens first, so setAllSelected receives the state as it is after the click.
        checkBox.setChecked(!checkBox.isChecked());
        activity.setAllSelected(checkBox.isChecked());
    }
}
