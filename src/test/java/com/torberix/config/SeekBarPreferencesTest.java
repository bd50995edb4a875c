package com.torberix.config;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The font and reader seek bars of the settings screens, as font_config.xml declares them: the
 * stored value, its step and its range.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferencesTest {

	/**
	 * A bare screen that loads font_config.xml into the preferences file the app reads, so the
	 * preferences found by key are the declared ones.
	 */
	public static class Screen extends PreferenceActivity {
		@Override
		protected void onCreate(android.os.Bundle state) {
			super.onCreate(state);
			getPreferenceManager().setSharedPreferencesName("aareaderconfig");
			addPreferencesFromResource(R.xml.font_config);
		}
	}

	private static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
	}

	/** The font size bar works in tenths: progress snaps to the step, stays in range and is stored as "1.5". */
	@Test
	public void fontScaleIsStoredAsDecimalWithinRange() {
		Screen screen = Robolectric.buildActivity(Screen.class).create().get();
		prefs(screen).edit().putString("fontScale", "2.5").commit();
		FontSeekBarPreference pref = (FontSeekBarPreference) screen.findPreference("fontScale");
		// The bar exists only once the view is built, and it starts from the stored value: "2.5"
		// gives progress 25.
		pref.onCreateView(new FrameLayout(screen));
		assertEquals(25, pref.seekBar.getProgress());

		pref.seekBar.setProgress(15);
		assertEquals("1.5", prefs(screen).getString("fontScale", null));
		// One increment is one tenth: 1.5 becomes 1.6.
		new FontSeekBarIncrementListener(pref).onClick(null);
		assertEquals("1.6", prefs(screen).getString("fontScale", null));
		// Progress 2 would be 0.2.
		pref.seekBar.setProgress(2);
		assertEquals("below the minimum of 0.5", "0.5", prefs(screen).getString("fontScale", null));
	}

	/** Where the decimal mark is a comma the value is still stored with a point, and read back. */
	@Test
	public void fontScaleIsStoredWithAPointInACommaLocale() {
		java.util.Locale locale = java.util.Locale.getDefault();
		// A German locale writes decimals with a comma. The finally block restores the old default
		// so later tests keep their locale.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			Screen screen = Robolectric.buildActivity(Screen.class).create().get();
			FontSeekBarPreference pref = (FontSeekBarPreference) screen.findPreference("fontScale");
			pref.onCreateView(new FrameLayout(screen));
			pref.seekBar.setProgress(15);
			assertEquals("1.5", prefs(screen).getString("fontScale", null));
			// A second view reads the stored "1.5" back under the comma locale and gets progress
			// 15.
			pref.onCreateView(new FrameLayout(screen));
			assertEquals(15, pref.seekBar.getProgress());
		} finally {
			java.util.Locale.setDefault(locale);
		}
	}

	/** The reader bar shows the stored value minus its offset and stores progress plus the offset. */
	@Test
	public void readerSeekBarStoresProgressPlusOffset() {
		Screen screen = Robolectric.buildActivity(Screen.class).create().get();
		// The range is 10 to 40 in steps of 5, with a default of 20.
		ReaderSeekBarPreference pref = new ReaderSeekBarPreference(screen, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.seekMax, "40").addAttribute(R.attr.seekMin, "10")
				.addAttribute(R.attr.seekStep, "5").addAttribute(R.attr.seekDefault, "20").build());
		pref.setKey("dbval");
		screen.getPreferenceScreen().addPreference(pref);
		prefs(screen).edit().putInt("dbval", 35).commit();

		TextView value = (TextView) pref.onCreateView(new FrameLayout(screen)).findViewById(R.id.value);
		// A stored 35 minus the offset of 10 gives progress 25, and the maximum is 40 - 10 = 30.
		assertEquals(25, pref.seekBar.getProgress());
		assertEquals(30, pref.seekBar.getMax());
		assertEquals("35", value.getText().toString());

		// Progress 13 falls between two steps, so it is stored as a whole step plus the offset of
		// 10.
		pref.seekBar.setProgress(13);
		assertEquals("snapped to the step of 5", 25, prefs(screen).getInt("dbval", 0));
		// A decrement lowers the value by one step of 5: 25 becomes 20.
		new ReaderSeekBarDecrementListener(pref).onClick(null);
		assertEquals(20, prefs(screen).getInt("dbval", 0));
	}
}
