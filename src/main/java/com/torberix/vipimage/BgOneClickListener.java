/*
 * Click handler that passes the fixed value 1 to the activity's changeBg; it matches the other Bg
 * listeners apart from that number.
 */
package com.torberix.vipimage;

import android.view.View;

class BgOneClickListener implements View.OnClickListener
{
    final VipImageActivity activity;

    BgOneClickListener(VipImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changeBg(1);

    }

}
