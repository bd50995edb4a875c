/*
 * Lightseek change listener that forwards only changes the user makes by dragging to
 * setLightSeekbarChanged.
 */
package com.torberix.vipimage;

import android.widget.SeekBar;

class LightSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
            final VipImageActivity activity;

            LightSeekBarListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
                // Programmatic setProgress calls report fromUser as false, so they are not fed
                // back into the setter.
                if(flag)
                    activity.setLightSeekbarChanged(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
}
