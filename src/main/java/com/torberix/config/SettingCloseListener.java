/*
 * Click handler that finishes the owning SettingActivity from whichever view it is set on.
 */
package com.torberix.config;

import android.view.View;

class SettingCloseListener
  implements View.OnClickListener
{
  final SettingActivity activity;

  SettingCloseListener(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
