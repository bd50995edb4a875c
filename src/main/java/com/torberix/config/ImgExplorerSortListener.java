/*
 * Click handler that asks the owning ImgExplorer to show its sort dialog; it keeps no state.
 */
package com.torberix.config;

import android.view.View;

class ImgExplorerSortListener
  implements View.OnClickListener
{
  final ImgExplorer explorer;

  ImgExplorerSortListener(ImgExplorer paramImgExplorer)
  {
    this.explorer = paramImgExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.showSortDialog();
  }
}
