/*
 * Click handler that forwards to the activity's dobgoto and does nothing else.
 */
package com.torberix.vipimage;

import android.view.View;

class GotoClickListener implements View.OnClickListener
{
        final VipImageActivity activity;

        GotoClickListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
               activity.dobgoto();
            }
}
