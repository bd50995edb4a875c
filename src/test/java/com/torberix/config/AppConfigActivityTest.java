/*
 * Drives the app settings screen under Robolectric and checks that each change is written to the
 * "aareaderconfig" preferences, copied into AppSettings' static fields and acted on by the screen
 * or the application. Each test builds a fresh AppConfigActivity and taps rows through the click
 * helper, which other test classes in this package import. It then reads back the stored
 * preference, the AppSettings field and the activity or application state.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** App settings: remote control, orientation and the app root folder land in "aareaderconfig" and AppSettings reads them. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigActivityTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// TestApp.start() returns the context whose preferences the screens write, so holding them
		// here lets each assertion read what was stored.
		prefs = TestApp.start().getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
	}

	/** Clicks the row of a preference screen that shows the preference with this key, as a tap on it does. */
	static void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter row is cast to Preference, so this only works on preference lists; the
			// first row whose key matches is the one clicked.
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				// Idling the main looper runs work the click posted, such as showing a dialog or
				// starting an activity, before the caller checks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A key that is not listed fails the test here instead of letting the click silently do
		// nothing.
		throw new AssertionError(key + " not on the screen");
	}

	@Test
	public void remoteControlAndOrientationAreStoredAndApplied() {
		AppConfigActivity screen = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
		// The current value is captured so the test holds whichever default the app starts with.
		boolean remote = AppSettings.acceptRemote;

		click(screen, "acceptRemoteControl");
		// The old value is passed as the fallback, so this passes only if the click actually wrote
		// the flipped value.
		assertEquals(!remote, prefs.getBoolean("acceptRemoteControl", remote));
		assertEquals(!remote, AppSettings.acceptRemote);

		((ListPreference) screen.findPreference("screendir")).setValue("2");
		// setValue stores the string without going through the list dialog; the next checks expect
		// "2" to reach AppSettings as 2 and the activity as a landscape request.
		assertEquals("2", prefs.getString("screendir", ""));
		assertEquals(2, AppSettings.screenDir);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

		// a changed remote control setting makes the app restart its start screen
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertTrue(((AareadApp) screen.getApplication()).forceNook);
	}

	/** The root dialog lists the current root and the app's external folder; confirming the other one makes it the app folder. */
	@Test
	public void chosenRootBecomesTheAppPath() {
		AppConfigActivity screen = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
		click(screen, "apppath");
		Dialog roots = ShadowDialog.getLatestDialog();
		assertTrue(roots instanceof RootSelectDialog);
		ListView list = (ListView) roots.findViewById(R.id.info_list);
		// Stays -1 when every listed root is the default one, which the assertion below reports;
		// with several non-default rows the last one is taken.
		int other = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (!((RootItem) list.getAdapter().getItem(i)).isDefault) {
				other = i;
			}
		}
		assertNotEquals(-1, other);
		String chosen = ((RootItem) list.getAdapter().getItem(other)).path;

		// Tapping a row opens a confirmation AlertDialog; its positive button applies the choice,
		// and the looper is idled so the follow-up work runs before the checks.
		shadowOf(list).performItemClick(other);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(roots.isShowing());
		assertEquals(chosen, prefs.getString("apppath", ""));
		// The chosen folder is expected to exist as a directory once confirmed.
		assertTrue(new File(chosen).isDirectory());
		assertEquals(chosen, screen.findPreference("apppath").getSummary());
		assertTrue(((AareadApp) screen.getApplication()).forceNook);
		assertTrue(screen.isFinishing());
	}
}
