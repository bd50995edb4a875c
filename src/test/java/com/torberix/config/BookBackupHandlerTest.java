/*
 * Sets up a small app folder with two book folders and a settings file, runs a backup through
 * BookBackupHandler and opens the resulting archive to check what went in and what was left out.
 * The site list decides which folders count: only the folder of the site marked in use is expected
 * in the archive, and within it only book.xml once the history option is off. The test ends by
 * checking the dialog that reports the archive path.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;

import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.vipimage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BookBackupHandlerTest {

	private static SiteInfo site(String name, boolean inuse) {
		SiteInfo info = new SiteInfo();
		info.setName(name);
		info.setInuse(inuse);
		return info;
	}

	/** The backup archives the settings and the book files of the books in use, then offers to share the archive. */
	@Test
	public void backupZipsSettingsAndBooksInUse() throws Exception {
		TestApp.start();
		File dir = TestApp.appDir();
		// The handler works under AppSettings.appPath, so pointing that at the test folder keeps
		// both the books it reads and the archive it writes inside the test folder.
		AppSettings.appPath = dir.getPath();
		// The archive is looked for in this cache folder below.
		new File(dir, "cache").mkdirs();
		TestApp.write(new File(dir, "used/book.xml"), "<book/>", "UTF-8");
		TestApp.write(new File(dir, "used/book.img"), "img", "UTF-8");
		TestApp.write(new File(dir, "used/notes.txt"), "x", "UTF-8");
		TestApp.write(new File(dir, "unused/book.xml"), "<book/>", "UTF-8");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit()
				.putString("fontpath", "/f.ttf").putBoolean("isshowad", true).commit();

		ArrayList sites = new ArrayList();
		sites.add(site("used", true));
		sites.add(site("unused", false));
		BookBackupHandler handler = new BookBackupHandler(activity, sites);
		handler.showBackupDialog();
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) options.findViewById(R.id.includehis)).setChecked(false);

		// runBackup is called directly after the options dialog was shown and its checkbox
		// changed; idling the looper lets the finished backup post its result dialog.
		handler.runBackup();
		shadowOf(Looper.getMainLooper()).idle();

		File[] archives = new File(dir, "cache").listFiles((d, n) -> n.endsWith(".aaback"));
		// Exactly one .aaback file must exist, so archives[0] is the one just written.
		assertEquals(1, archives.length);
		Set<String> names = new HashSet<>();
		ZipFile zip = new ZipFile(archives[0]);
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		String config = new String(readAll(zip, AppSettings.backupConfigFile), "UTF-8");
		zip.close();
		assertTrue(names.toString(), names.contains("used/book.xml"));
		assertFalse("the cover is left out unless asked for", names.contains("used/book.img"));
		assertFalse(names.contains("used/notes.txt"));
		assertFalse(names.contains("unused/book.xml"));
		assertTrue(config.contains("fontpath"));
		assertFalse(config.contains("isshowad"));

		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(done).getMessage().toString().endsWith(archives[0].getPath()));
	}

	private static byte[] readAll(ZipFile zip, String name) throws Exception {
		java.io.InputStream in = zip.getInputStream(zip.getEntry(name));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which ends the loop; it could return 0 only for an
		// empty buffer, which this one never is.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
