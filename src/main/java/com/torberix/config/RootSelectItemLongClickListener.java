/*
 * Stores the long-pressed row index in selectedPosition and returns false, leaving the press
 * unconsumed so the list can still open its context menu.
 */
package com.torberix.config;

import android.view.View;
import android.widget.AdapterView;

class RootSelectItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final RootSelectDialog dialog;

  RootSelectItemLongClickListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public boolean onItemLongClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.dialog.selectedPosition = paramInt;
    return false;
  }
}
