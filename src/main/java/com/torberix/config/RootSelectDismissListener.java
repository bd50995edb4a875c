/*
 * Whenever the dialog this listener is registered on is dismissed, it calls addExplorerSelection
 * on the RootSelectDialog.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectDismissListener
  implements DialogInterface.OnDismissListener
{
  final RootSelectDialog dialog;

  RootSelectDismissListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    this.dialog.addExplorerSelection();
  }
}
