/*
 * Drives the CHM reader through the home screen's history list. open prepares the book folder and
 * home screen on first use, taps the first history entry, builds the reader from the started
 * intent and polls until its web view has loaded a URL. follow loads a topic page and reports it
 * finished to the reader's page client. leave finishes and stops the reader, so its server on port
 * 10737 is down before the next open. The tests check the served main page against the extracted
 * file, the menu's zoom, bookmark and exit items, and that a reader left on a topic reopens there.
 */
package com.torberix.chmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Reading a CHM book opened from the history tab: its main page comes from the local server. */
@RunWith(RobolectricTestRunner.class)
public class ChmBookActivityTest {
	/**
	 * A topic page on the reader's local server; follow loads it to move the reader off the main
	 * page.
	 */
	private static final String TOPIC = "http://127.0.0.1:10737/ch1.htm";
	private File dir;
	private LoginMainActivity home;

	@Test
	public void aHistoryEntryOpensTheBooksMainPageFromTheLocalServer() throws Exception {
		ActivityController<ChmBookActivity> controller = open();
		try {
			String loaded = loaded(controller.get());
			// The main page is the mainpage named in chmbook.json.
			assertEquals("http://127.0.0.1:10737/index.htm", loaded);
			// The \A delimiter makes next() return the whole response as one token.
			String page = new Scanner(new URL(loaded).openStream(), "UTF-8").useDelimiter("\\A").next();
			// Compares the served page with the text that ChmUtils.extract wrote to
			// book/index.htm.
			assertEquals(new String(Files.readAllBytes(new File(dir, "book/index.htm").toPath()), "UTF-8"), page);
		} finally {
			leave(controller);
		}
	}

	@Test
	public void aCentreTapAndTheMenuKeyOpenTheMenuWhoseItemsAct() throws Exception {
		ActivityController<ChmBookActivity> controller = open();
		ChmBookActivity reader = controller.get();
		try {
			follow(reader, TOPIC);
			long t = SystemClock.uptimeMillis();
			// A down and an up at the web view's centre, 50 ms apart, make the tap that opens the
			// menu.
			float x = reader.webView.getWidth() / 2f, y = reader.webView.getHeight() / 2f;
			reader.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			reader.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			assertTrue(reader.popupWindow.isShowing());
			GridView grid = (GridView) reader.popupWindow.getContentView().findViewById(R.id.cavas_view);
			TestApp.clickLabel(grid, R.string.chm_menu_zoomin);
			assertEquals(330, reader.webView.getSettings().getTextZoom());
			TestApp.clickLabel(grid, R.string.chm_menu_bookmark);
			assertFalse(reader.popupWindow.isShowing());
			assertEquals("书签已保存", ShadowToast.getTextOfLatestToast());
			ArrayList marks = new ArrayList();
			// The bookmark is read back from the stored favourites, and its path is the topic
			// URL's path without host and port.
			BookFileUtil.loadBookFav(marks);
			assertEquals("/ch1.htm", ((BookHis) marks.get(0)).path);

			// The menu key goes straight to the web view's onKeyDown and reopens the same popup,
			// so grid still holds its items.
			reader.webView.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertTrue(reader.popupWindow.isShowing());
			TestApp.clickLabel(grid, R.string.chm_menu_exit);
			assertTrue(reader.isFinishing());
		} finally {
			leave(controller);
		}
	}

	@Test
	public void aBookLeftOnATopicPageReopensThere() throws Exception {
		ActivityController<ChmBookActivity> controller = open();
		follow(controller.get(), TOPIC);
		// Leaving stores the topic as the reading position that the second open reads back.
		leave(controller);
		controller = open();
		try {
			assertEquals(TOPIC, loaded(controller.get()));
		} finally {
			leave(controller);
		}
	}

	/**
	 * Opens the book from the history tab (the first time, with the book as the CHM import leaves
	 * it: the copy, its pages extracted beside it, and chmbook.json) and waits for its first page.
	 */
	private ActivityController<ChmBookActivity> open() throws Exception {
		// JUnit makes a new instance for each test, so home is null at each test's first open;
		// later opens in the same test reuse the home screen and book folder.
		if (home == null) {
			TestApp.start();
			dir = new File(TestApp.appDir(), "手册");
			dir.mkdirs();
			Files.copy(new File(getClass().getResource("book.chm").getPath()).toPath(), new File(dir, "book.chm").toPath());
			assertTrue(ChmUtils.extract(dir + "/book.chm", dir + "/book"));
			ChmUtils.listPages(dir + "/book.chm", dir + "/book", "book");
			ChmUtils.reset();
			// chmbook.json names the copy, its main page and the sitemap order; tunpage false is
			// passed as it stands.
			TestApp.write(new File(dir, "chmbook.json"), "{\"name\":\"book.chm\",\"tunpage\":false,\"mainpage\":\"index.htm\","
					+ "\"sitemap\":[\"ch1.htm\",\"ch2.htm\",\"index.htm\"]}", "UTF-8");
			// One history entry for the folder, so the first history item is this book.
			HomeScreens.writeHistory("手册", 0);
			home = HomeScreens.open().get();
		}
		shadowOf((AdapterView) home.findViewById(R.id.myhistory)).performItemClick(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ChmBookActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ChmBookActivity> controller = Robolectric.buildActivity(ChmBookActivity.class, intent).setup();
		// The page loads later; up to 100 polls of 50 ms wait for a loaded URL.
		for (int i = 0; i < 100 && loaded(controller.get()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return controller;
	}

	private static String loaded(ChmBookActivity reader) {
		return ((ShadowWebView) shadowOf(reader.webView)).getLastLoadedUrl();
	}

	/** A link followed: the page loads and its web view tells the reader's page client. */
	private static void follow(ChmBookActivity reader, String url) {
		reader.webView.loadUrl(url);
		// Robolectric's web view does not call its client on its own, so onPageFinished is invoked
		// by hand to let the reader record the page.
		shadowOf(reader.webView).getWebViewClient().onPageFinished(reader.webView, url);
	}

	/** Leaves the book, which stops its local server. */
	private static void leave(ActivityController<ChmBookActivity> controller) {
		controller.get().finish();
		controller.pause().stop();
	}
}
