/*
 * Contseek change listener that forwards only changes the user makes by dragging to
 * setContSeekbarChanged.
 */
package com.torberix.vipimage;

import android.widget.SeekBar;

class ContSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
            final VipImageActivity activity;

            ContSeekBarListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
                // setProgress calls from code report fromUser as false, so programmatic updates
                // are not fed back into the setter.
                if(flag)
                    activity.setContSeekbarChanged(i);
        
            }

            /**
             * The start and stop of tracking need no action; every step already arrives through
             * onProgressChanged.
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
               
                }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
               
                }
}
