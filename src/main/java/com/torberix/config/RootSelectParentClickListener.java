/*
 * Click handler that asks the dialog's explorer to show AppSettings.appPath cut before the last
 * occurrence of character 47.
 */
package com.torberix.config;

import android.view.View;

import com.torberix.vipimage.AppSettings;

class RootSelectParentClickListener
  implements View.OnClickListener
{
  final RootSelectDialog dialog;

  RootSelectParentClickListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onClick(View paramView)
  {
    // If appPath lacks that character, lastIndexOf returns −1 and substring throws.
    String str = AppSettings.appPath.substring(0, AppSettings.appPath.lastIndexOf(47));
    this.dialog.getExplorer().showPath(str);
  }
}
