/*
 * Click handler that sets button mode 4, dismisses the popup if it is showing (raising istunning)
 * and then opens the system configuration.
 */
package com.torberix.vipimage;

import android.view.View;

class SysConfigClickListener implements View.OnClickListener
{
        final VipImageActivity activity;

        SysConfigClickListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) 
		{
			// The button mode is set before the dismissal, so PopDismissListener already sees mode
			// 4 when it runs.
			activity.setButtonMode(4);
            if(activity.pop != null)
            {
                if(activity.pop.isShowing())
				{
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
            activity.openSysConfig();
			
		}
		
}
