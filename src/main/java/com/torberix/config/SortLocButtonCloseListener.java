/*
 * Click handler that finishes the owning SortLocButtonActivity, so whichever view it is set on
 * closes that screen.
 */
package com.torberix.config;

import android.view.View;

class SortLocButtonCloseListener
  implements View.OnClickListener
{
  final SortLocButtonActivity activity;

  SortLocButtonCloseListener(SortLocButtonActivity paramSortLocButtonActivity)
  {
    this.activity = paramSortLocButtonActivity;
  }

  public void onClick(View paramView)
  {
    this.activity.finish();
  }
}
