/*
 * Robolectric tests that walk the book store screens end to end. Every fixed api path gets canned
 * JSON or text from a local HttpServer, which the app reaches because setUp makes that same server
 * the app's proxy. setUp sets the proxy fields and then calls shutdownProxyClient; tearDown clears
 * useProxy and calls it again before stopping the server. Each activity is built from the Intent
 * the one before it started, and idleUntil polls the main looper while background loads finish.
 */
package com.torberix.shu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The store's fixed api addresses reach a local server set as the app's proxy: search, a book's
 * details, its download and reading online.
 */
@RunWith(RobolectricTestRunner.class)
public class ShuStoreTest {
	private HttpServer server;
	private String site;

	private void serve(String path, final String text) {
		// The length is the UTF-8 byte count, since the Chinese text takes several bytes per
		// character.
		server.createContext(path, exchange -> {
			byte[] body = text.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
	}

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
		serve("/tag", "{\"result\":{\"taglist\":[{\"name\":\"科幻\"}]}}");
		serve("/hotbook", "{\"result\":[{\"bookid\":\"7\",\"name\":\"球状闪电\"}]}");
		serve("/search", "{\"result\":[{\"bookid\":\"9\",\"name\":\"三体\",\"author\":\"刘慈欣\"}]}");
		// The download link names the store's own host. With the proxy set, that request still
		// reaches this server, and its /dl/9.txt context answers it.
		serve("/book", "{\"result\":{\"name\":\"三体\",\"author\":\"刘慈欣\",\"intro\":\"地球往事\",\"read_url\":\"" + site
				+ "/read/9\",\"links\":{\"txt\":[{\"format\":\"txt\",\"size\":\"1M\",\"url\":\"http://api.shupeng.com/dl/9.txt\"}]}}}");
		serve("/cmnt", "{\"result\":{\"cmntlist\":[]}}");
		StringBuilder text = new StringBuilder("第一章 科学边界\n");
		for (int i = 0; i < 200; i++)
			text.append("汪淼觉得，来找他的这四个人是一个奇怪的组合。\n");
		serve("/dl/9.txt", text.append("第二章 台球\n丁仪说。\n").toString());
		AppSettings.proxyHost = "127.0.0.1";
		AppSettings.proxyPort = server.getAddress().getPort();
		AppSettings.useProxy = true;
		// The proxy fields are set first and shutdownProxyClient is called after them; tearDown
		// makes the same call once useProxy is cleared.
		AppSettings.shutdownProxyClient();
	}

	@After
	public void tearDown() {
		AppSettings.useProxy = false;
		AppSettings.shutdownProxyClient();
		server.stop(0);
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 200 tries of 25 ms, about five seconds. There is no assert here, so a timeout
		// shows up in the caller's own checks.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BookDetailActivity openDetails(Intent intent) throws InterruptedException {
		final BookDetailActivity details = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
		// Ready once the book info has loaded and the progress dialog is no longer showing.
		idleUntil(() -> details.bookInfo != null && !details.progressDialog.isShowing());
		return details;
	}

	@Test
	public void aSearchLeadsToTheBookWhichDownloadsAndOpensInTheReader() throws Exception {
		final ShuSearchActivity search = Robolectric.buildActivity(ShuSearchActivity.class).setup().get();
		// The search screen loads the hot books and the tags on its own when it opens; each serves
		// one item.
		idleUntil(() -> search.bookItems.size() == 1 && search.tagItems.size() == 1);
		((EditText) search.findViewById(R.id.searchinput)).setText(" 三体 ");
		search.findViewById(R.id.searchbtn).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals("搜索——三体", next.getStringExtra("name"));

		final ShuBookListActivity list = Robolectric.buildActivity(ShuBookListActivity.class, next).setup().get();
		idleUntil(() -> list.books.size() == 1);
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		shadowOf(listView).performItemClick(0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals("9", next.getStringExtra("bookid"));

		final BookDetailActivity details = openDetails(next);
		assertEquals("刘慈欣", ((TextView) details.findViewById(R.id.book_author)).getText().toString());
		// The read button stays hidden until the book has been downloaded.
		assertEquals(View.INVISIBLE, details.readButton.getVisibility());
		details.findViewById(R.id.start_download).performClick();
		idleUntil(() -> details.readButton.getVisibility() == View.VISIBLE);
		// A download is stored under appPath/shu/books/ followed by the bookid, holding
		// content.txt and book.json.
		File root = new File(AppSettings.appPath + "/shu/books/9");
		assertTrue(new String(Files.readAllBytes(new File(root, "content.txt").toPath()), "UTF-8").startsWith("第一章"));
		assertTrue(new File(root, "book.json").exists());

		details.readButton.performClick();
		next = shadowOf(details).getNextStartedActivity();
		assertEquals(ShuReadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(root.getPath(), new File(next.getStringExtra("bookroot")).getPath());
		assertEquals("三体", next.getStringExtra("bookname"));

		// The reader opens the downloaded text at its start; a page turned there is kept in book.his
		// when the reader is left, and the reader opened again from the details starts at that page.
		ActivityController<ShuReadActivity> reader = Robolectric.buildActivity(ShuReadActivity.class, next).setup();
		ShuReadActivity read = reader.get();
		assertEquals(0, read.bookView.getposition());
		read.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		long page = read.bookView.getposition();
		assertTrue(page > 0);
		reader.pause().stop().destroy();
		// book.his holds the position as one 8-byte long in ByteBuffer's default big-endian order.
		assertEquals(page, ByteBuffer.wrap(Files.readAllBytes(new File(root, "book.his").toPath())).getLong());

		details.readButton.performClick();
		read = Robolectric.buildActivity(ShuReadActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals(page, read.bookView.getposition());
	}

	@Test
	public void readingOnlineOpensTheBooksPageInTheStoreView() throws Exception {
		BookDetailActivity details = openDetails(new Intent().putExtra("bookid", "9"));
		assertEquals(View.VISIBLE, details.onlineReadButton.getVisibility());
		details.onlineReadButton.performClick();
		Intent next = shadowOf(details).getNextStartedActivity();

		ShuOnline online = Robolectric.buildActivity(ShuOnline.class, next).setup().get();
		// The store view loads the read_url taken from the /book response.
		assertEquals(site + "/read/9", shadowOf(online.webView).getLastLoadedUrl());
	}
}
