/*
 * Opens the chapter jump screen with a largest position of 12 and checks that the field starts at
 * that number. It then presses the go button twice: first with a number above the limit, which
 * must leave the screen open, then with a valid one, which must finish the screen with that number
 * as its result.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.torberix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChapterGotoActivityTest {
	/** The field starts at the last chapter; a number past it is refused, one inside is handed back. */
	@Test
	public void typedChapterIsReturned() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterGotoActivity.class).putExtra("maxposition", 12);
		ChapterGotoActivity activity = Robolectric.buildActivity(ChapterGotoActivity.class, intent).setup().get();
		EditText field = (EditText) activity.findViewById(R.id.chapterpositionText);
		assertEquals("12", field.getText().toString());

		field.setText("13");
		activity.findViewById(R.id.gotobutton).performClick();
		// 13 is one past the maxposition extra, so the click is refused and the activity keeps
		// running.
		assertFalse(activity.isFinishing());

		field.setText("5");
		activity.findViewById(R.id.gotobutton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
	}
}
