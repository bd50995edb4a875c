/*
 * Click handler that narrows ControlCodes.MODE_C to a byte, keeping its low eight bits, and passes
 * it to the activity's sendKeyCommand.
 */
package com.torberix.config;

import android.view.View;

import com.torberix.util.ControlCodes;

class BaseControlModeCListener
  implements View.OnClickListener
{
  final BaseControlActivity activity;

  BaseControlModeCListener(BaseControlActivity paramBaseControlActivity)
  {
    this.activity = paramBaseControlActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.sendKeyCommand((byte)ControlCodes.MODE_C);
  }
}
