/*
 * Click handler whose only action is calling pickImage on the owning ImageExplorer; it keeps no
 * state of its own.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerReloadListener
  implements View.OnClickListener
{
  final ImageExplorer explorer;

  ImageExplorerReloadListener(ImageExplorer paramImageExplorer)
  {
    this.explorer = paramImageExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.pickImage();
  }
}
