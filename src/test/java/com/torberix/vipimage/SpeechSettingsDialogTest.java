/*
 * Shows SpeechSettingsDialog with the rate bar moved to 20 and clicks a mode button. Mode three
 * sets pageTurnCount to 3, keeps the rate of 2.0 both in AppSettings and in the aareaderconfig
 * preference mSpeechRate, and closes the dialog. Mode two sets pageTurnCount to 2 but leaves the
 * rate at 1.0.
 */
package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;

import com.torberix.R;
import com.torberix.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The read-aloud settings: the speech mode button keeps the new rate and saves it; the other
 * modes leave the speech settings as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechSettingsDialogTest {
	private Activity activity;
	private SpeechSettingsDialog dialog;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		// These settings are static and carry over between tests, so both are reset before the
		// dialog reads them.
		AppSettings.speechRate = 1.0f;
		AppSettings.pageTurnCount = 0;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new SpeechSettingsDialog(activity, R.style.speech_dialog);
		// Shown first so the dialog's content exists when its views are looked up.
		dialog.show();
		// progress 20 is a rate of 2.0
		((SeekBar) dialog.findViewById(R.id.speech_rate_bar)).setProgress(20);
	}

	@Test
	public void speechModeKeepsAndSavesTheRate() {
		dialog.findViewById(R.id.speech_mode_three).performClick();

		assertEquals(2.0f, AppSettings.speechRate, 0.001f);
		assertEquals(3, AppSettings.pageTurnCount);
		// Reads the saved value back from the preferences file, so this proves the rate was
		// persisted and not only held in memory.
		assertEquals(2.0f, activity.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE)
				.getFloat("mSpeechRate", 0f), 0.001f);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void otherModeDropsTheRate() {
		dialog.findViewById(R.id.speech_mode_two).performClick();

		// The bar moved to 20, yet the rate stays at the 1.0 set in setUp.
		assertEquals(1.0f, AppSettings.speechRate, 0.001f);
		assertEquals(2, AppSettings.pageTurnCount);
	}
}
