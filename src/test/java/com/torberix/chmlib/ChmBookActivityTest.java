package com.torberix.chmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Reading a CHM book opened from the history tab: its main page comes from the local server. */
@RunWith(RobolectricTestRunner.class)
public class ChmBookActivityTest {

	@Test
	public void aHistoryEntryOpensTheBooksMainPageFromTheLocalServer() throws Exception {
		TestApp.start();
		// As the CHM import leaves a book: the copy, its pages extracted beside it, and chmbook.json.
		File dir = new File(TestApp.appDir(), "手册");
		dir.mkdirs();
		Files.copy(new File(getClass().getResource("book.chm").getPath()).toPath(), new File(dir, "book.chm").toPath());
		assertTrue(ChmUtils.extract(dir + "/book.chm", dir + "/book"));
		ChmUtils.listPages(dir + "/book.chm", dir + "/book", "book");
		ChmUtils.reset();
		TestApp.write(new File(dir, "chmbook.json"), "{\"name\":\"book.chm\",\"tunpage\":false,\"mainpage\":\"index.htm\","
				+ "\"sitemap\":[\"ch1.htm\",\"ch2.htm\",\"index.htm\"]}", "UTF-8");
		HomeScreens.writeHistory("手册", 0);
		LoginMainActivity home = HomeScreens.open().get();

		shadowOf((AdapterView) home.findViewById(R.id.myhistory)).performItemClick(0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ChmBookActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ChmBookActivity> controller = Robolectric.buildActivity(ChmBookActivity.class, intent).setup();
		ChmBookActivity reader = controller.get();
		String loaded = null;
		for (int i = 0; i < 100 && loaded == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			loaded = ((ShadowWebView) shadowOf(reader.webView)).getLastLoadedUrl();
			Thread.sleep(loaded == null ? 50 : 0);
		}
		try {
			assertEquals("http://127.0.0.1:10737/index.htm", loaded);
			String page = new Scanner(new URL(loaded).openStream(), "UTF-8").useDelimiter("\\A").next();
			assertEquals(new String(Files.readAllBytes(new File(dir, "book/index.htm").toPath()), "UTF-8"), page);
		} finally {
			reader.finish();
			controller.pause().stop();
		}
	}
}
