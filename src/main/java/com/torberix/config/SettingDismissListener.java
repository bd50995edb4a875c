/*
 * Whenever the dialog this listener is registered on is dismissed, it calls applyRootPath on the
 * owning SettingActivity.
 */
package com.torberix.config;

import android.content.DialogInterface;

class SettingDismissListener
  implements DialogInterface.OnDismissListener
{
  final SettingActivity activity;

  SettingDismissListener(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }

  public void onDismiss(DialogInterface paramDialogInterface)
  {
    this.activity.applyRootPath();
  }
}
