/*
 * Click handler that sets the preference's seek bar to its current progress plus step.
 */
package com.torberix.config;

import android.view.View;

class ReaderSeekBarIncrementListener
  implements View.OnClickListener
{
  final ReaderSeekBarPreference preference;

  ReaderSeekBarIncrementListener(ReaderSeekBarPreference paramReaderSeekBarPreference)
  {
    this.preference = paramReaderSeekBarPreference;
  }

  public void onClick(View paramView)
  {
    // SeekBar.setProgress clamps values above the maximum; any exception, such as from a null
    // seekBar, is swallowed, so the click then does nothing.
    try
    {
      int i = this.preference.seekBar.getProgress() + this.preference.step;
      this.preference.seekBar.setProgress(i);
      return;
    }
    catch (Exception localException)
    {
    }
  }
}
