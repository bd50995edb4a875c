/*
 * Calls applyRootPath on the owning AppConfigActivity whenever the dialog this listener is
 * registered on is dismissed, by any route.
 */
package com.torberix.config;

import android.content.DialogInterface;

class AppConfigDismissListener
  implements DialogInterface.OnDismissListener
{
  final AppConfigActivity activity;

  AppConfigDismissListener(AppConfigActivity paramAppConfigActivity)
  {
    this.activity = paramAppConfigActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    this.activity.applyRootPath();
  }
}
