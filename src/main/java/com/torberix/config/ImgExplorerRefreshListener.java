/*
 * Click handler whose only action is calling pickImageFromSystem on the owning ImgExplorer; it
 * keeps no state.
 */
package com.torberix.config;

import android.view.View;

class ImgExplorerRefreshListener
  implements View.OnClickListener
{
  final ImgExplorer explorer;

  ImgExplorerRefreshListener(ImgExplorer paramImgExplorer)
  {
    this.explorer = paramImgExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.pickImageFromSystem();
  }
}
