/*
 * Runs the font and layout settings screen, backed by the "aareaderconfig" preferences file, with
 * a live text preview. Clicking the font path entry opens a font file browser, and its result is
 * written to "fontpath"; other keyed entries open sub-screens. While in the foreground the
 * activity listens for preference changes, updating summaries and rebuilding the preview from
 * AppSettings after each one. onResume rebuilds the preview as well, which picks up values changed
 * in the sub-screens.
 */
package com.torberix.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.cache.CostLayout;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.util.ChineseConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;

public class FontSettingActivity
  extends BasePreferenceActivity
  implements SharedPreferences.OnSharedPreferenceChangeListener
{
  private TextView titleView = null;
  private CommBookView bookView = null;
  private CostLayout costLayout = null;
  private Preference fontPathPreference = null;
  private ListPreference titleScalePreference = null;
  
  /**
   * A missing or empty path shows a fixed resource string rather than a blank summary.
   */
  private void updateFontPathSummary()
  {
    String str = fontPathPreference.getSharedPreferences().getString("fontpath", "");
    if ((str != null) && (str.length() > 0)) {
      fontPathPreference.setSummary(str);
    } else {
      fontPathPreference.setSummary(AareadApp.getResourceString(2131361845));
    }
  }
  
  /**
   * Request codes 3 and 2 used by the sub-screens are not handled in onActivityResult; their
   * changes reach the preview through the rebuild in onResume.
   */
  private void openReadConfig()
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this, ReadConfigActivity.class);
    Bundle localBundle = new Bundle();
    localIntent.putExtras(localBundle);
    startActivityForResult(localIntent, 3);
  }
  
  private void openNetButtonConfig()
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this, NetButtonConfigActivity.class);
    Bundle localBundle = new Bundle();
    localIntent.putExtras(localBundle);
    startActivityForResult(localIntent, 3);
  }
  
  private void openLocButtonConfig()
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this, LocButtonConfigActivity.class);
    Bundle localBundle = new Bundle();
    localIntent.putExtras(localBundle);
    startActivityForResult(localIntent, 3);
  }
  
  private void openBgConfig()
  {
    final Intent localIntent = new Intent();
    localIntent.setClass(this, BgConfigActivity.class);
    localIntent.putExtras(new Bundle());
    startActivityForResult(localIntent, 2);
  }
  
  /**
   * Reloads every setting into AppSettings before drawing, so the sample text uses the latest
   * values. The book view is looked up on first use and shares the cost layout found in onCreate.
   */
  private void refreshPreview()
  {
    AppSettings.loadAllPreferences(this);
    if (bookView == null) {
      bookView = ((CommBookView)findViewById(2131558596));
    }
    bookView.setCostLayout(costLayout);
    String str = getResources().getString(2131362612);
    // hzMode 1 converts the sample text to traditional characters and 2 converts it to simplified;
    // any other value keeps the resource text as it is.
    switch (AppSettings.hzMode)
    {
    case 1:
      str = ChineseConverter.toTraditional(str);
      break;
    case 2:
      str = ChineseConverter.toSimplified(str);
      break;
    default:
      break;
    }
    bookView.loadTextContent(str);
  }
  
  private void chooseFontFile()
  {
    Intent localIntent = new Intent();
    localIntent.setClass(this, FontExplorer.class);
    Bundle localBundle = new Bundle();
    String str = fontPathPreference.getSharedPreferences().getString("fontpath", "");
    int j;
    // The browser opens in the folder of the current font. In "/sdcard/fonts/a.ttf" the last slash
    // is at index 13, which gives "/sdcard/fonts/". An empty path, or one whose only slash is at
    // index 0, starts at AppSettings.sdcardRoot instead.
    if ((str != null) && (str.length() != 0) && ((j = str.lastIndexOf('/')) > 0)) {
      str = str.substring(0, j + 1);
    } else {
      str = AppSettings.sdcardRoot;
    }
    localBundle.putString("filepath", str);
    localIntent.putExtras(localBundle);
    startActivityForResult(localIntent, 0);
  }
  
  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Only request code 0 with RESULT_OK (-1) is handled, and an empty returned path keeps the old
    // setting. This runs before onResume, while the change listener is unregistered, so the
    // preview is rebuilt by onResume rather than by onSharedPreferenceChanged.
    if ((paramInt1 == 0) && (-1 == paramInt2))
    {
      Bundle localBundle = paramIntent.getExtras();
      if (localBundle != null)
      {
        String str = localBundle.getString("fontpath");
        if ((str != null) && (str.length() > 0))
        {
          SharedPreferences.Editor localEditor = fontPathPreference.getEditor();
          localEditor.putString("fontpath", str);
          localEditor.commit();
          fontPathPreference.setSummary(str);
        }
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    // The theme is applied before super.onCreate so that the views inflated afterwards pick it up.
    AppSettings.applyTheme(this);
    super.onCreate(paramBundle);
    setContentView(2130968622);
    ConfigActivityStyle.apply(this, getWindow());
    ((Button)findViewById(2131558549)).setOnClickListener(new FontSettingCloseListener(this));
    titleView = ((TextView)findViewById(2131558460));
    titleView.setText(AareadApp.getResourceString(2131361843));
    costLayout = ((CostLayout)findViewById(2131558595));
    costLayout.setBackgroundDrawable(null);
    costLayout.setWillNotDraw(false);
    // Mode 0 is Context.MODE_PRIVATE. The name chooses the preferences file that every preference
    // on this screen reads and writes.
    getPreferenceManager().setSharedPreferencesName("aareaderconfig");
    getPreferenceManager().setSharedPreferencesMode(0);
    addPreferencesFromResource(2131099654);
    applyPreferenceLayout(getPreferenceScreen());
    fontPathPreference = findPreference("fontpath");
    titleScalePreference = ((ListPreference)findPreference("titleScale"));
    // getEntry is null when the stored value matches none of the list values, which makes toString
    // throw. The catch then shows the raw AppSettings.titleScale instead.
    try
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(AareadApp.getResourceString(2131361844));
      localStringBuilder.append(titleScalePreference.getEntry().toString());
      titleScalePreference.setSummary(localStringBuilder.toString());
      return;
    }
    catch (Exception localException)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(AareadApp.getResourceString(2131361844));
      localStringBuilder.append(AppSettings.titleScale);
      titleScalePreference.setSummary(localStringBuilder.toString());
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The preview view is recycled and the reference dropped; refreshPreview would look it up
    // again if it were needed.
    if (bookView != null)
    {
      bookView.setVisibility(View.GONE);
      bookView.doRecycle();
      bookView = null;
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // Paired with the registration in onResume, so preference changes are only handled while the
    // screen is in the foreground.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }
  
  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen paramPreferenceScreen, Preference paramPreference)
  {
    String key = paramPreference.getKey();
    // Opens the sub-screen that matches the key. super still runs for every click, so the
    // framework's own click handling is kept.
    if (key != null) {
      if (key.equals("fontpath")) {
        chooseFontFile();
      } else if (key.equals("configback")) {
        openBgConfig();
      } else if (key.equals("configread")) {
        openReadConfig();
      } else if (key.equals("confignetmenu")) {
        openNetButtonConfig();
      } else if (key.equals("configlocalmenu")) {
        openLocButtonConfig();
      }
    }
    return super.onPreferenceTreeClick(paramPreferenceScreen, paramPreference);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    updateFontPathSummary();
    refreshPreview();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);
  }
  
  @Override
  public void onSharedPreferenceChanged(SharedPreferences paramSharedPreferences, String paramString)
  {
    // Only the font source key and the title scale key need summary updates. Every change,
    // whatever its key, ends with a full preview rebuild.
    if (paramString.equals("useSdcardFont")) {
      updateFontPathSummary();
    }
    paramString.equals("lineDis");
    paramString.equals("wordDis");
    paramString.equals("fontScale");
    if (paramString.equals("titleScale")) {
      try
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(AareadApp.getResourceString(2131361844));
        localStringBuilder.append(titleScalePreference.getEntry().toString());
        titleScalePreference.setSummary(localStringBuilder.toString());
      }
      catch (Exception localException)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(AareadApp.getResourceString(2131361844));
        localStringBuilder.append(AppSettings.titleScale);
        titleScalePreference.setSummary(localStringBuilder.toString());
      }
    }
    refreshPreview();
  }
}
