/*
 * Click handler that dismisses the popup if it is showing and then opens the match control.
 */
package com.torberix.vipimage;

import android.view.View;

class MatchControlClickListener implements View.OnClickListener
{
	final VipImageActivity activity;

	MatchControlClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
        if(activity.pop != null)
        {
            if(activity.pop.isShowing())
            {
                // istunning is raised before the dismissal; PopDismissListener clears it when the
                // dismiss callback runs.
                activity.istunning = true;
                activity.doPopDismiss();
            }
        }
        // This runs whether or not a popup existed.
        activity.showMatchControl();
    }
}
