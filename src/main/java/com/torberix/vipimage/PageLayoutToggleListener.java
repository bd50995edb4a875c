/*
 * Page-bar click handler that sets button mode 1, always hides the button layout and flips the
 * page layout, so at most one of the two panels stays open.
 */
package com.torberix.vipimage;

import android.view.View;

class PageLayoutToggleListener implements View.OnClickListener
{
        final VipImageActivity activity;

        PageLayoutToggleListener(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.setButtonMode(1);
            // The button bar is hidden first so that opening the page panel never leaves both
            // panels visible.
            if(activity.layout_button.getVisibility() == View.VISIBLE)
            {
                activity.layout_button.setVisibility(View.GONE);
               
            }

            // INVISIBLE counts as not visible, so a page panel in that state is made VISIBLE.
            if(activity.layout_page.getVisibility() == View.VISIBLE)
            {
                activity.layout_page.setVisibility(View.GONE);
            }
            else
            {
                activity.layout_page.setVisibility(View.VISIBLE);
            }
                
        }
}
