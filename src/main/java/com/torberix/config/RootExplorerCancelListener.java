/*
 * Click handler that sets the dialog's currentPath to null before cancelling the
 * RootExplorerDialog, so any code that reads currentPath after the cancel sees null.
 */
package com.torberix.config;

import android.view.View;

class RootExplorerCancelListener
  implements View.OnClickListener
{
  final RootExplorerDialog dialog;

  RootExplorerCancelListener(RootExplorerDialog paramRootExplorerDialog)
  {
    this.dialog = paramRootExplorerDialog;
  }

  public void onClick(View paramView)
  {
    this.dialog.currentPath = null;
    this.dialog.cancel();
  }
}
