/*
 * Runs a local HTTP server that returns a two-chapter directory page, writes a site rule pointing
 * at it into the rule folder, and opens the cover screen for a book on that server. The test
 * checks the cover's title line and waits for the chapter list to fill from the served page. It
 * then presses two of the cover's grid buttons, checking the chapter screen that is launched and
 * that the cover closes.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.readbook.ChapterItem;
import com.torberix.rule.SiteRuleManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A book's cover page: its chapter list from the site, and its buttons to the chapter screen. */
@RunWith(RobolectricTestRunner.class)
public class ChapterOverActivityTest {
	private HttpServer server;

	@After
	public void stopServer() {
		// The server is still null if the test failed before creating it.
		if (server != null)
			server.stop(0);
	}

	@Test
	public void theCoverListsTheSitesChaptersAndOpensTheChapterScreen() throws Exception {
		AareadApp app = TestApp.start();
		// Port 0 lets the system choose a free port, and the real port is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/book/7/", exchange -> {
			byte[] body = ("<html><body><div id='list'><dl><dd><a href='1.html'>第一章 开始</a></dd>"
					+ "<dd><a href='2.html'>第二章 继续</a></dd></dl></div></body></html>").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		String site = "127.0.0.1:" + server.getAddress().getPort();
		TestApp.write(new File(SiteRuleManager.rulePath, "local.json"), "{\"sitename\":\"本地站\",\"version\":\"1\","
				+ "\"searchrule\":{\"siteindex\":\"" + site + "\",\"searchencoder\":\"UTF-8\",\"chapterencoder\":\"UTF-8\"},"
				+ "\"contentrule\":{\"listrulebase\":\"//div[@id='list']//dd\",\"listrulename\":\"a\",\"listruleurl\":\"a/@href\","
				+ "\"txtrulebase\":\"//div[@id='content']\",\"txtrule\":\".\"}}", "UTF-8");
		// The rule file is written before the app initializes and the site list is refreshed, so
		// the new rule is among those loaded.
		app.ensureInitialized();
		SiteRuleManager.refreshSiteInfos();

		Intent intent = new Intent(app, ChapterOverActivity.class).putExtra("bookName", "三体")
				.putExtra("bookPath", "http://" + site + "/book/7/").putExtra("bookAuthor", "刘慈欣").putExtra("bookContent", "第二章 继续");
		ChapterOverActivity cover = Robolectric.buildActivity(ChapterOverActivity.class, intent).setup().get();
		// The title line joins the book name in title marks, the author, and the bookContent extra
		// as the latest chapter.
		assertEquals("《三体》章节作者刘慈欣最新章节第二章 继续", ((TextView) cover.findViewById(R.id.chapter_cover_title)).getText().toString());
		final ListView list = (ListView) cover.findViewById(R.id.chapterlist);
		// The list fills only after the page has been fetched and parsed, so the test waits for an
		// adapter that holds both chapters.
		ChapterActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("第二章 继续", ((ChapterItem) list.getAdapter().getItem(1)).title);

		// 章节目录: the chapter screen for the book, saved under its name, with its address to be changed
		GridView buttons = (GridView) cover.findViewById(R.id.chapter_gvlist);
		buttons.performItemClick(null, 0, 0);
		Intent next = shadowOf(cover).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("三体", next.getStringExtra("bookSavePath"));
		assertEquals("http://" + site + "/book/7/", next.getStringExtra("bookPath"));
		assertTrue(next.getBooleanExtra("ischangeurl", false));
		// 阅读 closes the cover
		buttons.performItemClick(null, 2, 2);
		assertTrue(cover.isFinishing());
	}
}
