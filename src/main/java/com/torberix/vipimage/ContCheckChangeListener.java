/*
 * Checkbox listener that forwards each checked-state change, whether from the user or from code,
 * to setContCheckBoxChanged.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class ContCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
            final VipImageActivity activity;

            ContCheckChangeListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
               
                    activity.setContCheckBoxChanged(flag);
               }
}
