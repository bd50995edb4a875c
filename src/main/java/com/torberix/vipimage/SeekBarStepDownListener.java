/*
 * Click handler that steps the seek bar down through changeSeekBar.
 */
package com.torberix.vipimage;

import android.view.View;

class SeekBarStepDownListener implements View.OnClickListener
{
        final VipImageActivity activity;

        SeekBarStepDownListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // As an int, 0xffffffff is -1 in two's complement, so this is a step of minus one.
            activity.changeSeekBar(0xffffffff);
        }
}
