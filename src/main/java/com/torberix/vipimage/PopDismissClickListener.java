/*
 * Click handler that only dismisses the popup when it is showing, raising istunning first; with no
 * popup the click has no effect.
 */
package com.torberix.vipimage;

import android.view.View;

class PopDismissClickListener implements View.OnClickListener {

    final VipImageActivity activity;

    PopDismissClickListener(VipImageActivity activity) {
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
        
    }
    
}
