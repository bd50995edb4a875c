/*
 * Handles a tap on a RootSelectDialog row by storing it as selectedItem and passing it to
 * confirmRemove. For a row flagged isDefault, a non-empty apppath value in the aareaderconfig
 * preferences takes a different path: selectedItem is cleared and the info dialog is shown
 * instead.
 */
package com.torberix.config;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class RootSelectItemClickListener
  implements AdapterView.OnItemClickListener
{
  final RootSelectDialog dialog;

  RootSelectItemClickListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    RootItem localRootItem = (RootItem)this.dialog.rootItems.get(paramInt);
    if (localRootItem.isDefault)
    {
      SharedPreferences localSharedPreferences = this.dialog.getContext().getSharedPreferences("aareaderconfig", 0);
      String str = localSharedPreferences.getString("apppath", "");
      if (str != null && str.length() != 0)
      {
        this.dialog.selectedItem = null;
        this.dialog.showInfoDialog();
        return;
      }
    }
    this.dialog.selectedItem = localRootItem;
    this.dialog.confirmRemove(this.dialog.selectedItem);
  }
}
