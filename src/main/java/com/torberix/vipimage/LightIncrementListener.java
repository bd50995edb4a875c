/*
 * Plus-button handler that requests the lightseek value one above its current progress.
 */
package com.torberix.vipimage;

import android.view.View;

class LightIncrementListener implements View.OnClickListener
{
            final VipImageActivity activity;

            LightIncrementListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // There is no upper clamp here; at the bar's maximum the value passed is max + 1.
                activity.setLightSeekbarChanged(activity.lightseek.getProgress() + 1);
            }
}
