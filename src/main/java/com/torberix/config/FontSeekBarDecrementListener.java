/*
 * Click handler that sets the preference's seek bar to its current progress minus stepSize.
 */
package com.torberix.config;

import android.view.View;

class FontSeekBarDecrementListener
  implements View.OnClickListener
{
  final FontSeekBarPreference preference;

  FontSeekBarDecrementListener(FontSeekBarPreference paramFontSeekBarPreference)
  {
    this.preference = paramFontSeekBarPreference;
  }

  public void onClick(View paramView)
  {
    // SeekBar.setProgress clamps values below zero; any exception, such as from a null seekBar, is
    // swallowed, so the click then does nothing.
    try
    {
      int i = this.preference.seekBar.getProgress() - this.preference.stepSize;
      this.preference.seekBar.setProgress(i);
      return;
    }
    catch (Exception localException)
    {
    }
  }
}
