/*
 * Click handler that finishes the owning NetButtonConfigActivity, so whichever view it is set on
 * closes that screen.
 */
package com.torberix.config;

import android.view.View;

class NetButtonConfigCloseListener
  implements View.OnClickListener
{
  final NetButtonConfigActivity activity;

  NetButtonConfigCloseListener(NetButtonConfigActivity paramNetButtonConfigActivity)
  {
    this.activity = paramNetButtonConfigActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
