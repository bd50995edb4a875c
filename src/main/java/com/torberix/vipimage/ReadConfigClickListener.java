/*
 * Click handler that dismisses the popup if it is showing, with istunning raised, and then opens
 * the reading configuration whether or not a popup existed.
 */
package com.torberix.vipimage;

import android.view.View;

class ReadConfigClickListener implements View.OnClickListener
{
        final VipImageActivity activity;

        ReadConfigClickListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if(activity.pop != null)
            {
                if(activity.pop.isShowing())
			    {
                    activity.istunning = true;
                    activity.doPopDismiss();
                }
            }
            activity.openReadConfig();
        }
}
