/*
 * Click handler whose only action is calling stopScan on the owning RootSelectDialog; it keeps no
 * state.
 */
package com.torberix.config;

import android.view.View;

class RootSelectRefreshListener
  implements View.OnClickListener
{
  final RootSelectDialog dialog;

  RootSelectRefreshListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onClick(View paramView)
  {
    this.dialog.stopScan();
  }
}
