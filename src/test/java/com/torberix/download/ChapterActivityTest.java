package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torberix.AareadApp;
import com.torberix.HomeScreenTest;
import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.DownloadControl;
import com.torberix.download.service.UpdateService;
import com.torberix.rule.SiteRuleManager;
import com.torberix.readbook.ChapterItem;
import com.torberix.widget.ChapterPicker;
import com.torberix.widget.NumberPicker;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A searched book's chapter list from the site, and chapters chosen from it downloaded into the book's folder. */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
	private HttpServer server;
	/** The paths the site was asked for. */
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	/** When set, the chapter list page is answered only once it opens. */
	private CountDownLatch listGate;
	/**
	 * The update service's binder. It is registered so that every bind to UpdateService returns
	 * this same queue.
	 */
	private DownloadControl queue;
	/**
	 * Server threads read this map while the test changes it. Each path gets its handler once, and
	 * later serve calls only swap the page.
	 */
	private final Map<String, String> pages = Collections.synchronizedMap(new HashMap<String, String>());

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	/** Serves html at path, or replaces what path serves (null: not found). */
	private void serve(String path, String html) {
		// HttpServer rejects a second context for the same path, so a path already served only has
		// its page replaced.
		boolean served = pages.containsKey(path);
		pages.put(path, html);
		if (served)
			return;
		server.createContext(path, exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			// The page is looked up per request, so a replacement made by serve applies to every
			// later request.
			String page = pages.get(path);
			try {
				// Only the chapter list page waits at the gate, and for at most 20 s.
				if (listGate != null && path.equals("/book/7/"))
					listGate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			// A length of -1 sends no body at all, which is used for the 404 of a missing page.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
	}

	/**
	 * The check waits up to 500 rounds of 20 ms, idling the main looper each round. The final
	 * assert makes a timeout fail the test.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static String texts(File dir) throws Exception {
		StringBuilder all = new StringBuilder();
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that does not exist, and then the result is an empty
		// string.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".txt"))
				all.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
		}
		return all.toString();
	}

	/**
	 * Serves a book of three chapters on the local server (chapter 3's page only when serveThird is
	 * set), points a user rule at it and binds the update service. Returns the site's address.
	 */
	private String startSite(boolean serveThird) throws Exception {
		AareadApp app = TestApp.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With a pool of threads, a chapter list held at the gate does not block requests for
		// other paths.
		server.setExecutor(Executors.newCachedThreadPool());
		serve("/book/7/", "<html><body><div id='list'><dl><dd><a href='1.html'>第一章 开始</a></dd>"
				+ "<dd><a href='2.html'>第二章 继续</a></dd><dd><a href='3.html'>第三章 结束</a></dd></dl></div></body></html>");
		serve("/book/7/1.html", "<html><body><div id='content'>第一章的文字。</div></body></html>");
		serve("/book/7/2.html", "<html><body><div id='content'>第二章的文字。</div></body></html>");
		// A null page makes chapter 3 answer 404.
		serve("/book/7/3.html", serveThird ? "<html><body><div id='content'>第三章的文字。</div></body></html>" : null);
		server.start();
		String site = "127.0.0.1:" + server.getAddress().getPort();
		// The chapter hrefs are relative, so they resolve against the list page at /book/7/.
		TestApp.write(new File(SiteRuleManager.rulePath, "local.json"), "{\"sitename\":\"本地站\",\"version\":\"1\","
				+ "\"searchrule\":{\"siteindex\":\"" + site + "\",\"searchencoder\":\"UTF-8\",\"chapterencoder\":\"UTF-8\"},"
				+ "\"contentrule\":{\"listrulebase\":\"//div[@id='list']//dd\",\"listrulename\":\"a\",\"listruleurl\":\"a/@href\","
				+ "\"txtrulebase\":\"//div[@id='content']\",\"txtrule\":\".\"}}", "UTF-8");
		app.ensureInitialized();
		SiteRuleManager.refreshSiteInfos();
		// The service is created directly, and its binder is handed to the shadow, so the
		// activities talk to this queue.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		queue = (DownloadControl) service.onBind(new Intent(app, UpdateService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), queue.asBinder());
		return site;
	}

	/**
	 * Opens the site's book as a new book, as the search screen opens a chosen result
	 * (BookSearchActivity.openChapterWithOptions); its first update fetches every chapter served.
	 */
	private ChapterActivity openNewBook(boolean serveThird) throws Exception {
		String site = startSite(serveThird);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterActivity.class);
		intent.putExtra("issearchbook", true);
		intent.putExtra("isnewbook", true);
		intent.putExtra("ischangeurl", false);
		intent.putExtra("bookName", "三体");
		intent.putExtra("bookSavePath", "三体");
		intent.putExtra("bookPath", "http://" + site + "/book/7/");
		intent.putExtra("bookSite", site);
		final ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		waitFor(() -> listed(activity) == 3);
		// The menu opens once the service is idle.
		waitFor(() -> !activity.downloadService.isRunning());
		return activity;
	}

	/** Taps the row of the chapter screen's menu (R.array.menulist) at the given position. */
	private static void menu(ChapterActivity activity, int row) {
		activity.findViewById(R.id.chapter_back_button).performClick();
		// The popup's list is read through the field name "listView". A rename of that field
		// breaks this lookup.
		ListView menu = ReflectionHelpers.getField(activity.actionPopup, "listView");
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
	}

	private static int listed(ChapterActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.chapterlist);
		// Returns -1 while no adapter is set, which tells "not listed yet" apart from an empty
		// list.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	@Test
	public void theChapterListComesFromTheSiteAndChosenChaptersAreDownloaded() throws Exception {
		final ChapterActivity activity = openNewBook(true);
		final ListView list = (ListView) activity.findViewById(R.id.chapterlist);
		assertEquals("第二章 继续", ((ChapterItem) list.getAdapter().getItem(1)).title);

		// The first update's texts are removed so that the chosen ones are fetched again.
		final File bookDir = new File(TestApp.appDir(), "三体");
		for (File f : bookDir.listFiles())
			if (f.getName().endsWith(".txt"))
				f.delete();
		// Positions follow R.array.menulist: row 6 opens the chapter picker.
		menu(activity, 6);
		ChapterPicker picker = (ChapterPicker) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.from_picker)).setCurrent(1);
		((NumberPicker) picker.findViewById(R.id.to_picker)).setCurrent(2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The loop also waits for the service to go idle, so chapter one's text is not checked
		// while the run is still going.
		waitFor(() -> texts(bookDir).contains("第二章的文字。") && !activity.downloadService.isRunning());
		assertTrue(texts(bookDir).contains("第一章的文字。"));
		assertTrue(!texts(bookDir).contains("第三章的文字。"));
	}

	/** The menu's 清除所选章节 deletes the texts of the chapters ticked in the chapter choice; they stay listed. */
	@Test
	public void clearingChosenChaptersDeletesTheirTextsAndKeepsThemListed() throws Exception {
		final ChapterActivity activity = openNewBook(true);
		final File bookDir = new File(TestApp.appDir(), "三体");
		assertTrue(texts(bookDir).contains("第二章的文字。"));
		// Row 9 of R.array.menulist opens the chapter choice. Row 1 in that choice is chapter two.
		menu(activity, 9);
		ChapterSelectDialog choice = (ChapterSelectDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) choice.findViewById(R.id.chapterlist);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		choice.findViewById(R.id.top_table_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The confirm dialog's positive button carries out the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> !texts(bookDir).contains("第二章的文字。") && !ChapterActivity.loading && listed(activity) == 3);
		assertTrue(texts(bookDir).contains("第一章的文字。"));
		assertTrue(texts(bookDir).contains("第三章的文字。"));
	}

	/** A tapped chapter that the site did not deliver offers to be deleted; the list read back from the book no longer holds it. */
	@Test
	public void aTappedChapterThatFailedToDownloadIsDeletedFromTheBook() throws Exception {
		final ChapterActivity activity = openNewBook(false);
		ListView list = (ListView) activity.findViewById(R.id.chapterlist);
		// Row 2 is chapter three, which the site answered with 404.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The negative button deletes the chapter from the book.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		waitFor(() -> !ChapterActivity.loading && listed(activity) == 2);
		assertEquals("第二章 继续", ((ChapterItem) list.getAdapter().getItem(1)).title);
		assertTrue(texts(new File(TestApp.appDir(), "三体")).contains("第二章的文字。"));
	}

	/** The home screen's 书籍 button updates the shelf's downloaded books with the chapter their site added since. */
	@Test
	public void theHomeScreensUpdateButtonFetchesTheShelfsNewChapters() throws Exception {
		String site = startSite(true);
		String[] books = {"三体", "球状闪电"};
		for (String book : books)
			queue.addTaskWithOptions(book, book, "http://" + site + "/book/7/", 1, 0, 0);
		queue.start();
		waitFor(() -> !queue.isRunning() && texts(new File(TestApp.appDir(), "球状闪电")).contains("第三章的文字。"));
		serve("/book/7/", "<html><body><div id='list'><dl><dd><a href='1.html'>第一章 开始</a></dd><dd><a href='2.html'>第二章 继续</a></dd>"
				+ "<dd><a href='3.html'>第三章 结束</a></dd><dd><a href='4.html'>第四章 尾声</a></dd></dl></div></body></html>");
		serve("/book/7/4.html", "<html><body><div id='content'>第四章的文字。</div></body></html>");

		// With three chapters the history tab shows 1 for this book; once chapter four is fetched
		// it shows 2.
		HomeScreens.writeHistory("三体", 2);
		// The network is off so the home screen opens offline.
		HomeScreens.network(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		LoginMainActivity home = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		HomeScreens.waitForHistoryCheck();
		assertEquals("三体\n1\n", HomeScreenTest.texts(HomeScreens.page(home, 0)));
		HomeScreens.network(true);
		// The list of requests is cleared so that only the update run's requests are counted.
		asked.clear();
		home.findViewById(R.id.imgbtn_nav_record).performClick();
		// off again once both books have checked it: the run's end refreshes the history tab
		waitFor(() -> Collections.frequency(new ArrayList<>(asked), "/book/7/") == 2);
		HomeScreens.network(false);
		waitFor(() -> !queue.isRunning());
		for (String book : books)
			assertTrue(book, texts(new File(TestApp.appDir(), book)).contains("第四章的文字。"));
		// the history tab shows the new chapter's unread count at once
		HomeScreens.idle();
		assertEquals("三体\n2\n", HomeScreenTest.texts(HomeScreens.page(home, 0)));
	}

	/**
	 * While the queue fetches a book's chapter list, the home screen's download button offers to
	 * cancel the downloads; cancelling stops the book before any of its chapters is fetched.
	 */
	@Test
	public void theHomeScreenCancelsTheQueuedDownload() throws Exception {
		// The gate is set before the site starts, so the first request for the chapter list is
		// held.
		listGate = new CountDownLatch(1);
		String site = startSite(true);
		// The home screen's history tab fetches a fixed address when it finds a network on its
		// refreshes: it opens offline and waits for that check, and the network is off again
		// before the run ends (its end refreshes the tab).
		HomeScreens.network(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		LoginMainActivity home = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		HomeScreens.waitForHistoryCheck();
		HomeScreens.network(true);

		// The book is queued for an update from its address; its chapter list is held back by the site.
		queue.addTaskWithOptions("三体", "三体", "http://" + site + "/book/7/", 1, 0, 0);
		queue.start();
		// The loop waits until the list request has reached the server and is being held.
		waitFor(() -> asked.contains("/book/7/"));
		home.findViewById(R.id.imgbtn_nav_record).performClick();
		// The positive button confirms the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HomeScreens.network(false);
		// The chapter list is released only after the cancel, so it reaches a book that is already
		// stopped.
		listGate.countDown();

		waitFor(() -> !queue.isRunning());
		// The extra 300 ms gives any chapter request that would follow time to reach the server.
		Thread.sleep(300);
		assertFalse(asked.toString(), asked.contains("/book/7/1.html") || asked.contains("/book/7/2.html") || asked.contains("/book/7/3.html"));
	}
}
