/*
 * Tests the web CHM reader opened with a bookSavePath extra that names a folder under the app
 * folder. With chmbook.json present, the reader extracts the pages, loads the main page from its
 * server on port 8088 and adds a history entry on pause. Without chmbook.json, it shows no page
 * but still closes. get fetches a URL over HTTP and returns the body as UTF-8 text.
 */
package com.torberix.chmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torberix.AareadApp;
import com.torberix.TestApp;
import com.torberix.his.BookHis;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Reading a CHM book in the web reader: the pages come from the local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ChmWebBookActivityTest {

	/**
	 * Fails unless the server answers 200; reads in 8 KB blocks until read stops returning bytes.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void opensTheMainPageFromTheLocalServerAndRemembersTheBook() throws Exception {
		AareadApp app = TestApp.start();
		File bookDir = new File(TestApp.appDir(), "手册");
		bookDir.mkdirs();
		Files.copy(new File(getClass().getResource("book.chm").getPath()).toPath(), new File(bookDir, "book.chm").toPath());
		// Only name and mainpage are given; the reader extracts the book into book/ itself, as the
		// file check below shows.
		TestApp.write(new File(bookDir, "chmbook.json"), "{\"name\":\"book.chm\",\"mainpage\":\"ch1.htm\"}", "UTF-8");

		ActivityController<ChmWebBookActivity> controller = Robolectric.buildActivity(ChmWebBookActivity.class,
				new Intent().putExtra("bookSavePath", "手册")).setup();
		ChmWebBookActivity activity = controller.get();
		String loaded = null;
		// Polls up to 100 times at 50 ms until the web view reports a loaded URL.
		for (int i = 0; i < 100 && loaded == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			loaded = ((ShadowWebView) shadowOf(activity.webView)).getLastLoadedUrl();
			if (loaded == null) {
				Thread.sleep(50);
			}
		}

		try {
			assertEquals("http://localhost:8088/ch1.htm", loaded);
			assertTrue(new File(bookDir, "book/ch1.htm").isFile());
			assertTrue(get(loaded.replace("localhost", "127.0.0.1")).contains("<title>第一章</title>"));
			// ch2 is fetched directly and its end checked, so a whole large page must pass through
			// the server.
			assertTrue(get("http://127.0.0.1:8088/ch2.htm").endsWith("第4999段。</p></body></html>"));

			// The history entry is read only after pause, since pausing is what writes it.
			controller.pause();
			BookHis his = (BookHis) app.getHistoryList().get(0);
			assertEquals("手册", his.title);
			assertEquals(3, his.funId);
		} finally {
			// Finishing then stopping must leave the server stopped, as checked after the finally
			// block.
			activity.finish();
			controller.stop();
		}
		assertTrue(!activity.localServer.isRunning());
	}

	/** A book whose chmbook.json is missing shows no page, and leaving it closes the reader without an error. */
	@Test
	public void aBookWithoutItsSettingsCanBeLeft() throws Exception {
		TestApp.start();
		new File(TestApp.appDir(), "手册").mkdirs();
		ActivityController<ChmWebBookActivity> controller = Robolectric.buildActivity(ChmWebBookActivity.class,
				new Intent().putExtra("bookSavePath", "手册")).setup();
		ChmWebBookActivity activity = controller.get();
		// Waits up to 100 polls of 50 ms for the progress dialog to close, which must happen even
		// without chmbook.json.
		for (int i = 0; i < 100 && activity.progressDialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(!activity.progressDialog.isShowing());
		activity.finish();
		// The full pause, stop and destroy sequence must run without throwing.
		controller.pause().stop().destroy();
	}
}
