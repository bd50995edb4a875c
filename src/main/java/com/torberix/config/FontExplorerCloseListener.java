/*
 * Click handler that finishes the owning FontExplorer activity from whichever view it is set on.
 */
package com.torberix.config;

import android.view.View;

class FontExplorerCloseListener
  implements View.OnClickListener
{
  final FontExplorer explorer;

  FontExplorerCloseListener(FontExplorer paramFontExplorer)
  {
    this.explorer = paramFontExplorer;
  }

  public void onClick(View paramView)
  {
    this.explorer.finish();
  }
}
