/*
 * Click handler that passes the fixed value 3 to the activity's changeBg; it matches the other Bg
 * listeners apart from that number.
 */
package com.torberix.vipimage;

import android.view.View;

class BgThreeClickListener implements View.OnClickListener
{
    final VipImageActivity activity;

    BgThreeClickListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeBg(3);

    }

}
