/*
 * Drives the launcher activity through the first-run agreement dialog under Robolectric. The
 * accepting test seeds a book folder and a bookhis.xml entry, then opens the privacy link and
 * checks that it loads the bundled asset page in a WebView dialog. After accepting, it polls until
 * the home screen is started and checks that set-up loaded the seeded history and cleared
 * "firstrun". The declining test checks that the launcher finishes, keeps "firstrun" and starts
 * nothing. Two recursive searches dig the agreement's styled text and the privacy page's WebView
 * out of the dialogs' view trees.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.torberix.his.BookHis;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: the first-run agreement, then the app's set-up and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Depth-first search: a TextView given directly is returned as is, but below a group only a
	 * TextView whose text is Spanned counts. Returns null when none is found.
	 */
	private static TextView findText(android.view.View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView t = findText(group.getChildAt(i));
				// Only a Spanned text can carry the ClickableSpan links the test needs, so plain
				// labels met first are passed over.
				if (t != null && t.getText() instanceof Spanned) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search returning the first WebView in child order, or null.
	 */
	private static WebView findWeb(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView w = findWeb(group.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void acceptingTheAgreementSetsUpTheAppAndOpensTheHomeScreen() throws Exception {
		AareadApp app = TestApp.start();
		new File(TestApp.appDir(), "三体").mkdirs();
		TestApp.write(new File(TestApp.appDir(), "bookhis.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ "<book>\r\n<funid>1</funid>\r\n<title>三体</title>\r\n<chapter>第一章</chapter>\r\n<index>0</index>\r\n"
				+ "<path>p</path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-01 10:00</date>\r\n</book>\r\n</bookhis>\r\n", "UTF-8");
		// Without these grants Robolectric reports the storage permissions as denied.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		// the privacy link shows the asset page
		Spanned text = (Spanned) findText(agreement.getWindow().getDecorView()).getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The agreement text must hold exactly two links; the second, index 1, is taken as the
		// privacy link and clicked with a null view.
		assertEquals(2, links.length);
		links[1].onClick(null);
		AlertDialog page = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("file:///android_asset/privacy.html", shadowOf(findWeb(page.getWindow().getDecorView())).getLastLoadedUrl());
		assertNotNull(activity.getAssets().open("privacy.html"));
		page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(page.isShowing());

		agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The home screen is not started at once, so the loop idles the main looper and sleeps 50
		// ms between up to 100 checks, about five seconds. If nothing is started, next stays null
		// and the assertion fails.
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull(next);
		assertEquals("com.torberix.LoginMainActivity", next.getComponent().getClassName());
		assertTrue(app.appInitialized);
		assertEquals("三体", ((BookHis) app.getHistoryList().get(0)).title);
		// The default passed is true, so reading false proves the flag was written as false.
		assertFalse(app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getBoolean("firstrun", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void decliningClosesTheAppAndAsksAgainNextTime() throws Exception {
		AareadApp app = TestApp.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		assertTrue(activity.isFinishing());
		// Here the default is false, so reading true proves "firstrun" is still stored as true
		// after declining.
		assertTrue(app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getBoolean("firstrun", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
