/*
 * PointsCallback whose onFinished asks the owning ToolConfigActivity to scrollListDown; the
 * callback keeps no other state.
 */
package com.torberix.config;

import com.torberix.ads.PointsCallback;

class ToolConfigCallbackListener
  implements PointsCallback
{
  final ToolConfigActivity activity;

  ToolConfigCallbackListener(ToolConfigActivity paramToolConfigActivity)
  {
    this.activity = paramToolConfigActivity;
  }

  public void onFinished()
  {
    this.activity.scrollListDown();
  }
}
