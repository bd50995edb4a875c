/*
 * Tests that BookImportExplorer restores a .aaback backup: a ZIP whose folders become book folders
 * under AppSettings.appPath and whose config entry restores shared preferences. The explorer is
 * opened on a fresh backups folder, the archive's row is clicked and the confirmation accepted.
 * The main looper is then idled until the activity finishes.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.torberix.TestApp;
import com.torberix.config.FileItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookImportExplorerTest {

	@Test
	public void importsABackupArchiveWithItsBooksAndSettings() throws Exception {
		TestApp.start();
		// The nanoTime suffix gives each run its own empty folder beside the app directory.
		File backups = new File(TestApp.appDir().getParentFile(), "torberix-backups-" + System.nanoTime());
		backups.mkdirs();
		File archive = new File(backups, "2024.aaback");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
		// Both a directory entry and a file entry under it are written, so the import meets each
		// kind.
		zos.putNextEntry(new ZipEntry("mybook/"));
		zos.closeEntry();
		zos.putNextEntry(new ZipEntry("mybook/1.txt"));
		zos.write("第一章".getBytes("UTF-8"));
		zos.closeEntry();
		zos.putNextEntry(new ZipEntry(AppSettings.backupConfigFile));
		// Entries under data go to the aareaderconfig preferences and entries under bgconfig2 to
		// preferences of that name; types 0, 1 and 2 come back as a string, an int and a boolean
		// in the checks below.
		zos.write(("{\"data\":[{\"type\":0,\"key\":\"fontname\",\"value\":\"宋体\"},{\"type\":1,\"key\":\"fontsize\",\"value\":24}],"
				+ "\"bgconfig2\":[{\"type\":2,\"key\":\"useimage\",\"value\":true}]}").getBytes("UTF-8"));
		zos.closeEntry();
		zos.close();

		final BookImportExplorer explorer = Robolectric.buildActivity(BookImportExplorer.class,
				new Intent().putExtra("filepath", backups.getPath())).setup().get();
		int row = -1;
		// The list order is not assumed, so the row is found by name.
		for (int i = 0; i < explorer.getListAdapter().getCount(); i++) {
			if ("2024.aaback".equals(((FileItem) explorer.getListAdapter().getItem(i)).name))
				row = i;
		}
		shadowOf(explorer.getListView()).performItemClick(row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The import completes asynchronously, so the loop idles the main looper every 20 ms and
		// fails after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!explorer.isFinishing()) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertEquals("第一章", new String(java.nio.file.Files.readAllBytes(new File(AppSettings.appPath, "mybook/1.txt").toPath()), "UTF-8"));
		assertEquals("宋体", explorer.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getString("fontname", null));
		assertEquals(24, explorer.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getInt("fontsize", 0));
		assertTrue(explorer.getSharedPreferences("bgconfig2", Context.MODE_PRIVATE).getBoolean("useimage", false));
	}
}
