/*
 * Click handler that finishes the owning ImageExplorer activity from whichever view it is
 * registered on.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerCloseListener
  implements View.OnClickListener
{
  final ImageExplorer explorer;

  ImageExplorerCloseListener(ImageExplorer paramImageExplorer)
  {
    this.explorer = paramImageExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.finish();
  }
}
