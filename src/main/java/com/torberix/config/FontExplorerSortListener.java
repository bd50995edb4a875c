/*
 * Click handler that asks the owning FontExplorer to show its sort dialog; it keeps no state of
 * its own.
 */
package com.torberix.config;

import android.view.View;

class FontExplorerSortListener
  implements View.OnClickListener
{
  final FontExplorer explorer;

  FontExplorerSortListener(FontExplorer paramFontExplorer)
  {
    this.explorer = paramFontExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.showSortDialog();
  }
}
