/*
 * Drives the settings screens as a user would, to test backup and restore from end to end. Helper
 * methods open screens by clicking preferences and following the intent that was recorded. They
 * also pump the main looper while background work runs, and find list rows or alert messages. The
 * local test checks that only the selected book folder goes into the .aaback zip in the cache
 * folder, and that importing that file rebuilds the folder. The online test goes through sign-in,
 * registration, upload and restore against a BackupServer that runs from a temporary folder.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import backupserver.BackupServer;

import com.torberix.config.FileItem;
import com.torberix.config.SettingActivity;
import com.torberix.config.ToolConfigActivity;
import com.torberix.lbook.BookImportExplorer;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the settings, a local backup archives the chosen book folders, and the tools' import puts them
 * back; online, the backup goes to the stand-in backup server and is restored from it.
 */
@RunWith(RobolectricTestRunner.class)
public class BakupActivityTest {

	/** Clicks a preference of a settings screen and opens the screen it starts. */
	static <T extends Activity> T openFrom(PreferenceActivity screen, String key, Class<T> next) {
		// Calling onPreferenceTreeClick directly runs the preference's own click handling, as a
		// real tap would.
		screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// Fails at once if the key opens a different screen from the one expected.
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	static SettingActivity openSettings() throws Exception {
		// Settings are reached through the home screen's imgbtn_search_edit button, the same path
		// the app uses.
		LoginMainActivity home = HomeScreens.open().get();
		home.findViewById(R.id.imgbtn_search_edit).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Tries up to 200 times with a 20 ms sleep, about 4 seconds in all. The looper is idled
		// between tries so that callbacks posted by background threads can run. The last call is
		// asserted, so a timeout fails while the condition is still false.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void backupHoldsTheChosenBookAndImportRestoresIt() throws Exception {
		TestApp.start();
		final File dir = TestApp.appDir();
		TestApp.write(new File(dir, "alpha/book.xml"), "<book>alpha</book>", "UTF-8");
		TestApp.write(new File(dir, "beta/book.xml"), "<book>beta</book>", "UTF-8");
		SettingActivity settings = openSettings();

		BakupActivity backup = openFrom(settings, "backbook", BakupActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ListView sites = (ListView) backup.findViewById(R.id.chapterlist);
		// Two book folders give two rows.
		assertEquals(2, sites.getAdapter().getCount());
		// Selects row 0, alpha. The archive assertions below rely on that row being alpha.
		shadowOf(sites).performItemClick(0);
		backup.findViewById(R.id.top_table_close).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File cache = new File(dir, "cache");
		// Exactly one archive must appear in the cache folder.
		waitFor(() -> cache.list((d, n) -> n.endsWith(".aaback")).length == 1);
		File archive = cache.listFiles((d, n) -> n.endsWith(".aaback"))[0];
		// The archive is written in the background; it reads as a zip once it is whole.
		waitFor(() -> {
			try {
				new ZipFile(archive).close();
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		List<String> names = new ArrayList<>();
		ZipFile zip = new ZipFile(archive);
		zip.stream().forEach(e -> names.add(e.getName()));
		zip.close();
		assertTrue(names.toString(), names.contains("alpha/book.xml"));
		// beta was not selected, so its file must not be in the archive.
		assertFalse(names.toString(), names.contains("beta/book.xml"));

		// The file and then the folder are removed, so the import has to create both again.
		new File(dir, "alpha/book.xml").delete();
		new File(dir, "alpha").delete();
		BookImportExplorer explorer = openFrom(openFrom(settings, "configtool", ToolConfigActivity.class), "loadbook", BookImportExplorer.class);
		// The explorer has to enter the cache folder first before the archive row is listed.
		clickRow(explorer, "cache");
		clickRow(explorer, archive.getName());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the file has been restored and the explorer is also closing.
		waitFor(() -> new File(dir, "alpha/book.xml").exists() && explorer.isFinishing());
		assertEquals(Collections.singletonList("<book>alpha</book>"), java.nio.file.Files.readAllLines(new File(dir, "alpha/book.xml").toPath()));
	}

	/**
	 * Signs up on the stand-in backup server under a Chinese name (a user name under 4 characters is refused first), backs
	 * up, which uploads the new archive, then restores it from the server into an emptied book folder:
	 * the home tabs list the book again.
	 */
	@Test
	public void onlineBackupUploadsTheArchiveAndRestoresItFromTheServer() throws Exception {
		AareadApp app = TestApp.start();
		final File dir = TestApp.appDir();
		HomeScreens.writeHistory("三体", 3);
		TestApp.write(new File(dir, "三体/book.xml"), "<book>三体</book>", "UTF-8");
		File serverDir = java.nio.file.Files.createTempDirectory("backupserver").toFile();
		BackupServer server = new BackupServer(serverDir, 0);
		try {
			SettingActivity settings = openSettings();
			// The server address is stored under backupserver in aareaderconfig before the backup
			// screen is opened.
			app.getSharedPreferences("aareaderconfig", 0).edit().putString("backupserver", server.url()).commit();
			final BakupActivity backup = openFrom(settings, "backbook", BakupActivity.class);
			shadowOf(Looper.getMainLooper()).idle();

			backup.findViewById(R.id.backup_login_btn).performClick();
			// abc has three characters, so the login is refused. The refusal is shown both as a
			// toast and in the dialog's message line.
			backup.usernameInput.setText("abc");
			backup.passwordInput.setText("secret");
			backup.loginDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			String tooShort = app.getString(R.string.msg_username_len);
			assertEquals(tooShort, ShadowToast.getTextOfLatestToast());
			assertEquals(tooShort, backup.loginMessage.getText().toString());
			// The refused login must not create anything in the server's folder.
			assertFalse(new File(serverDir, "users.properties").exists());

			backup.loginDialog.findViewById(R.id.backup_register_link).performClick();
			backup.regUsernameInput.setText("三体读者");
			backup.regPasswordInput.setText("secret");
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// chmPathA is set once registration succeeds. The finally block clears it, so later
			// tests do not find it set.
			waitFor(() -> AppSettings.chmPathA != null);

			shadowOf((ListView) backup.findViewById(R.id.chapterlist)).performItemClick(0);
			backup.findViewById(R.id.top_table_close).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The upload counts as finished when the success alert is showing.
			waitFor(() -> alertSays(app.getString(R.string.backup_upload_succeed)));
			// The server's folder named after the new user must hold exactly one uploaded file.
			String[] uploaded = new File(serverDir, "三体读者").list();
			assertEquals(1, uploaded.length);

			// The books are lost: the folder is emptied and the app reads its history anew.
			for (File f : new File[] {new File(dir, "三体/book.xml"), new File(dir, "三体"), new File(dir, "bookhis.xml"), new File(dir, "cache/" + uploaded[0])}) {
				assertTrue(f.getPath(), f.delete());
			}
			// Reloads the history now that bookhis.xml is gone.
			app.resetHistory();
			backup.findViewById(R.id.backup_restore_btn).performClick();
			// The confirm dialog is used only after its restore-info view exists, which shows that
			// the server's answer has arrived.
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.backup_restore_info) != null);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> alertSays(app.getString(R.string.backup_restore_succeed)));
			assertEquals(Collections.singletonList("<book>三体</book>"), java.nio.file.Files.readAllLines(new File(dir, "三体/book.xml").toPath()));

			// Opening the home screen again must list the book in both the history tab and the
			// book list tab, which shows that the history came back too.
			HomeScreens.open();
			assertTrue(HomeScreenTest.texts(LoginMainActivity.bookHisFragment).contains("三体"));
			assertTrue(HomeScreenTest.texts(LoginMainActivity.booklistFragment).contains("三体"));
		} finally {
			// Static state and the server are cleaned up even when a step fails.
			AppSettings.chmPathA = null;
			server.stop();
		}
	}

	private static boolean alertSays(String text) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the message CharSequence into a string that can be compared, and a
		// missing message into "null".
		return alert != null && alert.isShowing() && text.equals(String.valueOf(shadowOf(alert).getMessage()));
	}

	private static void clickRow(BookImportExplorer explorer, String name) {
		// Finds the row by file name instead of position, and fails loudly if the name is not
		// listed.
		for (int i = 0; i < explorer.getListAdapter().getCount(); i++) {
			if (name.equals(((FileItem) explorer.getListAdapter().getItem(i)).name)) {
				shadowOf(explorer.getListView()).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}
}
