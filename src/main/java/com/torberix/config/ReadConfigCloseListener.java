/*
 * Click handler that finishes the owning ReadConfigActivity, closing it from whichever view it is
 * set on.
 */
package com.torberix.config;

import android.view.View;

class ReadConfigCloseListener
  implements View.OnClickListener
{
  final ReadConfigActivity activity;

  ReadConfigCloseListener(ReadConfigActivity paramReadConfigActivity)
  {
    this.activity = paramReadConfigActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
