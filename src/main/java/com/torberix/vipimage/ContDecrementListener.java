/*
 * Minus-button handler that requests the Contseek value one below its current progress.
 */
package com.torberix.vipimage;

import android.view.View;

class ContDecrementListener implements View.OnClickListener
{
            final VipImageActivity activity;

            ContDecrementListener(VipImageActivity activity) {
                this.activity = activity;
            }

            @Override
            public void onClick(View v) {
                // There is no clamping here; progress 0 sends -1 to setContSeekbarChanged.
                activity.setContSeekbarChanged(activity.Contseek.getProgress() - 1);
        
            }
}
