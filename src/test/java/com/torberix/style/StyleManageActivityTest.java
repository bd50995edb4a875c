/*
 * Robolectric tests for StyleManageActivity, which lists the built-in styles under the "style"
 * asset folder and then the extracted ones under appPath/cache/extendstyle. setUp creates one
 * extracted style, night, so the list holds builtIns + 1 entries with night last. Selecting a
 * style saves it as the reading style and closes the screen; removing the selected extracted style
 * moves the selection to the first entry.
 */
package com.torberix.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StyleManageActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Number of built-in styles, counted from the app's assets, so the tests don't depend on how
	 * many ship.
	 */
	private int builtIns;

	@Before
	public void setUp() throws Exception {
		AppSettings.appPath = tmp.newFolder("aaRead").getPath();
		// The reading style in use before each test unless a test changes it.
		AppSettings.styleName = "style/default";
		new File(AppSettings.appPath + "/cache/extendstyle/night").mkdirs();
		builtIns = RuntimeEnvironment.getApplication().getAssets().list("style").length;
	}

	private StyleManageActivity open() {
		return Robolectric.buildActivity(StyleManageActivity.class).setup().get();
	}

	private static StyleItem item(StyleManageActivity activity, int i) {
		return (StyleItem) activity.styles.get(i);
	}

	@Test
	public void listsBuiltInStylesThenExtractedOnesAndSelectingOneMakesItTheReadingStyle() {
		StyleManageActivity activity = open();
		assertTrue(builtIns > 0);
		assertEquals(builtIns + 1, activity.styles.size());
		assertTrue(item(activity, 0).builtin);
		StyleItem night = item(activity, builtIns);
		assertEquals("night", night.name);
		assertEquals("extendstyle/night", night.path);
		assertFalse(night.builtin);

		ListView list = (ListView) activity.findViewById(R.id.style_list);
		// The click stores the style path in AppSettings and under the "style" key of the
		// "aareaderconfig" preferences, then finishes the activity.
		shadowOf(list).performItemClick(builtIns);
		assertEquals("extendstyle/night", AppSettings.styleName);
		assertEquals("extendstyle/night", activity.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getString("style", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void removingTheSelectedExtractedStyleDeletesItAndFallsBackToTheFirst() {
		AppSettings.styleName = "extendstyle/night";
		StyleManageActivity activity = open();
		assertTrue(item(activity, builtIns).selected);

		ListView list = (ListView) activity.findViewById(R.id.style_list);
		// Builds the row for the night entry so its remove button can be clicked.
		View row = list.getAdapter().getView(builtIns, null, list);
		row.findViewById(R.id.search_quit).performClick();

		assertFalse(new File(AppSettings.appPath + "/cache/extendstyle/night").exists());
		assertEquals(builtIns, activity.styles.size());
		// The first entry, a built-in style, becomes the selected one and the reading style.
		assertTrue(item(activity, 0).selected);
		assertEquals(item(activity, 0).path, AppSettings.styleName);
	}
}
