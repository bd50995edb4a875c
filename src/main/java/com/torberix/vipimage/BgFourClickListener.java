/*
 * Click handler that passes the fixed value 4 to the activity's changeBg; it matches the other Bg
 * listeners apart from that number.
 */
package com.torberix.vipimage;

import android.view.View;

class BgFourClickListener implements View.OnClickListener
{
    final VipImageActivity activity;

    BgFourClickListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeBg(4);

    }

}
