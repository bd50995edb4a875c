/*
 * Each test writes a user rule with two top lists pointing at a local HttpServer, then asks
 * Sitemanager.loadTopGetClass for one list by site name and top name and reads a page of TopItem
 * rows into an ArrayList. page() builds the list HTML that the rule's classlist entry parses.
 * setUp starts the server and the app with its rules before any test calls writeRule, and
 * writeRule has to come before loadTopGetClass.
 */
package com.torberix.toplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torberix.TestApp;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.rule.SiteRuleManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A site's rule file names its top lists (toplist: firsturl, baseurl with @PAGE@) and how a list
 * page is read (classlist); the top list screen reads them page by page through
 * Sitemanager.loadTopGetClass.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpTopTest {
	private HttpServer server;
	private String site;

	private void serve(String path, final String html) {
		server.createContext(path, exchange -> {
			byte[] body = html.getBytes("UTF-8");
			// Declares UTF-8 in the header so the Chinese book names are read correctly.
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
	}

	/**
	 * Arguments alternate book name and id. page("三体","1","球状闪电","2") gives two rows ranked 1 and
	 * 2 that link to /book/1/ and /book/2/; an odd count runs past the end of the array.
	 */
	private static String page(String... books) {
		StringBuilder sb = new StringBuilder("<html><body><ul class='top'>");
		for (int i = 0; i < books.length; i += 2) {
			sb.append("<li><em>").append(i / 2 + 1).append("</em><a href='/book/").append(books[i + 1]).append("/'>")
					.append(books[i]).append("</a><span>某作者</span></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort();
		// /top/ is the first page of 总榜, list_2.html is its page 2 through @PAGE@, and
		// /hot/list_1.html is page 1 of 热榜, which has no firsturl.
		serve("/top/", page("三体", "1", "球状闪电", "2"));
		serve("/top/list_2.html", page("流浪地球", "3"));
		serve("/hot/list_1.html", page("乡村教师", "4"));
		TestApp.start().initRules();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Writes a user rule with two top lists and lets the app read its top lists again. */
	private void writeRule(String address) throws Exception {
		String list = "{\"ruleindex\":\"li\",\"rulebase\":\"//ul[@class='top']/li\",\"rulebookname\":\"a\","
				+ "\"rulebookindex\":\"a/@href\",\"rulebookauthor\":\"span\",\"ruletoporder\":\"em\"}";
		String rule = "{\"sitename\":\"本地书站\",\"version\":\"1\",\"searchrule\":{\"siteindex\":\"127.0.0.1\"},"
				+ "\"toplist\":["
				+ "{\"topname\":\"总榜\",\"siteurl\":\"" + address + "/\",\"firsturl\":\"" + address + "/top/\","
				+ "\"baseurl\":\"" + address + "/top/list_@PAGE@.html\",\"ruleindex\":\"li\",\"encoder\":\"UTF-8\"},"
				+ "{\"topname\":\"热榜\",\"siteurl\":\"" + address + "/\",\"firsturl\":\"\","
				+ "\"baseurl\":\"" + address + "/hot/list_@PAGE@.html\",\"ruleindex\":\"li\",\"encoder\":\"UTF-8\"}],"
				+ "\"classlist\":[" + list + "]}";
		TestApp.write(new File(SiteRuleManager.rulePath, "local.json"), rule, "UTF-8");
		// Both calls follow the write, so the rule is already on disk when they run.
		SiteRuleManager.resetLastModified();
		SiteRuleManager.collectInUseTopLists(new ArrayList());
	}

	private static TopItem item(ArrayList items, int i) {
		return (TopItem) items.get(i);
	}

	@Test
	public void firstPageComesFromFirsturlAndLaterPagesFromBaseurl() throws Exception {
		writeRule(site);
		TopInterface top = Sitemanager.loadTopGetClass("本地书站", "总榜");

		ArrayList first = new ArrayList();
		top.getTopList(1, first);
		assertEquals(2, first.size());
		assertEquals("三体", item(first, 0).getBookname());
		assertEquals("某作者", item(first, 0).getAuthor());
		assertEquals("2", item(first, 1).getOrder());
		// The relative href /book/2/ is joined to the server address.
		assertEquals(site + "/book/2/", item(first, 1).getChapterUrl());

		ArrayList second = new ArrayList();
		top.getTopList(2, second);
		assertEquals(1, second.size());
		assertEquals("流浪地球", item(second, 0).getBookname());
	}

	@Test
	public void aListWithoutFirsturlReadsItsFirstPageFromBaseurl() throws Exception {
		writeRule(site);
		ArrayList items = new ArrayList();
		Sitemanager.loadTopGetClass("本地书站", "热榜").getTopList(1, items);

		assertEquals(1, items.size());
		assertEquals("乡村教师", item(items, 0).getBookname());
	}

	@Test
	public void anUnreachableServerGivesNoBooks() throws Exception {
		// The server is stopped before the rule is written, so the page fetch fails; the list
		// comes back empty and no exception reaches the test.
		server.stop(0);
		writeRule(site);
		ArrayList items = new ArrayList();
		Sitemanager.loadTopGetClass("本地书站", "总榜").getTopList(1, items);

		assertTrue(items.isEmpty());
	}
}
