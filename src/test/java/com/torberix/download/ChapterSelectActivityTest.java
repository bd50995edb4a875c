/*
 * Fills the application's shared chapter list with three ticked chapters, opens the chapter
 * selection screen over it, and checks the result the screen sets when it is left. Two rounds run.
 * The first leaves with the back key and nothing ticked. The second ticks every chapter through
 * the select-all box and presses save.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.readbook.ChapterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChapterSelectActivityTest {
	private static ActivityController<ChapterSelectActivity> open() {
		AppDataManager data = ((AareadApp) RuntimeEnvironment.getApplication()).getDataManager();
		// The data manager belongs to the application, so its list is cleared before each opening.
		data.chapterList.clear();
		for (int i = 0; i < 3; i++) {
			ChapterItem chapter = new ChapterItem();
			chapter.title = "第" + (i + 1) + "章";
			// The finished flag serves as the tick, so starting with it set lets the test see the
			// screen clear it.
			chapter.finished = true;
			data.chapterList.add(chapter);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterSelectActivity.class).putExtra("infomsg", "来源");
		return Robolectric.buildActivity(ChapterSelectActivity.class, intent).setup();
	}

	/** Earlier ticks are cleared on entry; ticking all and saving reports a selection, leaving with none ticked reports none. */
	@Test
	public void selectionIsReportedOnSave() {
		ChapterSelectActivity activity = open().get();
		assertFalse(((ChapterItem) activity.chapters.get(0)).finished);
		// Back with nothing ticked still sets RESULT_OK, but isselected comes back false; the
		// default of true makes the assert fail if the extra is missing.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isselected", true));

		activity = open().get();
		((CheckBox) activity.findViewById(R.id.selectall_cb)).setChecked(true);
		for (Object chapter : activity.chapters) {
			assertTrue(((ChapterItem) chapter).finished);
		}
		activity.findViewById(R.id.save_btn).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isselected", false));
	}
}
