/*
 * Shows a titled seek bar with plus and minus buttons for a decimal setting that is kept in shared
 * preferences as a one-decimal string. The bar's progress counts tenths, so a stored "1.5" becomes
 * progress 15. Each progress change is snapped to the step size, clamped to minValue..maxValue,
 * offered to the change listener, shown, and written back as progress divided by ten.
 * readAttributes runs in the XML constructors, so the limits and default string are in place
 * before onCreateView reads them.
 */
package com.torberix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FontSeekBarPreference
  extends Preference
  implements SeekBar.OnSeekBarChangeListener
{
  /**
   * Limits and step are in progress units, which are tenths of the stored value, so the defaults
   * 1..100 cover 0.1 to 10.0.
   */
  public int maxValue = 100;
  public int minValue = 1;
  public int stepSize = 1;
  /**
   * US symbols keep the decimal separator a dot, so Float.parseFloat can read the stored string
   * back whatever the device locale is.
   */
  DecimalFormat valueFormat = new DecimalFormat("###0.0", new DecimalFormatSymbols(Locale.US));
  SeekBar seekBar = null;
  private TextView valueText;
  private String defaultValue = "defaultValue";
  private int currentValue = 0;
  
  public FontSeekBarPreference(Context paramContext)
  {
    super(paramContext);
  }
  
  public FontSeekBarPreference(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    readAttributes(paramContext, paramAttributeSet);
  }
  
  public FontSeekBarPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    readAttributes(paramContext, paramAttributeSet);
  }
  
  /**
   * Writes the value as text: 1.5 becomes "1.5" and 12 becomes "12.0". commit writes
   * synchronously, and any failure is swallowed, which leaves the value unsaved.
   */
  private void persistValue(float paramFloat)
  {
    try
    {
      SharedPreferences.Editor localEditor = getEditor();
      String str = valueFormat.format(paramFloat);
      localEditor.putString(getKey(), str);
      localEditor.commit();
      return;
    }
    catch (Exception localException) {}
  }
  
  /**
   * Reads indices 0, 1 and 2 of the styleable array as max, min and step. A step of zero or less
   * is forced to 1 because onProgressChanged divides by it.
   */
  private void readAttributes(Context paramContext, AttributeSet paramAttributeSet)
  {
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.com_torberix_config_CustSeekBarPreference);
    minValue = localTypedArray.getInt(1, 1);
    maxValue = localTypedArray.getInt(0, 100);
    stepSize = localTypedArray.getInt(2, 1);
    if (stepSize <= 0) {
      stepSize = 1;
    }
    // The default comes from android:defaultValue and is later parsed as a float, so it has to be
    // decimal text such as "1.0".
    try
    {
      defaultValue = paramAttributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
    }
    catch (Exception localException)
    {
      defaultValue = "defaultValue";
    }
    localTypedArray.recycle();
  }
  
  @Override
  protected View onCreateView(ViewGroup paramViewGroup)
  {
    super.onCreateView(paramViewGroup);
    View localView = View.inflate(getContext(), 2130968666, null);
    seekBar = ((SeekBar)localView.findViewById(2131558699));
    seekBar.setMax(maxValue + 1);
    // The seek bar works in tenths of the stored value
    if (shouldPersist()) {
      // A persisted "1.5" gives 15. When nothing is persisted, the defaultValue string is parsed
      // instead.
      currentValue = ((int)(Float.parseFloat(getPersistedString(defaultValue)) * 10.0F));
    }
    seekBar.setProgress(currentValue);
    seekBar.setKeyProgressIncrement(stepSize);
    seekBar.setOnSeekBarChangeListener(this);
    TextView localTextView = (TextView)localView.findViewById(2131558737);
    localTextView.setText(getTitle());
    valueText = ((TextView)localView.findViewById(2131558738));
    float f1 = seekBar.getProgress() / 10.0F;
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    localStringBuilder.append(f1);
    valueText.setText(localStringBuilder.toString());
    Button localButton = (Button)localView.findViewById(2131558531);
    ((Button)localView.findViewById(2131558568)).setOnClickListener(new FontSeekBarIncrementListener(this));
    localButton.setOnClickListener(new FontSeekBarDecrementListener(this));
    return localView;
  }
  
  @Override
  public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    float f0 = paramInt;
    try
    {
      // Snaps to the nearest multiple of stepSize. With step 5, progress 17 gives round(3.4)*5 =
      // 15, which is shown as "  1.5" and stored as "1.5". Results outside the range are pinned to
      // minValue or maxValue.
      int k = Math.round(f0 / stepSize) * stepSize;
      if (k < minValue) {
        k = minValue;
      } else if (k > maxValue) {
        k = maxValue;
      }
      // If the listener rejects the value, currentValue, the label and the stored string all stay
      // as they were.
      if (!callChangeListener(Integer.valueOf(k))) {
        return;
      }
      currentValue = k;
      float f1 = k / 10.0F;
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("  ");
      localStringBuilder.append(String.valueOf(f1));
      valueText.setText(localStringBuilder.toString());
      persistValue(f1);
      notifyChanged();
    }
    catch (Exception localException) {}
  }
  
  @Override
  protected void onSetInitialValue(boolean paramBoolean, Object paramObject)
  {
    super.onSetInitialValue(paramBoolean, paramObject);
    try
    {
      // The persisted string is parsed before restore mode is checked, so an unparsable one throws
      // and leaves currentValue unchanged, even when a default object is supplied.
      int k = (int)(Float.parseFloat(getPersistedString(defaultValue)) * 10.0F);
      if (paramBoolean)
      {
        if (shouldPersist()) {
          currentValue = k;
        } else {
          currentValue = 0;
        }
        return;
      }
      // When not restoring, the default object from XML is read as a decimal string and scaled to
      // tenths in the same way.
      currentValue = ((int)(Float.parseFloat((String)paramObject) * 10.0F));
    }
    catch (Exception localException) {}
  }
  
  @Override
  public void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
