/*
 * Click handler that finishes the owning FontSettingActivity, so whichever view it is set on
 * closes that screen.
 */
package com.torberix.config;

import android.view.View;

class FontSettingCloseListener
  implements View.OnClickListener
{
  final FontSettingActivity activity;

  FontSettingCloseListener(FontSettingActivity paramFontSettingActivity)
  {
    this.activity = paramFontSettingActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
