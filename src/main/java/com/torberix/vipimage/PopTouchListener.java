/*
 * Touch listener that dismisses the popup if it is showing, raising istunning first, and consumes
 * every touch.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class PopTouchListener implements View.OnTouchListener
{
   final VipImageActivity activity;

   PopTouchListener(VipImageActivity activity)
   {
       this.activity = activity;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
       if(activity.pop != null)
       {
           if(activity.pop.isShowing())
		   {
               activity.istunning = true;
               activity.doPopDismiss();
           }
       }
       // It returns true even when no popup is showing, so the view gets no other touch handling.
       return true;
   }
}
