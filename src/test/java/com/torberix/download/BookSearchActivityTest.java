/*
 * Starts local HttpServers that answer a search page, and writes user rule JSON files into
 * SiteRuleManager.rulePath that point a site's search at them. The tests then refresh the site
 * list and drive BookSearchActivity under Robolectric. The server answers come on server threads,
 * so each test polls, idling the main looper and sleeping between checks, until the result rows,
 * sentCount or dialog fields have settled. Every server is kept in a field so that the @After
 * method stops it even when an assertion fails first.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;
import com.torberix.AareadApp;
import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.service.UpdateService;
import com.torberix.readbook.ListItem;
import com.torberix.rule.SiteRuleManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Searching a book from the home screen on a site that a user rule points at the local server. */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {
	private HttpServer server;
	/**
	 * Used only by the first test, as the second site that must never be asked.
	 */
	private HttpServer other;

	@After
	public void stopServer() {
		// A test that fails before it creates a server, or that never uses one, leaves the field
		// null. stop(0) closes the server without waiting for open exchanges.
		if (server != null)
			server.stop(0);
		if (other != null)
			other.stop(0);
	}

	/** A site on the local server whose search lists one book; a user rule file points the app at it. */
	private static HttpServer site(String name, String ruleFile, String book, AtomicInteger searches) throws Exception {
		// Port 0 lets the system pick a free port, which is read back further down to build the
		// site address used in the rule.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/search", exchange -> {
			// Each request is counted, so a test can prove that a site was never searched.
			searches.incrementAndGet();
			// The single li matches the rule's searchrulebase: the name comes from a, the book
			// index from a/@href and the author from the author span.
			byte[] body = ("<html><body><ul id='result'><li><a href='/book/1/'>" + book + "</a><span class='author'>刘慈欣</span></li></ul></body></html>").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// The fixed body length must be sent before the body is written. Closing the stream
			// then ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		site.start();
		String address = "127.0.0.1:" + site.getAddress().getPort();
		// searchurl carries the @KEY@ marker for the keyword, and searchwithget makes the search a
		// GET request.
		TestApp.write(new File(SiteRuleManager.rulePath, ruleFile), "{\"sitename\":\"" + name + "\",\"version\":\"1\",\"searchrule\":{"
				+ "\"siteindex\":\"" + address + "\",\"searchurl\":\"http://" + address + "/search?q=@KEY@\",\"searchwithget\":true,"
				+ "\"urlencoder\":true,\"searchencoder\":\"UTF-8\",\"chapterencoder\":\"UTF-8\",\"searchrulebase\":\"//ul[@id='result']/li\","
				+ "\"searchrulebookname\":\"a\",\"searchrulebookindex\":\"a/@href\",\"searchrulebookauthor\":\"span[@class='author']\"}}", "UTF-8");
		return site;
	}

	/**
	 * With site choice on, the search button opens the site screen: clearing every site and ticking
	 * one is saved on confirm, and the search that follows reads the saved choice back and asks only
	 * that site.
	 */
	@Test
	public void theSearchAsksOnlyTheSiteChosenOnTheSiteScreen() throws Exception {
		AareadApp app = TestApp.start();
		AtomicInteger chosenSearches = new AtomicInteger(), otherSearches = new AtomicInteger();
		server = site("本地站", "local.json", "三体", chosenSearches);
		other = site("别的站", "other.json", "球状闪电", otherSearches);
		// Setting seeksiteon turns on site choice, so the settings button opens the site screen
		// instead of searching.
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit().putBoolean("seeksiteon", true).commit();
		app.ensureInitialized();
		// The site list is built from the rule files written above.
		SiteRuleManager.refreshSiteInfos();
		// As the home screen opens it (LoginMainActivity.openSearch).
		Intent open = new Intent(app, BookSearchActivity.class).putExtra("searchName", "");
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();

		search.searchInput.setText("刘慈欣");
		// Robolectric records the site screen's intent without launching it, so the screen is
		// built below from that same intent.
		search.findViewById(R.id.settingButton).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		ConfigSearchActivity config = Robolectric.buildActivity(ConfigSearchActivity.class, next).setup().get();
		CheckBox all = (CheckBox) config.findViewById(R.id.bookconfig_checkbox);
		// The two clicks on the all box end with every site cleared, so only the site ticked below
		// stays chosen.
		all.performClick();
		all.performClick();
		ListView sites = (ListView) config.findViewById(R.id.chapterlist);
		// The test does not fix the row order, so the row is found by site name. It is clicked
		// through a freshly made view to tick it.
		for (int i = 0; i < sites.getAdapter().getCount(); i++)
			if ("本地站".equals(((SiteInfo) sites.getAdapter().getItem(i)).getName()))
				sites.performItemClick(sites.getAdapter().getView(i, null, sites), i, i);
		config.findViewById(R.id.bookconfig_btn_confirm).performClick();
		assertTrue(config.isFinishing());

		// The sites are built again from the rules, as at the next start: only the saved choice leaves one out.
		SiteRuleManager.refreshSiteInfos();
		// Handing back a cancelled result with no data is what sets the search going here.
		shadowOf(search).receiveResult(next, Activity.RESULT_CANCELED, null);
		ListView list = (ListView) search.findViewById(R.id.list);
		// Polls up to 300 rounds of 20 ms, until a row has arrived and no request is still counted
		// as sent.
		for (int i = 0; i < 300 && (list.getAdapter().getCount() < 1 || search.sentCount != 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The extra wait gives any late request to the other site time to land before its count is
		// checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("三体", ((ListItem) list.getAdapter().getItem(0)).title);
		assertEquals(0, otherSearches.get());
	}

	/**
	 * A search started from the home screen shows the waiting site in its status panel and lists
	 * both books. Tapping one shows its details, and the dialog's positive button opens the
	 * chapter screen with the book's address.
	 */
	@Test
	public void theHomeScreenSearchListsTheSiteResultsAndOpensTheChosenBooksChapters() throws Exception {
		AareadApp app = TestApp.start();
		CountDownLatch answer = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search", exchange -> {
			try {
				// The latch holds the answer back while the test checks the status panel. After
				// five seconds without a release, the handler answers anyway.
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Only the first book has a last-chapter span, and that is the one the details dialog
			// is checked for.
			byte[] body = ("<html><body><ul id='result'>"
					+ "<li><a href='/book/7/'>三体</a><span class='author'>刘慈欣</span><span class='last'>第九章</span></li>"
					+ "<li><a href='/book/8/'>球状闪电</a><span class='author'>刘慈欣</span></li></ul></body></html>").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		String site = "127.0.0.1:" + server.getAddress().getPort();
		File ruleDir = new File(SiteRuleManager.rulePath);
		// This rule also maps searchrulebooklastchapter, which supplies the details dialog's
		// latest-chapter line.
		TestApp.write(new File(ruleDir, "local.json"), "{\"sitename\":\"本地站\",\"version\":\"1\",\"searchrule\":{"
				+ "\"siteindex\":\"" + site + "\",\"searchurl\":\"http://" + site + "/search?q=@KEY@\",\"searchwithget\":true,"
				+ "\"urlencoder\":true,\"searchencoder\":\"UTF-8\",\"chapterencoder\":\"UTF-8\",\"searchrulebase\":\"//ul[@id='result']/li\","
				+ "\"searchrulebookname\":\"a\",\"searchrulebookindex\":\"a/@href\",\"searchrulebookauthor\":\"span[@class='author']\","
				+ "\"searchrulebooklastchapter\":\"span[@class='last']\"}}", "UTF-8");
		// The sites chosen for searching leave out the built-in example site.
		TestApp.write(new File(TestApp.appDir(), "siterule.xml"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<siteinfo>\r\n<address>book.example.com</address>\r\n</siteinfo>", "UTF-8");

		// The home screen opens offline, so its history tab fetches no fixed address; the search needs the network.
		LoginMainActivity home = HomeScreens.open().get();
		// The history check has to finish while the network is off, and only then is the network
		// switched on.
		HomeScreens.waitForHistoryCheck();
		HomeScreens.network(true);
		SiteRuleManager.refreshSiteInfos();
		home.findViewById(R.id.imgbtn_nav_open).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(BookSearchActivity.class.getName(), next.getComponent().getClassName());
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, next).setup().get();

		search.searchInput.setText("刘慈欣");
		// Here the button starts the search at once, as the status polling below shows.
		search.findViewById(R.id.settingButton).performClick();
		// The status panel lists the site while it is searching, and drops it once it has answered.
		for (int i = 0; i < 300 && !search.statusText.getText().toString().contains("本地站"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("本地站", search.statusText.getText().toString());
		// Releasing the latch lets the site answer, after which the status panel should drop it.
		answer.countDown();
		ListView list = (ListView) search.findViewById(R.id.list);
		for (int i = 0; i < 300 && (list.getAdapter().getCount() < 2 || search.sentCount != 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertFalse(search.statusText.getText().toString().contains("本地站"));
		ListItem first = (ListItem) list.getAdapter().getItem(0);
		// Rows can arrive in either order, so the book is picked by its title.
		ListItem book = "三体".equals(first.title) ? first : (ListItem) list.getAdapter().getItem(1);
		assertEquals("刘慈欣", book.author);

		int row = "三体".equals(first.title) ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(details);
		String message = shadowOf(details).getMessage().toString();
		assertTrue(message, message.contains("作者：刘慈欣") && message.contains("最新章节：第九章"));
		details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chapters = shadowOf(search).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), chapters.getComponent().getClassName());
		assertEquals("三体", chapters.getStringExtra("bookName"));
		// The rule's relative href /book/7/ is joined onto the site's http address.
		assertEquals("http://" + site + "/book/7/", chapters.getStringExtra("bookPath"));
	}

	/** The site button opens the one-site search: a chosen site and a typed keyword bring its first book into the form. */
	@Test
	public void theOneSiteSearchFillsTheFormWithTheSitesFirstBook() throws Exception {
		AareadApp app = TestApp.start();
		// The counter is passed only because site() requires one; nothing checks it.
		server = site("本地站", "local.json", "三体", new AtomicInteger());
		app.ensureInitialized();
		SiteRuleManager.refreshSiteInfos();
		Intent open = new Intent(app, BookSearchActivity.class).putExtra("searchName", "");
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, open).setup().get();

		// The site button opens a dialog for searching one chosen site.
		search.findViewById(R.id.okSearchSiteButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner sites = (Spinner) dialog.findViewById(R.id.siteSpinner);
		for (int i = 0; i < sites.getAdapter().getCount(); i++)
			if ("本地站".equals(((SiteInfo) sites.getAdapter().getItem(i)).getName()))
				sites.setSelection(i);
		// Idling lets the spinner's selection take effect before the keyword is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) dialog.findViewById(R.id.keyEdit)).setText("刘慈欣");
		// webBtn sends the request, and the answer fills the form asynchronously, so the loop
		// below polls until the name field is filled.
		dialog.findViewById(R.id.webBtn).performClick();
		EditText name = (EditText) dialog.findViewById(R.id.nameEdit);
		for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("三体", name.getText().toString());
		assertEquals("刘慈欣", ((EditText) dialog.findViewById(R.id.authorEdit)).getText().toString());
		// Once the form holds a book, its save button is enabled.
		assertTrue(dialog.findViewById(R.id.saveBtn).isEnabled());
	}
}
