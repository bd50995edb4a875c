/*
 * Click handler that applies the text in the preference's hex field. It parses the text, stores
 * the result as selectedColor, recolours the swatch paint and asks the wheel to redraw.
 */
package com.torberix.config;

import android.graphics.Color;
import android.view.View;

class ColorPickerHexListener
  implements View.OnClickListener
{
  final ColorPickerPreference preference;

  ColorPickerHexListener(ColorPickerPreference paramColorPickerPreference)
  {
    this.preference = paramColorPickerPreference;
  }

  public void onClick(View paramView)
  {
    String str = this.preference.hexInput.getText().toString();
    // Color.parseColor throws on text it cannot parse; the exception is swallowed, so the previous
    // colour stays.
    try
    {
      int i = Color.parseColor(str);
      this.preference.selectedColor = i;
      this.preference.swatchPaint.setColor(this.preference.selectedColor);
      this.preference.colorWheel.postInvalidate();
    }
    catch (Exception localException)
    {
    }
  }
}
