/*
 * Builds the file choosers from an intent carrying a "filepath" extra and checks the names they
 * list and the result they set. setUp writes a font, a text file, an image and a subfolder into
 * one test folder. rows and click read the FileItem names from the list, so each explorer can be
 * checked for which of those it shows and what path it returns.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The font, image and root folder choosers hand the chosen path back to the screen that opened them. */
@RunWith(RobolectricTestRunner.class)
public class ExplorersTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		dir = new File(TestApp.appDir(), "pick");
		// Mixed-case names check that the explorers list files in lower case while returning the
		// real file name.
		TestApp.write(new File(dir, "Kai.TTF"), "font", "UTF-8");
		TestApp.write(new File(dir, "note.txt"), "text", "UTF-8");
		TestApp.write(new File(dir, "Cover.PNG"), "png", "UTF-8");
		new File(dir, "sub").mkdirs();
	}

	private static <T extends Activity> T open(Class<T> type, String path) {
		Intent intent = new Intent().putExtra("filepath", path);
		// setup runs the full create-to-resume cycle, so the list is filled before the test reads
		// it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Names the list shows, after the parent row. */
	private static String rows(ListActivity explorer) {
		ListAdapter adapter = explorer.getListView().getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each name is followed by a bar, so an empty list gives the empty string.
			names.append(((FileItem) adapter.getItem(i)).name).append('|');
		}
		return names.toString();
	}

	private static void click(ListActivity explorer, String name) {
		ListAdapter adapter = explorer.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((FileItem) adapter.getItem(i)).name)) {
				shadowOf(explorer.getListView()).performItemClick(i);
				return;
			}
		}
		// The failure message includes the listed names to show what was there instead.
		throw new AssertionError(name + " not listed in " + rows(explorer));
	}

	@Test
	public void fontExplorerReturnsTheChosenFont() {
		FontExplorer explorer = open(FontExplorer.class, dir.getPath());
		// Only the font and the subfolder follow the parent row; the text file and the image are
		// not listed.
		assertEquals("上一级|kai.ttf|sub|", rows(explorer));
		click(explorer, "kai.ttf");
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		assertEquals(new File(dir, "Kai.TTF").getPath(), shadowOf(explorer).getResultIntent().getStringExtra("fontpath"));
	}

	/** A font folder that no longer exists opens the list of storage roots instead. */
	@Test
	public void fontExplorerFallsBackToRootsForMissingFolder() {
		FontExplorer explorer = open(FontExplorer.class, new File(dir, "gone/").getPath());
		assertEquals("", ((TextView) explorer.findViewById(R.id.path_view)).getText().toString());
		assertFalse(rows(explorer).contains("上一级"));
		// The explorer stays open instead of finishing when its start folder is missing.
		assertFalse(explorer.isFinishing());
	}

	@Test
	public void imgExplorerReturnsTheChosenImage() {
		ImgExplorer explorer = open(ImgExplorer.class, dir.getPath());
		assertEquals("上一级|cover.png|sub|", rows(explorer));
		click(explorer, "cover.png");
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		assertEquals(new File(dir, "Cover.PNG").getPath(), shadowOf(explorer).getResultIntent().getStringExtra("imagepath"));
	}

	/** The root folder chooser offers the aaRead folder inside the browsed one and returns it once confirmed. */
	@Test
	public void rootExplorerReturnsTheAaReadFolder() {
		RootExplorer explorer = open(RootExplorer.class, dir.getPath());
		String chosen = dir.getPath() + "/aaRead";
		// The title shows the aaRead folder inside the browsed folder, not the browsed folder
		// itself.
		assertEquals(chosen, ((TextView) explorer.findViewById(R.id.local_filepath_title)).getText().toString());
		click(explorer, "sub");
		// After entering sub and pressing the back-top button, the confirmed path is still
		// expected to be the aaRead folder of the starting folder.
		explorer.findViewById(R.id.local_back_top).performClick();
		explorer.findViewById(R.id.local_nav_right_btn1).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// No result is set while the confirmation dialog is open; only its positive button sets
		// one.
		assertNull(shadowOf(explorer).getResultIntent());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(chosen, shadowOf(explorer).getResultIntent().getStringExtra("rootpath"));
		assertTrue(((AareadApp) explorer.getApplication()).forceNook);
	}
}
