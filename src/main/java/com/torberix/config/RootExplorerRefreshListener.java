/*
 * Click handler whose only action is calling reportNotWritable on the owning RootExplorerDialog;
 * it keeps no state.
 */
package com.torberix.config;

import android.view.View;

class RootExplorerRefreshListener
  implements View.OnClickListener
{
  final RootExplorerDialog dialog;

  RootExplorerRefreshListener(RootExplorerDialog paramRootExplorerDialog)
  {
    this.dialog = paramRootExplorerDialog;
  }

  public void onClick(View paramView)
  {
    this.dialog.reportNotWritable();
  }
}
