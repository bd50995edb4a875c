/*
 * Touch listener that returns false for every event, so touches go on to the view's own handling.
 */
package com.torberix.vipimage;

import android.view.MotionEvent;
import android.view.View;

class NoopTouchListener implements View.OnTouchListener
{
   final VipImageActivity activity;

   NoopTouchListener(VipImageActivity activity)
   {
       this.activity = activity;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
       return false;
   }
}
