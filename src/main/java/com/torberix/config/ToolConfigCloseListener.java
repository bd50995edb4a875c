/*
 * Click handler that finishes the owning ToolConfigActivity, closing it from whichever view it is
 * set on.
 */
package com.torberix.config;

import android.view.View;

class ToolConfigCloseListener
  implements View.OnClickListener
{
  final ToolConfigActivity activity;

  ToolConfigCloseListener(ToolConfigActivity paramToolConfigActivity)
  {
    this.activity = paramToolConfigActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
