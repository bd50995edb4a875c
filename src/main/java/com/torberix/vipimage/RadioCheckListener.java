/*
 * Radio-group listener that forwards the group and the checked id unchanged to
 * onRadioCheckedChanged.
 */
package com.torberix.vipimage;

import android.widget.RadioGroup;

class RadioCheckListener implements RadioGroup.OnCheckedChangeListener
{
    final VipImageActivity activity;

    RadioCheckListener(VipImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        activity.onRadioCheckedChanged(radiogroup, i);
    }
}
