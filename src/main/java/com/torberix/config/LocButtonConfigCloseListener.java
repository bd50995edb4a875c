/*
 * Click handler that finishes the owning LocButtonConfigActivity, so whichever view it is set on
 * closes that screen.
 */
package com.torberix.config;

import android.view.View;

class LocButtonConfigCloseListener
  implements View.OnClickListener
{
  final LocButtonConfigActivity activity;

  LocButtonConfigCloseListener(LocButtonConfigActivity paramLocButtonConfigActivity)
  {
    this.activity = paramLocButtonConfigActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
