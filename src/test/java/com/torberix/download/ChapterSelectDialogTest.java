/*
 * Builds a plain activity to host the selection dialog and shows three ticked chapters in it under
 * request id 4. It then taps one row and the confirm button, checking the tick, the counter on the
 * button and the confirmed state.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.R;
import com.torberix.readbook.ChapterItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterSelectDialogTest {
	/** Tapping a row ticks that chapter and counts it on the confirm button; confirming with a tick closes the dialog as confirmed. */
	@Test
	public void tappedChaptersAreConfirmed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList chapters = new ArrayList();
		for (int i = 0; i < 3; i++) {
			ChapterItem chapter = new ChapterItem();
			chapter.title = "第" + (i + 1) + "章";
			chapter.finished = true;
			chapters.add(chapter);
		}
		ChapterSelectDialog dialog = new ChapterSelectDialog(activity, R.style.roots_dialog_part);
		dialog.showChapters(4, "删除所选章节", "cache/temp", chapters);
		// Showing the dialog clears the ticks the chapters came in with.
		assertFalse(((ChapterItem) chapters.get(0)).finished);

		ListView list = (ListView) dialog.findViewById(R.id.chapterlist);
		// A real row view is built from the adapter, so the click has a view to pass along.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		assertTrue(((ChapterItem) chapters.get(1)).finished);
		Button confirm = (Button) dialog.findViewById(R.id.top_table_close);
		assertEquals("确认(1)", confirm.getText().toString());

		confirm.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(dialog.isConfirmed());
		// The id given to showChapters comes back unchanged, which tells the caller which request
		// was confirmed.
		assertEquals(4, dialog.getRequestId());
	}
}
