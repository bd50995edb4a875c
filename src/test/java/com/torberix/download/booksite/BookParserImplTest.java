/*
 * Serves fixed pages from a local HTTP server and feeds them through a parser built from a
 * hand-filled site rule. One test reads a directory page into chapter names and absolute
 * addresses, then a chapter page into plain text. The other test checks failing status codes and a
 * search address that redirects to itself. The server starts before each test and stops after it,
 * and each test adds its own paths.
 */
package com.torberix.download.booksite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torberix.download.BookInfo;
import com.torberix.download.ChapterContent;
import com.torberix.readbook.ListItem;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookParserImplTest {
	private HttpServer server;
	private String site;

	/**
	 * Answers the path with the given HTML as UTF-8, sending the body length up front.
	 */
	private void serve(String path, final String html) {
		server.createContext(path, exchange -> {
			byte[] body = html.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
	}

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		site = "127.0.0.1:" + server.getAddress().getPort();
		// One link is relative and one starts at the root, so both ways of resolving an address
		// are covered.
		serve("/book/12/index.html", "<html><body><h1>书</h1><div id='list'><dl>"
				+ "<dd><a href='1.html'>第一章 开始</a></dd>"
				+ "<dd><a href='/book/12/2.html'>第二章 继续</a></dd></dl></div></body></html>");
		// Indents, paired line breaks, a script and a paragraph test how the text rule flattens
		// markup.
		serve("/book/12/1.html", "<html><body><div id='content'>&nbsp;&nbsp;第一段文字。<br><br>\n"
				+ "&nbsp;&nbsp;第二段文字。<script>ad()</script><p>第三段</p></div></body></html>");
	}

	private void fail(String path, int status) {
		server.createContext(path, exchange -> {
			// A length of -1 sends the status with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** A site's rules read a directory page into chapters and a chapter page into its text. */
	@Test
	public void chapterListAndTextFollowTheSiteRules() {
		SiteDefine define = new SiteDefine();
		define.siteindex = site;
		define.searchencoder = "UTF-8";
		define.listrulebase = "//div[@id='list']//dd";
		define.listrulename = "a";
		define.listruleurl = "a/@href";
		define.txtrulebase = "//div[@id='content']";
		define.txtrule = ".";
		BookParserImpl parser = new BookParserImpl(define);

		BookInfo book = new BookInfo();
		book.bookPath = "http://" + site + "/book/12/index.html";
		ArrayList chapters = new ArrayList();
		parser.getChapterList(book, chapters, null);

		assertEquals(2, chapters.size());
		ListItem first = (ListItem) chapters.get(0);
		assertEquals("第一章 开始", first.title);
		// The relative href is resolved against the folder of the directory page.
		assertEquals("http://" + site + "/book/12/1.html", first.url);
		assertEquals("http://" + site + "/book/12/2.html", ((ListItem) chapters.get(1)).url);

		HtmlContent page = parser.getChapterHtml(first.url, book.bookPath, null);
		ChapterContent content = parser.getChapterContent(first.url, page, null);
		// Traced: the non-breaking spaces go, the two br tags give one newline, the script text is
		// dropped, and the paragraph becomes its own line, with every line ending in a newline.
		assertEquals("第一段文字。\n第二段文字。\n第三段\n", content.getContent());
	}

	/** A chapter list or chapter page that does not load gives no chapters and no page, not an old list or an error page. */
	@Test
	public void pageThatDoesNotLoadGivesNothing() {
		fail("/book/13/index.html", 500);
		fail("/book/13/1.html", 404);
		SiteDefine define = new SiteDefine();
		define.siteindex = site;
		define.searchencoder = "UTF-8";
		define.listrulebase = "//div[@id='list']//dd";
		define.listrulename = "a";
		define.listruleurl = "a/@href";
		define.txtrulebase = "//div[@id='content']";
		define.txtrule = ".";
		BookParserImpl parser = new BookParserImpl(define);

		BookInfo book = new BookInfo();
		book.bookPath = "http://" + site + "/book/13/index.html";
		ArrayList chapters = new ArrayList();
		// A leftover item is put in first, so the empty size below proves the list is cleared on
		// failure.
		chapters.add(new ListItem(1));
		parser.getChapterList(book, chapters, null);
		assertEquals(0, chapters.size());

		assertNull(parser.getChapterHtml("http://" + site + "/book/13/1.html", book.bookPath, null));

		// a search page that redirects to itself is given up after a few hops
		int[] hops = { 0 };
		// The handler redirects the address to itself; the hop count lives in an array so the
		// lambda can change it.
		server.createContext("/loop", exchange -> {
			hops[0]++;
			exchange.getResponseHeaders().add("Location", "http://" + site + "/loop");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		Sret found = parser.getSearchHtml("http://" + site + "/loop", "UTF-8", null, null, false, null, false);
		assertTrue(hops[0] < 20);
		// Either no result or an empty page counts as giving up.
		assertTrue(found == null || found.html.length() == 0);
	}
}
