/*
 * Click handler that finishes the owning SortNetButtonActivity, so whichever view it is set on
 * closes that screen.
 */
package com.torberix.config;

import android.view.View;

class SortNetButtonCloseListener
  implements View.OnClickListener
{
  final SortNetButtonActivity activity;

  SortNetButtonCloseListener(SortNetButtonActivity paramSortNetButtonActivity)
  {
    this.activity = paramSortNetButtonActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
