/*
 * Click handler whose only action is calling searchCoverOnline on the owning ImageExplorer; it
 * keeps no state.
 */
package com.torberix.config;

import android.view.View;

class ImageExplorerRefreshListener
  implements View.OnClickListener
{
  final ImageExplorer explorer;

  ImageExplorerRefreshListener(ImageExplorer paramImageExplorer)
  {
    this.explorer = paramImageExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.searchCoverOnline();
  }
}
