/*
 * Radio-group listener identical to RadioCheckListener; it forwards the group and the checked id
 * to onRadioCheckedChanged.
 */
package com.torberix.vipimage;

import android.widget.RadioGroup;

class RadioCheckListenerAlt implements RadioGroup.OnCheckedChangeListener
{
    final VipImageActivity activity;

    RadioCheckListenerAlt(VipImageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        activity.onRadioCheckedChanged(radiogroup, i);
    }
}
