/*
 * Robolectric tests for the rule configuration screen. They seed rule files into the rule folder,
 * open ConfigRuleActivity and drive its add, edit, delete, download and rule-test dialogs, then
 * check both the files on disk and the rows on the downloaded tab. A local HttpServer on a free
 * loopback port serves rule JSON and HTML pages; serve() starts it on first use and tearDown stops
 * it. The list reloads in the background, so every list check goes through waitFor with a listed()
 * condition, which also lets reloads still queued on AsyncTask's serial executor finish. setUp
 * empties the rule folder and turns the network off before each test.
 */
package com.torberix.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.config.HomeSettingsTest;
import com.torberix.config.ToolConfigActivity;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigRuleActivityTest {
	/**
	 * Created by the first serve() call, so it stays null in tests that serve nothing; this is why
	 * tearDown checks it.
	 */
	private HttpServer server;
	/**
	 * The folder SiteRuleManager reads rules from; setUp empties it so each test starts with only
	 * the files it writes itself.
	 */
	private File ruleDir;

	@Before
	public void setUp() throws Exception {
		// SiteRuleManager keeps the rule folder of the app path it first saw, so the app path is
		// set to match it.
		AppSettings.appPath = new File(System.getProperty("java.io.tmpdir"), "torberix-rule-test").getPath();
		// Reading rulePath here may fix it from the temp app path just set; if an earlier test
		// already fixed it, that earlier folder is the one used.
		String rulePath = SiteRuleManager.rulePath;
		// Strips the trailing "/rule/" so appPath becomes the folder that holds the rule folder;
		// for example ".../torberix-rule-test/rule/" gives ".../torberix-rule-test".
		AppSettings.appPath = rulePath.substring(0, rulePath.length() - "/rule/".length());
		ruleDir = new File(rulePath);
		ruleDir.mkdirs();
		// Clears files one level deep; delete() does nothing to a subfolder that still has
		// content.
		for (File f : ruleDir.listFiles())
			f.delete();
		// The add and edit buttons these tests click depend on this flag, as the last test checks
		// through the tools screen.
		AppSettings.showRuleModify = true;
		SiteRuleManager.setAppContext(RuntimeEnvironment.getApplication());
		// Without a network the screen lists only the saved rules and fetches no site list.
		HomeScreens.network(false);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	private void serve(String path, final String body) throws IOException {
		if (server == null) {
			// Port 0 lets the system choose a free port, and url() reads it back from
			// getAddress(), so tests never depend on a fixed port.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		// HttpServer sends a request to the context with the longest matching path prefix, so
		// "/book/" also answers "/book/anything" unless a longer context matches.
		server.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] b = body.getBytes("UTF-8");
				// The length is the UTF-8 byte count, not the character count, because the Chinese
				// text takes several bytes per character.
				ex.sendResponseHeaders(200, b.length);
				OutputStream os = ex.getResponseBody();
				os.write(b);
				os.close();
			}
		});
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void writeRule(String name, String json) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(ruleDir, name));
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Waits until done holds, then lets every rule reload already queued on AsyncTask's serial
	 * executor finish, so a late reload can't replace the rows a test is about to click.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The second round repeats the wait and the drain, which catches a reload that a callback
		// run during the first drain put on the queue.
		for (int round = 0; round < 2; round++) {
			// Up to 3000 tries of 10 ms, about 30 seconds; if done never holds, the assertTrue at
			// the end fails.
			for (int i = 0; i < 3000 && !done.call(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			final CountDownLatch queued = new CountDownLatch(1);
			// The serial executor runs its tasks one at a time in order, so once this marker runs,
			// every task queued before it has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					queued.countDown();
				}
			});
			// The main looper keeps being idled while waiting, so results that earlier tasks post
			// to the main thread are delivered instead of piling up.
			while (!queued.await(10, TimeUnit.MILLISECONDS)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			// One more idle delivers what the last task before the marker posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** True once the downloaded tab lists exactly these site names, in any order. */
	private static Callable<Boolean> listed(final ConfigRuleActivity activity, final String... names) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The radio label carries the count; for two names it must read "已下载(2)". This
				// cheap check runs before the names are compared.
				if (!activity.downloadedRadio.getText().toString().equals("已下载(" + names.length + ")"))
					return false;
				HashSet<String> shown = new HashSet<String>();
				// Reads a snapshot copy of downloadedSites. The set ignores order and duplicates,
				// so the count in the label is what catches extra rows.
				for (SiteItem item : new ArrayList<SiteItem>(activity.downloadedSites))
					shown.add(item.site.sitename);
				return shown.equals(new HashSet<String>(Arrays.asList(names)));
			}
		};
	}

	private ConfigRuleActivity open(String... names) throws Exception {
		// setup() takes the activity through create, start and resume. With no names, open() waits
		// until the label shows a count of zero.
		ConfigRuleActivity activity = Robolectric.buildActivity(ConfigRuleActivity.class).setup().get();
		waitFor(listed(activity, names));
		return activity;
	}

	private static void setInput(RuleEditDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void listsSavedRulesAndAnAddedSiteIsSavedAndReadBack() throws Exception {
		// A saved rule is listed by its sitename. A site added through the dialog is written under
		// its site address and read back through findSiteDefine.
		writeRule("one.rule", "{\"sitename\":\"一号站\",\"version\":\"5\",\"searchrule\":{\"siteindex\":\"one.rule.test\"}}");
		ConfigRuleActivity activity = open("一号站");

		activity.findViewById(R.id.addsite).performClick();
		RuleEditDialog dialog = activity.editDialog;
		assertTrue(dialog.isShowing());
		setInput(dialog, R.id.input_site_name, "新站");
		setInput(dialog, R.id.input_site_index, "new.rule.test");
		setInput(dialog, R.id.input_txt_rule_base, "<div id=\"content\">");
		dialog.findViewById(R.id.save).performClick();
		// The new rule file is named after the site address field exactly, with no extension
		// added.
		assertTrue(new File(ruleDir, "new.rule.test").exists());

		// The list and SiteRuleManager are checked only after the dialog is cancelled and waitFor
		// has let queued reloads finish.
		dialog.cancel();
		waitFor(listed(activity, "一号站", "新站"));
		SiteDefine saved = SiteRuleManager.findSiteDefine("new.rule.test");
		assertNotNull(saved);
		assertEquals("<div id=\"content\">", saved.txtrulebase);
	}

	@Test
	public void editingKeepsTheOtherKeysAndDeletingRemovesTheRuleFile() throws Exception {
		// author is not a field in the editor and searchencoder is not changed, so both must
		// survive the save. version is replaced by the date of the save.
		writeRule("edit.rule", "{\"sitename\":\"旧名\",\"version\":\"1\",\"author\":\"me\","
				+ "\"searchrule\":{\"siteindex\":\"edit.rule.test\",\"searchencoder\":\"GBK\"}}");
		ConfigRuleActivity activity = open("旧名");
		ListView list = (ListView) activity.findViewById(R.id.delete_list);
		// Selecting a row is what enables the edit button.
		shadowOf(list).performItemClick(0);
		assertTrue(activity.findViewById(R.id.editbutton).isEnabled());

		activity.findViewById(R.id.editbutton).performClick();
		RuleEditDialog dialog = activity.editDialog;
		assertEquals("旧名", ((EditText) dialog.findViewById(R.id.input_site_name)).getText().toString());
		setInput(dialog, R.id.input_site_name, "新名");
		dialog.findViewById(R.id.save).performClick();
		// An edited rule is written back to its own file name, edit.rule, and is not renamed after
		// its site address.
		JsonObject json = new JsonObject(new String(Files.readAllBytes(new File(ruleDir, "edit.rule").toPath()), "UTF-8"));
		assertEquals("新名", json.getString("sitename"));
		assertEquals("me", json.getString("author"));
		assertEquals("GBK", json.getJsonObject("searchrule").getString("searchencoder"));
		// For example, a save made on a day in May of some year gives a string such as yyyyMMdd
		// with that year, month 05 and the day.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), json.getString("version"));
		dialog.cancel();
		waitFor(listed(activity, "新名"));

		// Selects the row again, now listed as 新名, before deleting it.
		shadowOf(list).performItemClick(0);
		activity.findViewById(R.id.deleteSite).performClick();
		// With no names, waits for an empty list and a zero count; the rule file must be gone too.
		waitFor(listed(activity));
		assertFalse(new File(ruleDir, "edit.rule").exists());
	}

	@Test
	public void aRuleWithoutSiteAddressIsNotSaved() throws Exception {
		ConfigRuleActivity activity = open();
		activity.findViewById(R.id.addsite).performClick();
		RuleEditDialog dialog = activity.editDialog;
		setInput(dialog, R.id.input_site_name, "无地址");
		dialog.findViewById(R.id.save).performClick();
		// The latest toast is the empty-address message; no file is written and the dialog's saved
		// flag stays false.
		assertEquals("站点地址不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ruleDir.list().length);
		assertFalse(dialog.saved);
	}

	private void download(ConfigRuleActivity activity, String path) {
		// A SiteItem built by hand whose searchurl points at the local server; the path doubles as
		// its sitename.
		SiteItem item = new SiteItem(activity);
		item.site = new SiteDefine();
		item.site.sitename = path;
		item.site.searchurl = url(path);
		activity.showDownloadDialog(item);
		// Confirms through the positive button; the download finishes in the background, so
		// callers wait on the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void downloadedRulesAreStoredOnlyWhenWellFormedAndInsideTheRuleFolder() throws Exception {
		// Three rules: one well formed, one with the non-numeric version "v2", and one whose
		// siteindex climbs two folders up.
		serve("/fast", "{\"sitename\":\"快站\",\"version\":\"7\",\"searchrule\":{\"siteindex\":\"fast.rule.test\"}}");
		serve("/badversion", "{\"sitename\":\"坏\",\"version\":\"v2\",\"searchrule\":{\"siteindex\":\"bad.rule.test\"}}");
		serve("/escape", "{\"sitename\":\"逃\",\"version\":\"3\",\"searchrule\":{\"siteindex\":\"../../escape\"}}");
		ConfigRuleActivity activity = open();

		// The two rejected rules are requested first. The wait ends only when the list shows 快站
		// alone, and the file count then shows neither of them was written.
		download(activity, "/badversion");
		download(activity, "/escape");
		download(activity, "/fast");
		waitFor(listed(activity, "快站"));
		// A downloaded rule is stored as its siteindex plus ".rule".
		assertTrue(new File(ruleDir, "fast.rule.test.rule").exists());
		assertEquals(1, ruleDir.list().length);
		// ruleDir/../../escape.rule would land in the grandparent of the rule folder, so that is
		// where the file must be absent.
		assertFalse(new File(ruleDir.getParentFile().getParentFile(), "escape.rule").exists());
	}
	/** Opens a rule test from the edit dialog of a saved site and runs it on the given page. */
	private String runRuleTest(int testButton, String page) throws Exception {
		// The rule's siteindex is the local server's host and port, and its encoding is UTF-8; the
		// test pages are served from that server.
		writeRule("test.rule", "{\"sitename\":\"测试站\",\"version\":\"1\",\"searchrule\":{\"siteindex\":\"127.0.0.1:"
				+ server.getAddress().getPort() + "\",\"searchencoder\":\"UTF-8\"}}");
		ConfigRuleActivity activity = open("测试站");
		shadowOf((ListView) activity.findViewById(R.id.delete_list)).performItemClick(0);
		activity.findViewById(R.id.editbutton).performClick();
		RuleEditDialog dialog = activity.editDialog;
		// XPath rules: the list rule takes each anchor under ul#list and its href; the text rule
		// takes the content div itself.
		setInput(dialog, R.id.input_list_rule_base, "//ul[@id='list']");
		setInput(dialog, R.id.input_list_rule_name, ".//a");
		setInput(dialog, R.id.input_list_rule_url, ".//a/@href");
		setInput(dialog, R.id.input_txt_rule_base, "//div[@id='content']");
		setInput(dialog, R.id.input_txt_text_rule, ".");
		// testButton chooses the list test or the text test; the dialog it opens is then the
		// latest dialog, a RuleTestDialog.
		dialog.findViewById(testButton).performClick();
		final RuleTestDialog test = (RuleTestDialog) ShadowDialog.getLatestDialog();
		((EditText) test.findViewById(R.id.config_test_url)).setText(url(page));
		// Kept before the run so that waitFor can tell a new result dialog apart from this one.
		final AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		test.findViewById(R.id.config_run_page).performClick();
		// The result is the first alert dialog that is neither the one shown before the run nor
		// the test's own loading dialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != loading
						&& ShadowAlertDialog.getLatestAlertDialog() != test.loadingDialog;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void theListTestShowsTheChaptersTheRuleFinds() throws Exception {
		// Two chapter links sit inside ul#list and one link sits outside it; the list rule must
		// leave the outside link out.
		serve("/book/", "<html><body><ul id=\"list\"><li><a href=\"1.html\">第一章 起</a></li>"
				+ "<li><a href=\"2.html\">第二章 承</a></li></ul><a href=\"x.html\">外链</a></body></html>");
		String shown = runRuleTest(R.id.test_list_rule, "/book/");
		assertTrue(shown, shown.contains("第一章 起") && shown.contains("第二章 承"));
		assertFalse(shown, shown.contains("外链"));
	}

	@Test
	public void theTextTestShowsTheChapterText() throws Exception {
		// The nav div sits outside the content div, so its text must not appear in the result.
		serve("/book/1.html", "<html><body><div id=\"nav\">导航</div><div id=\"content\">"
				+ "<p>天色已晚。</p><p>他推门而入。</p></div></body></html>");
		String shown = runRuleTest(R.id.test_txt_rule, "/book/1.html");
		assertTrue(shown, shown.contains("天色已晚。") && shown.contains("他推门而入。"));
		assertFalse(shown, shown.contains("导航"));
	}

	/**
	 * The check box on the tools screen shows the add and edit buttons; the book page and chapter
	 * list rules then set in the editor are what the search reads a found book by.
	 */
	@Test
	public void withTheToolsCheckBoxAnEditedRuleIsUsedByTheSearch() throws Exception {
		LoginMainActivity home = HomeSettingsTest.home();
		// Cleared here so the add button can appear only because the box on the tools screen is
		// ticked.
		AppSettings.showRuleModify = false;
		// The search page lists one result. The book page holds the title and author in div#info
		// and the chapter list in ul#list.
		serve("/search", "<html><body><ul id='result'><li><a href='/book/1/'>三体</a></li></ul></body></html>");
		serve("/book/1/", "<html><body><div id='info'><h1>三体全集</h1><span>刘慈欣</span></div>"
				+ "<ul id='list'><li><a href='1.html'>第一章</a></li></ul></body></html>");
		String site = "127.0.0.1:" + server.getAddress().getPort();
		// Search by GET with the url-encoded key put in place of @KEY@. Result rows are the li
		// items of ul#result, with the book name and index taken from the anchor.
		writeRule("local.json", "{\"sitename\":\"本地站\",\"version\":\"1\",\"searchrule\":{\"siteindex\":\"" + site
				+ "\",\"searchurl\":\"http://" + site + "/search?q=@KEY@\",\"searchwithget\":true,\"urlencoder\":true,"
				+ "\"searchencoder\":\"UTF-8\",\"searchrulebase\":\"//ul[@id='result']/li\",\"searchrulebookname\":\"a\","
				+ "\"searchrulebookindex\":\"a/@href\",\"searchneedscreatebook\":true}}");
		// The sites chosen for searching leave out the built-in example site.
		TestApp.write(new File(TestApp.appDir(), "siterule.xml"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<siteinfo>\r\n<address>book.example.com</address>\r\n</siteinfo>", "UTF-8");

		Activity tools = HomeSettingsTest.open(HomeSettingsTest.settings(home), "configtool", ToolConfigActivity.class);
		// Ticks showRuleModify on the tools screen; the assertion below then sees the add button
		// visible on the rule screen.
		HomeSettingsTest.click(tools, "showRuleModify");
		ConfigRuleActivity rules = (ConfigRuleActivity) HomeSettingsTest.open(tools, "checksite", ConfigRuleActivity.class);
		waitFor(listed(rules, "本地站"));
		assertEquals(View.VISIBLE, rules.findViewById(R.id.addsite).getVisibility());
		shadowOf((ListView) rules.findViewById(R.id.delete_list)).performItemClick(0);
		rules.findViewById(R.id.editbutton).performClick();
		RuleEditDialog dialog = rules.editDialog;
		// The book page rules: title from the h1 and author from the span inside div#info, plus
		// the chapter list rules.
		setInput(dialog, R.id.input_search_rule_base, "//div[@id='info']");
		setInput(dialog, R.id.input_search_book_name, "h1");
		setInput(dialog, R.id.input_search_book_author, "span");
		setInput(dialog, R.id.input_list_rule_base, "//ul[@id='list']");
		setInput(dialog, R.id.input_list_rule_name, ".//a");
		setInput(dialog, R.id.input_list_rule_url, ".//a/@href");
		dialog.findViewById(R.id.save).performClick();
		dialog.cancel();
		waitFor(listed(rules, "本地站"));

		HomeScreens.waitForHistoryCheck();
		// The network is turned on only now, so the rule screen above listed just the saved rule.
		HomeScreens.network(true);
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
				new Intent(home, BookSearchActivity.class).putExtra("searchName", "")).setup().get();
		((EditText) search.findViewById(R.id.serachSiteText)).setText("三体");
		search.findViewById(R.id.settingButton).performClick();
		final ListView list = (ListView) search.findViewById(R.id.list);
		// One row is expected, from the single result on the search page.
		waitFor(() -> list.getAdapter().getCount() == 1);
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking the row reads the book page. The wait ends at the first new alert dialog that
		// is not a progress dialog, and its positive button starts ChapterActivity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chapters = shadowOf(search).getNextStartedActivity();
		assertEquals(ChapterActivity.class.getName(), chapters.getComponent().getClassName());
		// The name and author come from the h1 and span of the book page, through the rules set in
		// the editor; the search row only carried "三体".
		assertEquals("三体全集", chapters.getStringExtra("bookName"));
		assertEquals("刘慈欣", chapters.getStringExtra("bookAuthor"));
	}
}
