package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;
import com.torberix.rule.SiteRuleManager;
import com.torberix.readbook.ChapterItem;
import com.torberix.widget.ChapterPicker;
import com.torberix.widget.NumberPicker;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A searched book's chapter list from the site, and chapters chosen from it downloaded into the book's folder. */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private void serve(String path, String html) {
		server.createContext(path, exchange -> {
			byte[] body = html.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private static String texts(File dir) throws Exception {
		StringBuilder all = new StringBuilder();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".txt"))
				all.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
		}
		return all.toString();
	}

	@Test
	public void theChapterListComesFromTheSiteAndChosenChaptersAreDownloaded() throws Exception {
		AareadApp app = TestApp.start();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/book/7/", "<html><body><div id='list'><dl><dd><a href='1.html'>第一章 开始</a></dd>"
				+ "<dd><a href='2.html'>第二章 继续</a></dd><dd><a href='3.html'>第三章 结束</a></dd></dl></div></body></html>");
		serve("/book/7/1.html", "<html><body><div id='content'>第一章的文字。</div></body></html>");
		serve("/book/7/2.html", "<html><body><div id='content'>第二章的文字。</div></body></html>");
		serve("/book/7/3.html", "<html><body><div id='content'>第三章的文字。</div></body></html>");
		server.start();
		String site = "127.0.0.1:" + server.getAddress().getPort();
		TestApp.write(new File(SiteRuleManager.rulePath, "local.json"), "{\"sitename\":\"本地站\",\"version\":\"1\","
				+ "\"searchrule\":{\"siteindex\":\"" + site + "\",\"searchencoder\":\"UTF-8\",\"chapterencoder\":\"UTF-8\"},"
				+ "\"contentrule\":{\"listrulebase\":\"//div[@id='list']//dd\",\"listrulename\":\"a\",\"listruleurl\":\"a/@href\","
				+ "\"txtrulebase\":\"//div[@id='content']\",\"txtrule\":\".\"}}", "UTF-8");
		app.ensureInitialized();
		SiteRuleManager.refreshSiteInfos();
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));

		// As the search screen opens a chosen result (BookSearchActivity.openChapterWithOptions).
		Intent intent = new Intent(app, ChapterActivity.class);
		intent.putExtra("issearchbook", true);
		intent.putExtra("isnewbook", true);
		intent.putExtra("ischangeurl", false);
		intent.putExtra("bookName", "三体");
		intent.putExtra("bookSavePath", "三体");
		intent.putExtra("bookPath", "http://" + site + "/book/7/");
		intent.putExtra("bookSite", site);
		final ChapterActivity activity = Robolectric.buildActivity(ChapterActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.chapterlist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("第二章 继续", ((ChapterItem) list.getAdapter().getItem(1)).title);

		// A new book's first update fetches every chapter; its texts are removed so that the chosen
		// ones are fetched again. The menu opens once the service is idle.
		final File bookDir = new File(TestApp.appDir(), "三体");
		waitFor(() -> !activity.downloadService.isRunning());
		for (File f : bookDir.listFiles())
			if (f.getName().endsWith(".txt"))
				f.delete();
		activity.findViewById(R.id.chapter_back_button).performClick();
		ListView menu = ReflectionHelpers.getField(activity.actionPopup, "listView");
		menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
		ChapterPicker picker = (ChapterPicker) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.from_picker)).setCurrent(1);
		((NumberPicker) picker.findViewById(R.id.to_picker)).setCurrent(2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> texts(bookDir).contains("第二章的文字。") && !activity.downloadService.isRunning());
		assertTrue(texts(bookDir).contains("第一章的文字。"));
		assertTrue(!texts(bookDir).contains("第三章的文字。"));
	}
}
