/*
 * Dialog dismiss listener that frees the activity's sdbmp bitmap after the dialog closes.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class SdBitmapRecycleListener implements DialogInterface.OnDismissListener
{
   final VipImageActivity activity;

   SdBitmapRecycleListener(VipImageActivity activity)
   {
       this.activity = activity;
   }

   @Override
   public void onDismiss(DialogInterface dialog)
   {
       // The null and isRecycled checks make a second dismissal skip the recycle; a bitmap that
       // was already recycled elsewhere keeps its reference, because only this branch sets it to
       // null.
       if(activity.sdbmp!=null && !activity.sdbmp.isRecycled()){
           activity.sdbmp.recycle();
           activity.sdbmp = null;
           
       }

   }
}
