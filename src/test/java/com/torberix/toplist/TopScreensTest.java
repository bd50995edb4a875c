/*
 * Drives the top-list flow end to end against a local HTTP server. The home screen's search button
 * starts TopInfoActivity, the local site's 总榜 button starts TopTableActivity, and that table loads
 * one page and then a second on request. The server binds an ephemeral port, and serve gives each
 * path a fixed HTML list, so the rule JSON written into the rule folder must embed that port. The
 * rule file, storage permissions and a bound UpdateService are all set up before the home activity
 * is built, and stopServer shuts the server after each test.
 */
package com.torberix.toplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torberix.AareadApp;
import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;
import com.torberix.rule.SiteRuleManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's toolbar opens the sites' top lists; a site's list then reads its pages from the site. */
@RunWith(RobolectricTestRunner.class)
public class TopScreensTest {
	/**
	 * Set by the test body; stopServer runs after each test and expects it to have been created.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once, freeing its port.
		server.stop(0);
	}

	private void serve(String path, String... books) throws Exception {
		StringBuilder sb = new StringBuilder("<html><body><ul class='top'>");
		for (int i = 0; i < books.length; i++) {
			sb.append("<li><em>").append(i + 1).append("</em><a href='/book/").append(i).append("/'>")
					.append(books[i]).append("</a><span>某作者</span></li>");
		}
		// Encoded once up front so the length sent in the headers is the UTF-8 byte count, not the
		// character count.
		final byte[] body = sb.append("</ul></body></html>").toString().getBytes("UTF-8");
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
	}

	/**
	 * Pumps the main looper until done holds, for at most 200 rounds of 25 ms (about 5 s), then
	 * idles once more so callbacks posted by the last background step run; it never fails by
	 * itself, so a timeout shows up in the assertion that follows.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theToolbarOpensTheTopListsAndASiteListReadsPageByPage() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the site URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		serve("/top/", "三体", "球状闪电");
		// The table's second page is expected here, the baseurl pattern list_@PAGE@.html with page
		// 2.
		serve("/top/list_2.html", "流浪地球");
		AareadApp app = TestApp.start();
		app.initRules();
		// The rule names the site 本地书站, which the overview list is searched for below, and points
		// every toplist URL at the local server.
		String rule = "{\"sitename\":\"本地书站\",\"version\":\"1\",\"searchrule\":{\"siteindex\":\"127.0.0.1\"},\"toplist\":[{\"topname\":\"总榜\",\"siteurl\":\"" + site + "/\",\"firsturl\":\"" + site + "/top/\","
				+ "\"baseurl\":\"" + site + "/top/list_@PAGE@.html\",\"ruleindex\":\"li\",\"encoder\":\"UTF-8\"}],"
				+ "\"classlist\":[{\"ruleindex\":\"li\",\"rulebase\":\"//ul[@class='top']/li\",\"rulebookname\":\"a\","
				+ "\"rulebookindex\":\"a/@href\",\"rulebookauthor\":\"span\",\"ruletoporder\":\"em\"}]}";
		TestApp.write(new File(SiteRuleManager.rulePath, "local.json"), rule, "UTF-8");
		// Reset right after the write, before any screen reads the rules.
		SiteRuleManager.resetLastModified();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// A real UpdateService is built and its binder is handed back for any bindService call
		// naming it.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));

		// offline until the history tab has made its network check, then online for the top lists
		HomeScreens.network(false);
		LoginMainActivity home = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		HomeScreens.waitForHistoryCheck();
		HomeScreens.network(true);
		// Under Robolectric the click only records the started intent; the next activity is then
		// built from that intent by hand.
		home.findViewById(R.id.imgbtn_search).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(TopInfoActivity.class.getName(), next.getComponent().getClassName());

		TopInfoActivity overview = Robolectric.buildActivity(TopInfoActivity.class, next).setup().get();
		final ExpandableListView sites = (ExpandableListView) overview.findViewById(android.R.id.list);
		idleUntil(() -> sites.getExpandableListAdapter().getGroupCount() > 0);
		// Stays -1 if the local site is not listed, which makes getChildView below fail.
		int group = -1;
		for (int i = 0; i < sites.getExpandableListAdapter().getGroupCount(); i++) {
			if ("本地书站".equals(((TopList) sites.getExpandableListAdapter().getGroup(i)).getName())) {
				group = i;
			}
		}
		// Child 0 of the site's group holds a grid of top-list buttons; position 1 is expected to
		// be the rule's 总榜.
		View grid = sites.getExpandableListAdapter().getChildView(group, 0, true, null, sites);
		GridView buttons = (GridView) grid.findViewById(R.id.top_child_grid);
		View button = buttons.getAdapter().getView(1, null, buttons);
		assertEquals("总榜", ((Button) button.findViewById(R.id.top_child_button)).getText().toString());
		button.findViewById(R.id.top_child_button).performClick();
		next = shadowOf(overview).getNextStartedActivity();
		assertNotNull(next);

		final TopTableActivity table = Robolectric.buildActivity(TopTableActivity.class, next).setup().get();
		// Two rows come from the first page; the last adapter row is the load-more row clicked
		// below, which adds the third book from list_2.html.
		idleUntil(() -> table.listItems.size() == 2);
		assertEquals("三体", ((TopItem) table.listItems.get(0)).getBookname());
		ListView list = table.listview;
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		idleUntil(() -> table.listItems.size() == 3);
		assertEquals("流浪地球", ((TopItem) table.listItems.get(2)).getBookname());
	}
}
