/*
 * Click handler that asks the owning ImageExplorer to show its sort dialog; it keeps no state of
 * its own.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerSortListener
  implements View.OnClickListener
{
  final ImageExplorer explorer;

  ImageExplorerSortListener(ImageExplorer paramImageExplorer)
  {
    this.explorer = paramImageExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.showSortDialog();
  }
}
