/*
 * Stop button: closes the prompt, sets scanning to false, detaches the list's adapter and then
 * cancels the RootSelectDialog itself.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectStopClickListener
  implements DialogInterface.OnClickListener
{
  final RootSelectDialog dialog;

  RootSelectStopClickListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
    this.dialog.scanning = false;
    this.dialog.rootList.setAdapter(null);
    this.dialog.cancel();
  }
}
