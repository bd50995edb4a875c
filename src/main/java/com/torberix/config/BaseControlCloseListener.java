/*
 * Click handler that finishes the owning BaseControlActivity, so whichever view it is set on works
 * as a close button.
 */
package com.torberix.config;

import android.view.View;

class BaseControlCloseListener
  implements View.OnClickListener
{
  final BaseControlActivity activity;

  BaseControlCloseListener(BaseControlActivity paramBaseControlActivity)
  {
    this.activity = paramBaseControlActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
