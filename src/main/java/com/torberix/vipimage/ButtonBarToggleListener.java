/*
 * Button-bar click handler that sets button mode 0, always hides the page layout and flips the
 * button layout, so at most one of the two panels stays open.
 */
package com.torberix.vipimage;

import android.view.View;

class ButtonBarToggleListener implements View.OnClickListener
{
        final VipImageActivity activity;

        ButtonBarToggleListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.setButtonMode(0);
            // The page panel is hidden first so that opening the button bar never leaves both
            // panels visible.
            if(activity.layout_page.getVisibility() == View.VISIBLE)
            {
                activity.layout_page.setVisibility(View.GONE);
            }

            // INVISIBLE counts as not visible, so a bar in that state is made VISIBLE.
            if(activity.layout_button.getVisibility() == View.VISIBLE)
            {
                activity.layout_button.setVisibility(View.GONE);
            }
            else
            {
                activity.layout_button.setVisibility(View.VISIBLE);
            }
                
        }
}
