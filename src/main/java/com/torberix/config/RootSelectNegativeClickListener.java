/*
 * Dialog button handler that cancels whichever dialog delivered the click; cancelling also runs
 * that dialog's cancel listener and dismisses it.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectNegativeClickListener
  implements DialogInterface.OnClickListener
{
  final RootSelectDialog dialog;

  RootSelectNegativeClickListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
