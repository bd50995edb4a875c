/*
 * Robolectric tests for StyleExplorer, opened on the folder given in the "filepath" extra. It
 * lists that folder's subfolders and zip files, and a click on a zip unpacks it into
 * appPath/cache/extendstyle, named after the zip, in the background before the explorer closes. If
 * a style of that name is already installed, a click first asks for another name. Each test gets a
 * fresh temp app folder and downloads folder. updateOnStart starts out false so that an install
 * setting it is visible.
 */
package com.torberix.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.config.FileItem;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StyleExplorerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File downloads;

	@Before
	public void setUp() throws Exception {
		AppSettings.appPath = tmp.newFolder("aaRead").getPath();
		AppSettings.updateOnStart = false;
		// Tests put their zips and folders here and open the explorer on this folder.
		downloads = tmp.newFolder("downloads");
	}

	/**
	 * Writes a zip with one entry holding the given text.
	 */
	private static void writeZip(File f, String entry, String text) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		zos.putNextEntry(new ZipEntry(entry));
		zos.write(text.getBytes("UTF-8"));
		zos.closeEntry();
		zos.close();
	}

	private StyleExplorer open(File dir) {
		Intent intent = new Intent().putExtra("filepath", dir.getPath());
		return Robolectric.buildActivity(StyleExplorer.class, intent).setup().get();
	}

	private static String rowName(StyleExplorer explorer, int i) {
		// Rows are FileItem objects. Row 0 is never checked by name; the files under test start at
		// index 1.
		return ((FileItem) explorer.getListView().getAdapter().getItem(i)).name;
	}

	private static void clickRow(StyleExplorer explorer, String name) {
		ListView list = explorer.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(rowName(explorer, i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Runs the main looper until the explorer has closed after the background install. */
	private static void waitUntilClosed(StyleExplorer explorer) throws Exception {
		// Up to 500 tries of 10 ms, about five seconds, before the assertion fails.
		for (int i = 0; i < 500 && !explorer.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void listsFoldersAndZipsAndInstallsTheChosenZip() throws Exception {
		new File(downloads, "themes").mkdir();
		new File(downloads, "readme.txt").createNewFile();
		new File(downloads, ".hidden.zip").createNewFile();
		writeZip(new File(downloads, "Dark.ZIP"), "content.json", "{\"name\":\"dark\"}");

		StyleExplorer explorer = open(downloads);
		assertEquals(downloads.getPath(), ((TextView) explorer.findViewById(R.id.path_txt)).getText().toString());
		// Three rows: row 0 plus dark.zip and themes. readme.txt and the dot-named .hidden.zip are
		// not listed.
		assertEquals(3, explorer.getListView().getAdapter().getCount());
		// The row shows "Dark.ZIP" in lower case, yet the style folder keeps the case of the file
		// name, "Dark".
		assertEquals("dark.zip", rowName(explorer, 1));
		assertEquals("themes", rowName(explorer, 2));

		clickRow(explorer, "dark.zip");
		waitUntilClosed(explorer);
		assertTrue(new File(AppSettings.appPath + "/cache/extendstyle/Dark/content.json").exists());
		assertTrue(AppSettings.updateOnStart);
	}

	@Test
	public void sortBySizeListsTheSmallerZipFirst() throws Exception {
		// a.zip holds more text than b.zip, so it is the larger file while it sorts first by name.
		writeZip(new File(downloads, "a.zip"), "content.json", "{\"name\":\"a style with a longer description\"}");
		writeZip(new File(downloads, "b.zip"), "c", "");
		StyleExplorer explorer = open(downloads);
		assertEquals("a.zip", rowName(explorer, 1));

		explorer.findViewById(R.id.btn_sort).performClick();
		// Item 1 of the sort dialog orders the rows by size, smallest first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("b.zip", rowName(explorer, 1));
		assertEquals("a.zip", rowName(explorer, 2));
	}

	@Test
	public void anInstalledStyleIsOnlyReplacedUnderANameInsideTheStyleFolder() throws Exception {
		writeZip(new File(downloads, "dark.zip"), "content.json", "{}");
		// A style named dark already exists, so the click asks for a new name, prefilled with
		// "dark".
		new File(AppSettings.appPath + "/cache/extendstyle/dark").mkdirs();
		StyleExplorer explorer = open(downloads);

		clickRow(explorer, "dark.zip");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals("dark", name.getText().toString());
		// A name that climbs out of the style folder installs nothing and leaves the explorer
		// open.
		name.setText("../../escaped");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(AppSettings.appPath + "/escaped").exists());
		assertFalse(explorer.isFinishing());

		clickRow(explorer, "dark.zip");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("dark2");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntilClosed(explorer);
		assertTrue(new File(AppSettings.appPath + "/cache/extendstyle/dark2/content.json").exists());
	}

	@Test
	public void aBrokenZipClosesTheExplorerWithoutAStyleFile() throws Exception {
		File zip = new File(downloads, "broken.zip");
		writeZip(zip, "content.json", "{\"name\":\"broken style with some text\"}");
		// Keeps only the first 40 bytes, which cuts into the entry data and drops the end of the
		// archive.
		byte[] all = Files.readAllBytes(zip.toPath());
		FileOutputStream out = new FileOutputStream(zip);
		out.write(all, 0, 40);
		out.close();

		StyleExplorer explorer = open(downloads);
		clickRow(explorer, "broken.zip");
		// The explorer still closes after the failed install.
		waitUntilClosed(explorer);
		assertFalse(new File(AppSettings.appPath + "/cache/extendstyle/broken/content.json").exists());
	}
}
