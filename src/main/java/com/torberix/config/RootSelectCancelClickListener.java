/*
 * Dialog button handler that cancels whichever dialog delivered the click; cancelling also runs
 * that dialog's cancel listener and dismisses it.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectCancelClickListener
  implements DialogInterface.OnClickListener
{
  final RootSelectDialog dialog;

  RootSelectCancelClickListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
