/*
 * Broadcast receiver that copies screen state into the owning BaseControlActivity through
 * setBrFlag. The flag is set to true when the screen turns off, and to false when the screen turns
 * on or the user unlocks.
 */
package com.torberix.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BaseControlScreenReceiver extends BroadcastReceiver
{
  final BaseControlActivity activity;
  private String action = null;

  BaseControlScreenReceiver(BaseControlActivity paramBaseControlActivity)
  {
    this.activity = paramBaseControlActivity;
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Any other action leaves the flag unchanged; the field keeps only the most recent action
    // received.
    this.action = paramIntent.getAction();
    if ("android.intent.action.SCREEN_ON".equals(this.action))
      this.activity.setBrFlag(false);
    else if ("android.intent.action.SCREEN_OFF".equals(this.action))
      this.activity.setBrFlag(true);
    else if ("android.intent.action.USER_PRESENT".equals(this.action))
      this.activity.setBrFlag(false);
  }
}
