/*
 * Builds the context menu for the RootSelectDialog list: a header title and a single item in group
 * 2 with id 0 and order 0. Both labels are string resources read through
 * AareadApp.getResourceString.
 */
package com.torberix.config;

import android.view.ContextMenu;
import android.view.View;

import com.torberix.AareadApp;

class RootSelectContextMenuListener
  implements View.OnCreateContextMenuListener
{
  final RootSelectDialog dialog;

  RootSelectContextMenuListener(RootSelectDialog paramRootSelectDialog)
  {
    this.dialog = paramRootSelectDialog;
  }

  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    paramContextMenu.setHeaderTitle(AareadApp.getResourceString(2131362434));
    paramContextMenu.add(2, 0, 0, AareadApp.getResourceString(2131362429));
  }
}
