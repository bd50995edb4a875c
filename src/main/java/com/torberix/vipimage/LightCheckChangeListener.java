/*
 * Checkbox listener that forwards each checked-state change, whether from the user or from code,
 * to setLightCheckBoxChanged.
 */
package com.torberix.vipimage;

import android.widget.CompoundButton;

class LightCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
            final VipImageActivity activity;

            LightCheckChangeListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
                
                    activity.setLightCheckBoxChanged(flag);
               }
}
