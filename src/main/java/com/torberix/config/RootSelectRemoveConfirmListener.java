/*
 * Confirm button for removing a root item. It closes the prompt, removes the item from rootItems
 * and refreshes the adapter, drops the item's path from itemMap, and then calls scanPath with that
 * path.
 */
package com.torberix.config;

import android.content.DialogInterface;

class RootSelectRemoveConfirmListener
  implements DialogInterface.OnClickListener
{
  final RootSelectDialog dialog;
  final RootItem item;

  RootSelectRemoveConfirmListener(RootSelectDialog paramRootSelectDialog, RootItem paramRootItem)
  {
    this.dialog = paramRootSelectDialog;
    this.item = paramRootItem;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
    this.dialog.rootItems.remove(this.item);
    this.dialog.infoAdapter.notifyDataSetChanged();
    this.dialog.itemMap.remove(this.item.path);
    this.dialog.scanPath(this.item.path);
  }
}
