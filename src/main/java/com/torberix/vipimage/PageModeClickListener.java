/*
 * Click handler that dismisses the popup if it is showing and then switches the page mode named by
 * the clicked view's tag.
 */
package com.torberix.vipimage;

import android.view.View;

class PageModeClickListener implements View.OnClickListener
{
    final VipImageActivity activity;

    PageModeClickListener(VipImageActivity activity)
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
                activity.istunning = true;
                activity.doPopDismiss();
            }
        }
        // The clicked view must carry a tag; calling toString on a null tag throws
        // NullPointerException.
        activity.changePageMode(v.getTag().toString());
    }
}
