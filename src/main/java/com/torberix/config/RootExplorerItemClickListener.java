/*
 * Handles taps in the RootExplorerDialog list. A header row tapped while browsedPath is protected
 * returns to the root entries; any other row opens its path if that path is a directory.
 */
package com.torberix.config;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class RootExplorerItemClickListener
  implements AdapterView.OnItemClickListener
{
  final RootExplorerDialog dialog;

  RootExplorerItemClickListener(RootExplorerDialog paramRootExplorerDialog)
  {
    this.dialog = paramRootExplorerDialog;
  }

  public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    if ((((FileItem)this.dialog.items.get(paramInt)).isHeader) && (this.dialog.isProtectedPath(this.dialog.browsedPath)))
    {
      this.dialog.showRootEntries();
      return;
    }
    // A row whose path is not a directory, including one that no longer exists, is ignored because
    // File.isDirectory returns false for it.
    File localFile = new File(((FileItem)this.dialog.items.get(paramInt)).path);
    if (localFile.isDirectory())
      this.dialog.openDirectory(localFile);
  }
}
