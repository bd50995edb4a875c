package com.torberix.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;
import com.torberix.rule.ConfigRuleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search, chapter list, site choice and rule screens show a word on each of their buttons. */
@RunWith(RobolectricTestRunner.class)
public class ControlWordsTest {
	/**
	 * Walks the whole view tree. CheckBox is a Button subclass but is left out of the check. The
	 * resource entry name is the failure message, so a failure names the button.
	 */
	private static void assertWords(View v) {
		if (v instanceof Button && !(v instanceof CheckBox))
			assertTrue(v.getResources().getResourceEntryName(v.getId()), ((Button) v).getText().length() > 0);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				assertWords(((ViewGroup) v).getChildAt(i));
	}

	private static void assertWords(Activity screen) {
		assertWords(screen.getWindow().getDecorView());
	}

	@Test
	public void eachButtonOfTheSearchChapterSiteAndRuleScreensShowsAWord() throws Exception {
		AareadApp app = TestApp.start();
		app.ensureInitialized();
		// The chapter screen binds the update service, as it does in the app.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		// Registering the binder makes the chapter screen's bindService hand back this service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(new Intent(app, UpdateService.class)));
		assertWords(Robolectric.buildActivity(BookSearchActivity.class, new Intent().putExtra("searchName", "")).setup().get());
		assertWords(Robolectric.buildActivity(ChapterActivity.class, new Intent().putExtra("bookName", "三体").putExtra("bookSavePath", "三体")).setup().get());
		// The book has no chapters to load, so the static loading flag that later screens read stays set.
		ChapterActivity.loading = false;
		assertWords(Robolectric.buildActivity(ConfigSearchActivity.class).setup().get());
		ConfigRuleActivity rules = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
		// The two list radios are named with their counts once the rules are listed.
		RadioButton downloaded = (RadioButton) rules.findViewById(R.id.radio_downloaded);
		// Polls for up to 250 × 20 ms, about 5 s, running the main looper each time so the posted
		// counts reach the radio text.
		for (int i = 0; i < 250 && downloaded.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertWords(rules);
	}
}
