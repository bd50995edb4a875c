/*
 * Minus-button handler that requests the lightseek value one below its current progress.
 */
package com.torberix.vipimage;

import android.view.View;

class LightDecrementListener implements View.OnClickListener
{
            final VipImageActivity activity;

            LightDecrementListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
            
                    // There is no clamping here; progress 0 sends -1 to setLightSeekbarChanged.
                    activity.setLightSeekbarChanged(activity.lightseek.getProgress() - 1);
            
            }
}
