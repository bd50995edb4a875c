/*
 * Tests BookMover.showSaveDialog on a plain activity, using a book that setUp writes into
 * cache/temp. The neutral button saves and calls the callback, and the positive button only
 * finishes the activity. When the target folder exists, a rename dialog offers a new name. The
 * copy ends off the main thread, so the tests poll and run the main looper until the activity
 * finishes.
 */
package com.torberix.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.torberix.TestApp;
import com.torberix.download.BookFileUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A book read for a look lies in cache/temp; saving it copies that folder to the book's own
 * folder under the app path, or to another name when that folder exists.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMoverTest {
	private File dir;
	private Activity activity;
	private boolean saved;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		dir = TestApp.appDir();
		TestApp.write(new File(dir, "cache/temp/book.xml"), "<book/>", "UTF-8");
		TestApp.write(new File(dir, "cache/temp/0/1.txt"), "第一章", "UTF-8");
		// A bare Activity is enough, because the tests only look at its finishing state and at the
		// dialogs it shows.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AlertDialog showSaveDialog() {
		new BookMover(activity).showSaveDialog("三体", new BookMover.OnSaveCallback() {
			@Override
			public void onSaveChosen() {
				saved = true;
			}
		});
		// Only the latest dialog is returned, so the caller has to use it before any other dialog
		// is shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Lets the copy run in the background and its end reach the main thread. */
	private void waitForFinish() throws InterruptedException {
		// Polls at most 200 times at 20 ms each, about four seconds, and running the looper each
		// time lets the result posted back from the background work take effect.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void savingCopiesTheBookToItsFolder() throws Exception {
		// The neutral button is the one that saves.
		showSaveDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForFinish();

		assertTrue(saved);
		assertTrue(activity.isFinishing());
		assertEquals("第一章", BookFileUtil.readFileToString(new File(dir, "三体/0/1.txt").getPath()));
		assertTrue(new File(dir, "三体/book.xml").exists());
	}

	@Test
	public void anExistingFolderIsKeptAndTheBookGoesUnderTheNameChosen() throws Exception {
		TestApp.write(new File(dir, "三体/book.xml"), "<old/>", "UTF-8");
		showSaveDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The existing folder makes the save ask for a name; running the looper shows that dialog.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rename dialog's view is the EditText itself, and it is filled in with the name plus
		// _1.
		EditText name = (EditText) shadowOf(rename).getView();
		assertEquals("三体_1", name.getText().toString());
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish();

		// The old book.xml keeps its content, so the existing folder is not overwritten.
		assertEquals("<old/>", BookFileUtil.readFileToString(new File(dir, "三体/book.xml").getPath()));
		assertTrue(new File(dir, "三体_1/0/1.txt").exists());
	}

	@Test
	public void notSavingCopiesNothing() throws Exception {
		// The positive button here means not saving: the activity finishes, the callback is not
		// called, and no folder is created.
		showSaveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(saved);
		assertTrue(activity.isFinishing());
		assertFalse(new File(dir, "三体").exists());
	}
}
