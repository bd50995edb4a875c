/*
 * Click handler that finishes the owning ImgExplorer activity from whichever view it is set on.
 */
package com.torberix.config;

import android.view.View;

class ImgExplorerCloseListener
  implements View.OnClickListener
{
  final ImgExplorer explorer;

  ImgExplorerCloseListener(ImgExplorer paramImgExplorer)
  {
    this.explorer = paramImgExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.finish();
  }
}
