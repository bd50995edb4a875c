/*
 * Drives the home screen and the settings screens it leads to, asserting at each tap which
 * activity was started and then building that activity from the started intent. home, settings,
 * click and open are public static so that other tests in this package reuse them to reach deeper
 * screens. The tests cover the settings tree, the exit path back to the home screen, orientation,
 * the tools screen with its points query, and changing a book's cover from the history list.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.BakupActivity;
import com.torberix.CleanActivity;
import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.MsgActivity;
import com.torberix.R;
import com.torberix.RemoveActivity;
import com.torberix.TestApp;
import com.torberix.download.ConfigSearchActivity;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.style.StyleManageActivity;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's settings button and history menu open the settings and tools screens and the image chooser. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

	public static LoginMainActivity home() throws Exception {
		// The app is started before the history is written, so the book is on the history list
		// when the home screen opens.
		TestApp.start();
		// The history entry gives the history grid a first row; the cover test expects the new
		// cover under a folder of this name.
		HomeScreens.writeHistory("三体", 0);
		return HomeScreens.open().get();
	}

	/** The settings screen as the home screen's settings button opens it. */
	public static SettingActivity settings(LoginMainActivity home) {
		home.findViewById(R.id.imgbtn_search_edit).performClick();
		// Building the settings screen from the started intent gives it the same intent a real
		// launch would carry.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
	}

	/** Clicks the row with this key or title, as a tap on it does. */
	public static void click(Activity screen, String row) {
		ListView list = ((PreferenceActivity) screen).getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference) adapter.getItem(i);
			// String.valueOf turns a missing title into "null", so rows without a title can only
			// match by key.
			if (row.equals(p.getKey()) || row.equals(String.valueOf(p.getTitle()))) {
				shadowOf(list).performItemClick(i);
				// Idling runs whatever the tap posted, such as a dialog or a started activity,
				// before the caller looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(row + " not on the screen");
	}

	/** Clicks the row with this key or title and opens the screen it starts. */
	public static Activity open(Activity screen, String row, Class<? extends Activity> expected) {
		click(screen, row);
		// getNextStartedActivity consumes each started intent, so successive opens on one screen
		// check successive starts.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void theSettingsButtonOpensEachSubScreenByKey() throws Exception {
		LoginMainActivity home = home();
		SettingActivity settings = settings(home);

		open(settings, "configapp", AppConfigActivity.class);
		open(settings, "configtool", ToolConfigActivity.class);
		open(settings, "stylepath", StyleManageActivity.class);
		open(settings, "configmsg", MsgActivity.class);
		Activity font = open(settings, "configfont", FontSettingActivity.class);
		open(font, "configread", ReadConfigActivity.class);
		// Nested opens check two levels at once: the inner call returns the sub-screen, and the
		// outer call taps a row in it.
		open(open(font, "configback", BgConfigActivity.class), "bgmode1", BgModeConfigActivity.class);
		open(open(font, "configlocalmenu", LocButtonConfigActivity.class), "configsortloc", SortLocButtonActivity.class);
		open(open(font, "confignetmenu", NetButtonConfigActivity.class), "configsort", SortNetButtonActivity.class);

		click(settings, "apppath");
		// The app folder row opens a dialog on this screen instead of starting an activity.
		assertTrue(ShadowDialog.getLatestDialog() instanceof RootSelectDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// "doexit" hands 888 back to the home screen, whose about dialog then closes the app
		click(settings, "doexit");
		assertTrue(settings.isFinishing());
		// The result is handed back by hand with the intent that started the settings screen, so
		// the home screen's result handling runs as it would after a real return.
		shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.about), shadowOf(about).getTitle());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	/** An orientation picked on the settings screen lands in "aareaderconfig", AppSettings reads it and the screen turns. */
	@Test
	public void anOrientationPickedInSettingsIsStoredAndApplied() throws Exception {
		SettingActivity settings = settings(home());
		click(settings, "screendir");
		// The third entry of the orientation dialog is the one expected to store "2", which
		// AppSettings reads as landscape.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("2", settings.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getString("screendir", ""));
		assertEquals(2, AppSettings.screenDir);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, settings.getRequestedOrientation());
	}

	/** The tools screen opens each tool by key; the points entry asks the offer wall, which has no points, so ads stay on. */
	@Test
	public void theToolsScreenOpensEachToolByKey() throws Exception {
		Activity tools = open(settings(home()), "configtool", ToolConfigActivity.class);
		open(tools, "configsearch", ConfigSearchActivity.class);
		open(tools, "checksite", ConfigRuleActivity.class);
		open(tools, "backbook", BakupActivity.class);
		open(tools, "spacefree", CleanActivity.class);
		open(tools, "bookremove", RemoveActivity.class);
		open(tools, "basecontrol", BaseControlActivity.class);

		// the points query goes to the offer wall only with a network
		HomeScreens.network(true);
		click(tools, "payinfo");
		HomeScreens.network(false);
		// The message is read through the platform's android.R.id.message view of the latest
		// dialog.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains(tools.getString(R.string.show_ad)));
		// The false fallback means this passes only if true was actually stored.
		assertTrue(tools.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getBoolean("isshowad", false));
	}

	@Test
	public void theHistoryMenuChangesABooksCoverThroughTheImageChooser() throws Exception {
		LoginMainActivity home = home();
		File image = new File(Environment.getExternalStorageDirectory(), "cover.png");
		// The picture is written to the emulated external storage, where the image chooser is
		// expected to list it.
		TestApp.write(image, "png", "UTF-8");
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and position,
		// so this finds the history page at position 0.
		Fragment history = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		AdapterView grid = (AdapterView) history.getView().findViewById(R.id.myhistory);
		// The long click is fired by hand on row 0, so the history page knows which book the
		// context menu is for.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		// A fake menu item with id 4 is passed straight to the fragment's handler, which is
		// expected to start the image chooser.
		history.onContextItemSelected(new RoboMenuItem(4));
		Intent next = shadowOf(home).getNextStartedActivity();

		ImageExplorer explorer = Robolectric.buildActivity(ImageExplorer.class, next).setup().get();
		ListAdapter rows = explorer.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if ("cover.png".equals(((FileItem) rows.getItem(i)).name)) {
				// There is no break, so every row named cover.png would be clicked; the folder
				// holds only one.
				shadowOf(explorer.getListView()).performItemClick(i);
			}
		}
		assertTrue(explorer.isFinishing());
		// The chooser's result is passed back by hand to the home screen, which is expected to
		// copy the picture to the book's cover file.
		shadowOf(home).receiveResult(next, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		File cover = new File(TestApp.appDir(), "三体/book.img");
		// The cover file must hold the picture's bytes unchanged.
		assertEquals("png", new String(Files.readAllBytes(cover.toPath()), "UTF-8"));
	}
}
