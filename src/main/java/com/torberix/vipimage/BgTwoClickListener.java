/*
 * Click handler that passes the fixed value 2 to the activity's changeBg; it matches the other Bg
 * listeners apart from that number.
 */
package com.torberix.vipimage;

import android.view.View;

class BgTwoClickListener implements View.OnClickListener
{
    final VipImageActivity activity;

    BgTwoClickListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeBg(2);

    }

}
