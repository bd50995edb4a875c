/*
 * Click handler that passes the fixed value 5 to the activity's changeBg; the six Bg listeners
 * differ only in that number.
 */
package com.torberix.vipimage;

import android.view.View;

class BgFiveClickListener implements View.OnClickListener
{
    final VipImageActivity activity;

    BgFiveClickListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeBg(5);

    }

}
