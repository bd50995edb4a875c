/*
 * Plus-button handler that requests the Contseek value one above its current progress.
 */
package com.torberix.vipimage;

import android.view.View;

class ContIncrementListener implements View.OnClickListener
{
            final VipImageActivity activity;

            ContIncrementListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // There is no upper clamp here; at the bar's maximum the value passed is max + 1.
                activity.setContSeekbarChanged(activity.Contseek.getProgress() + 1);
        
            }
}
