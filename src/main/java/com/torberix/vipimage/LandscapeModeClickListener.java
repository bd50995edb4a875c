/*
 * Click handler that sets button mode 3 before calling changeLandeMode, so the mode is already
 * updated when the landscape change runs.
 */
package com.torberix.vipimage;

import android.view.View;

class LandscapeModeClickListener implements View.OnClickListener
{
        final VipImageActivity activity;

        LandscapeModeClickListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.setButtonMode(3);
			activity.changeLandeMode();
        }
}
