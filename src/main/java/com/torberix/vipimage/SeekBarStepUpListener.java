/*
 * Click handler that steps the seek bar up by passing +1 to changeSeekBar, the counterpart of the
 * -1 step-down handler.
 */
package com.torberix.vipimage;

import android.view.View;

class SeekBarStepUpListener implements View.OnClickListener
{
        final VipImageActivity activity;

        SeekBarStepUpListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.changeSeekBar(0x1);
        }
}
