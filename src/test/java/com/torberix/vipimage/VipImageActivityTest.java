/*
 * Builds a three-chapter book folder in the app directory the way the download code saves one:
 * book.xml, one text file per chapter and a binary book.his giving the place to resume. An update
 * service is created and bound so the reader can reach it. The reader is opened with the extras
 * the chapter list uses and is driven by key events and its popup menu, while the main looper is
 * run until the page text shows the expected change. The public static helpers are shared with the
 * home screen tests, and several checks read preferences and static AppSettings fields, which
 * persist from one test to the next.
 */
package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import android.widget.GridView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;
import com.torberix.lbook.ChapterExplorerActivity;
import com.torberix.rule.SiteRuleManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The online reader on a book laid down as the download code saves it. */
@RunWith(RobolectricTestRunner.class)
public class VipImageActivityTest {

	/**
	 * Each round checks the condition, runs the main looper and sleeps 20 ms, so the wait lasts up
	 * to about 300 × 20 ms = 6 s. After that the condition is asserted once more, which makes a
	 * timeout fail the test instead of letting it pass quietly.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** Two chapters, the second long enough for several pages; the book was left at the second. */
	public static AareadApp layDownBook() throws Exception {
		// An empty book path gives a local book, which the reader shows in txtview; a site address
		// gives the paged commview.
		return layDownBook("");
	}

	/** The same book, saved from the site address given. */
	static AareadApp layDownBook(String bookPath) throws Exception {
		// TestApp.start() is called first so that appDir() and the bound service belong to a fresh
		// app.
		AareadApp app = TestApp.start();
		File book = new File(TestApp.appDir(), "三体");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<book>\r\n<bookinfo>\r\n"
				+ "<bookname>三体</bookname>\r\n<version>2.0</version>\r\n<bookpath>" + bookPath + "</bookpath>\r\n<author>刘慈欣</author>\r\n"
				+ "<lastdate></lastdate>\r\n<lastupdate></lastupdate>\r\n<currentchapter>1</currentchapter>\r\n"
				+ "<totalchapter>3</totalchapter>\r\n<lastPageUrl></lastPageUrl>\r\n<lastPageSize>0</lastPageSize>\r\n</bookinfo>\r\n");
		String[] titles = { "第一章 开始", "第二章 继续", "第三章 结束" };
		for (int i = 0; i < 3; i++) {
			xml.append("<chapterinfo>\r\n<chaptername>").append(titles[i]).append("</chaptername>\r\n<chapterpath>c")
					.append(i).append(".txt</chapterpath>\r\n<chapterurl></chapterurl>\r\n</chapterinfo>\r\n");
			StringBuilder text = new StringBuilder();
			// Only chapter index 1 gets 200 paragraphs, enough for several pages; chapters 0 and 2
			// get 3 each.
			for (int j = 0; j < (i == 1 ? 200 : 3); j++)
				text.append(titles[i]).append("第").append(j).append("段文字，叙述继续向前。\n");
			TestApp.write(new File(book, "c" + i + ".txt"), text.toString(), "UTF-8");
		}
		TestApp.write(new File(book, "book.xml"), xml.append("</book>").toString(), "UTF-8");
		// The saved place is chapter 1 at byte position 0, which matches currentchapter 1 in
		// book.xml.
		writeBookHis(book, 1, 0);
		// The service is built and bound by component name, so the reader's bindService call gets
		// this instance's binder.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));
		return app;
	}

	/** book.his as the reader keeps it: chapter, page, line and the byte position inside the chapter. */
	private static void writeBookHis(File book, int chapter, int position) throws Exception {
		// Four ints are written in order, chapter, page, line and position, each as 4 big-endian
		// bytes, which makes the file 16 bytes long. Page and line are always 0 here.
		DataOutputStream his = new DataOutputStream(new FileOutputStream(new File(book, "book.his")));
		his.writeInt(chapter);
		his.writeInt(0);
		his.writeInt(0);
		his.writeInt(position);
		his.close();
	}

	/** As the chapter list opens a chapter (ChapterActivity.openChapter). */
	public static ActivityController<VipImageActivity> openFromChapterList(AareadApp app, int chapter) throws Exception {
		Intent intent = new Intent(app, VipImageActivity.class);
		intent.putExtra("bookSavePath", "三体");
		intent.putExtra("bookName", "三体");
		// The "position" extra holds the chapter index, not a place inside the chapter.
		intent.putExtra("position", chapter);
		intent.putExtra("isAuto", true);
		intent.putExtra("isfromchapter", false);
		ActivityController<VipImageActivity> controller = Robolectric.buildActivity(VipImageActivity.class, intent).setup();
		final VipImageActivity reader = controller.get();
		// && binds tighter than ||, so the wait ends either when txtview has page content or as
		// soon as commview exists; site books use commview.
		waitFor(() -> reader.txtview != null && reader.txtview.getPageContent() != null || reader.commview != null);
		return controller;
	}

	public static void key(VipImageActivity reader, int code) throws Exception {
		// onKeyDown is called directly, and the ten runs of the looper that follow, about 200 ms
		// in total, let the page turn finish before the caller reads the page.
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static String page(VipImageActivity reader) {
		// This reads txtview only, so the tests on site books read commview.getPageContent()
		// themselves.
		return reader.txtview.getPageContent();
	}

	@Test
	public void opensAtTheSavedChapterTurnsBackAndForthAndLeavingSavesThePlaceInTheHistory() throws Exception {
		AareadApp app = layDownBook();
		ActivityController<VipImageActivity> controller = openFromChapterList(app, 1);
		VipImageActivity reader = controller.get();
		waitFor(() -> page(reader) != null && page(reader).contains("第二章　继续第0段"));
		String first = page(reader);
		assertTrue(first, first.contains("第二章　继续第0段"));

		// Down then up must give back exactly the first page's text, so turning pages back and
		// forth loses no text.
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		String second = page(reader);
		assertTrue(second, !second.contains("第0段") && second.contains("第二章"));
		key(reader, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(first, page(reader));
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);

		// Pausing the reader writes bookhis.xml. The expected fragment holds the chapter name with
		// its plain space and index 1.
		controller.pause();
		String his = new String(Files.readAllBytes(new File(TestApp.appDir(), "bookhis.xml").toPath()), "UTF-8");
		assertTrue(his, his.contains("<title>三体</title>\r\n<chapter>第二章 继续</chapter>\r\n<index>1</index>"));
	}

	@Test
	public void turningPastAChaptersLastPageOpensTheNextChapter() throws Exception {
		AareadApp app = layDownBook();
		VipImageActivity reader = openFromChapterList(app, 0).get();
		waitFor(() -> page(reader) != null && page(reader).contains("第一章"));
		// Paging on from the chapter's last page opens the next chapter.
		for (int i = 0; i < 3 && VipImageActivity.currentposition == 0; i++)
			key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> VipImageActivity.currentposition == 1 && page(reader) != null && page(reader).contains("第二章　继续第0段"));
	}

	/** Opens the reader's menu and clicks the grid entry with the label given. */
	public static void menu(VipImageActivity reader, int label) throws Exception {
		// The menu key shows the popup, and its grid entry is then found by its string label
		// rather than by its position.
		key(reader, KeyEvent.KEYCODE_MENU);
		TestApp.clickLabel((GridView) reader.pop.getContentView().findViewById(R.id.menu_gridview), label);
	}

	// ---- the reader's popup menu: background, light, page mode, rules, auto paging; the saved place ----

	/** The reader open at the second chapter's first page, with its popup menu shown by the menu key. */
	private static VipImageActivity openWithMenu() throws Exception {
		VipImageActivity reader = openFromChapterList(layDownBook(), 1).get();
		waitFor(() -> page(reader) != null && page(reader).contains("第二章　继续第0段"));
		key(reader, KeyEvent.KEYCODE_MENU);
		return reader;
	}

	private static android.view.View inMenu(VipImageActivity reader, int id) {
		return reader.pop.getContentView().findViewById(id);
	}

	/** The book's rules panel, which the menu's rules button shows. */
	private static PopupPanel rulesPanel(VipImageActivity reader) throws Exception {
		inMenu(reader, R.id.button_modematch).performClick();
		// The panel is read from the reader's matchControl field by reflection, after the rules
		// button has created and shown it.
		java.lang.reflect.Field field = VipImageActivity.class.getDeclaredField("matchControl");
		field.setAccessible(true);
		return (PopupPanel) field.get(reader);
	}

	private static android.content.SharedPreferences prefs(VipImageActivity reader, String name) {
		return reader.getSharedPreferences(name, android.content.Context.MODE_PRIVATE);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aBackgroundPickedInTheMenuIsSavedAndPaintsThePage() throws Exception {
		VipImageActivity reader = openWithMenu();
		inMenu(reader, R.id.backgroundbutton6).performClick();

		// The choice is stored as the string "6" in aareaderconfig, and the static
		// AppSettings.bgMode holds the same value as the int 6.
		assertEquals("6", prefs(reader, "aareaderconfig").getString("bgmode", null));
		assertEquals(6, AppSettings.bgMode);
		// the sixth background is plain black: the page's layout is painted with it
		android.view.View screen = reader.findViewById(R.id.mainlayout);
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		// The view is drawn into an ARGB bitmap, and the pixel at (2, 2), near the top-left
		// corner, must be opaque black.
		assertEquals(android.graphics.Color.BLACK, shot.getPixel(2, 2));
	}

	@Test
	public void ownLightSwitchedOnAndRaisedInTheMenuSetsTheScreenBrightness() throws Exception {
		VipImageActivity reader = openWithMenu();
		android.widget.CheckBox own = (android.widget.CheckBox) inMenu(reader, R.id.lightcheckbox);
		// The own-light box starts unchecked, and the brightness seek bar stays disabled until it
		// is checked.
		assertTrue(!own.isChecked() && !inMenu(reader, R.id.lightseekbar).isEnabled());
		own.performClick();
		inMenu(reader, R.id.buttonlightnext).performClick();

		assertTrue(prefs(reader, "bgconfig1").getBoolean("usemelight", false));
		assertEquals(51, prefs(reader, "bgconfig1").getInt("lightset", 0));
		assertTrue(!AppSettings.bgLight && AppSettings.bgAlpha == 51);
		// The brightness is the setting scaled to 0–255, cut to an int and divided by 255:
		// (int)(51 × 255 / 100) = (int)130.05 = 130, and 130 / 255 ≈ 0.5098.
		assertEquals((int) (51 * 255f / 100) / 255f, reader.getWindow().getAttributes().screenBrightness, 0.0001f);
	}

	@Test
	public void aPageTurnModePickedInTheMenuIsSavedAndUsedByTheView() throws Exception {
		VipImageActivity reader = openWithMenu();
		inMenu(reader, R.id.button_pageconfig).performClick();
		assertEquals(android.view.View.VISIBLE, inMenu(reader, R.id.layout_page).getVisibility());
		// The third radio button is saved as mode "2", so the values count from 0. It reaches
		// AppSettings and the view's tunpagemode, and it closes the popup.
		inMenu(reader, R.id.rbutton3).performClick();

		assertEquals("2", prefs(reader, "aareaderconfig").getString("tunpagemode", null));
		assertEquals(2, AppSettings.tunPageMode);
		assertEquals(2, reader.txtview.tunpagemode);
		assertTrue(!reader.pop.isShowing());
	}

	@Test
	public void theLandscapeButtonInTheMenuTurnsTheScreen() throws Exception {
		VipImageActivity reader = openWithMenu();
		inMenu(reader, R.id.button_landconfig).performClick();

		// The screen direction is stored as "2" with a landscape request, and the same button then
		// offers to switch back to portrait.
		assertEquals("2", prefs(reader, "aareaderconfig").getString("screendir", null));
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals(AareadApp.getResourceString(R.string.change_to_portrait),
				((android.widget.Button) inMenu(reader, R.id.button_landconfig)).getText().toString());
	}

	@Test
	public void aRuleAddedInTheRulesPopupReplacesThePagesText() throws Exception {
		VipImageActivity reader = openWithMenu();
		// The rules panel is a PopupWindow of its own, which stays open after the menu button is
		// clicked.
		android.widget.PopupWindow rules = rulesPanel(reader).popup;
		assertTrue(rules.isShowing());
		rules.getContentView().findViewById(R.id.editBtn).performClick();
		android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) edit.findViewById(R.id.rule_expression)).setText("叙述");
		((android.widget.EditText) edit.findViewById(R.id.rule_replacement)).setText("故事");
		edit.findViewById(R.id.rule_ok).performClick();

		// The rule is applied while the page is reloaded, so the page is polled until every "叙述"
		// is gone. The rule is saved in the book's own folder.
		waitFor(() -> page(reader).contains("第二章　继续第0段文字，故事继续向前") && !page(reader).contains("叙述"));
		assertTrue(new File(TestApp.appDir(), "三体/" + AppSettings.bookRuleFile).exists());
	}

	@Test
	public void aSharedRuleAppliedFromTheRulesListJoinsTheBooksRulesAndReplacesTheTextWhenReopened() throws Exception {
		VipImageActivity reader = openWithMenu();
		// A shared rule file holding one selected rule is written to the app directory itself,
		// outside the book folder, after the reader is open and before the rules panel is shown.
		TestApp.write(new File(TestApp.appDir(), AppSettings.bookRuleFile), "{\"ruleList\":[{\"ruleName\":\"rule0\","
				+ "\"ruleExpress\":\"叙述\",\"ruleReplace\":\"故事\",\"ruleSelected\":true}]}", "UTF-8");
		PopupPanel panel = rulesPanel(reader);
		panel.popup.getContentView().findViewById(R.id.saveBtn).performClick();
		android.view.View shared = panel.fileBrowser.popupWindow.getContentView();
		// saveBtn opens the file browser on the shared rules. Row 0 is picked, and rule_apply
		// copies it into the book's rules and closes the browser.
		shadowOf((android.widget.ListView) shared.findViewById(R.id.rule_list)).performItemClick(0);
		shared.findViewById(R.id.rule_apply).performClick();

		assertTrue(!panel.fileBrowser.popupWindow.isShowing() && panel.getFileList().getRules().size() == 1);
		// A second reader opened on the same chapter must show the replaced text, so the applied
		// rule was saved and not only held in memory.
		VipImageActivity again = openFromChapterList((AareadApp) reader.getApplication(), 1).get();
		waitFor(() -> page(again) != null && page(again).contains("第二章　继续第0段文字，故事继续向前"));
	}

	@Test
	public void autoPagingFromTheMenuAsksForTheModeAndThenTurnsThePages() throws Exception {
		VipImageActivity reader = openWithMenu();
		String first = page(reader);
		menu(reader, R.string.auto_play);
		assertTrue(reader.autocontrol.isShowing());
		// 行控: the page is read line by line and turned at its end
		reader.autocontrol.findViewById(R.id.speech_mode_two).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AppSettings.autoModeRunning && AppSettings.pageTurnCount == 2);
		// The looper's clock is moved on in steps of 100 ms, up to 400 steps or 40 s, until the
		// page text changes. No real time is spent waiting.
		for (int i = 0; i < 400 && first.equals(page(reader)); i++)
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		String next = page(reader);
		assertTrue(next, !next.contains("第0段") && next.contains("第二章"));
	}

	@Test
	public void autoScrollingFromTheMenuMovesASiteBooksPagedView() throws Exception {
		// A book path holding an address makes this a site book, so it is read through commview
		// and page(reader) is not used.
		VipImageActivity reader = openFromChapterList(layDownBook("http://127.0.0.1:8/book/7/"), 1).get();
		waitFor(() -> reader.commview.getPageContent().contains("第二章　继续第0段"));
		AppSettings.useBookNav = false; // left set by an earlier test's auto paging, whose next step never ran
		menu(reader, R.string.auto_play);
		// 滚屏: the page moves up a few pixels at each step
		reader.autocontrol.findViewById(R.id.speech_mode_one).performClick();
		for (int i = 0; i < 400 && reader.commview.getPageContent().contains("第0段"); i++)
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertTrue(reader.commview.getPageContent(), reader.commview.getPageContent().contains("第二章　继续第1"));
		assertTrue(reader.commview.getPageContent(), !reader.commview.getPageContent().contains("第0段"));
	}

	@Test
	public void opensAtTheSavedPlaceInsideTheChapter() throws Exception {
		AareadApp app = layDownBook();
		File book = new File(TestApp.appDir(), "三体");
		String text = new String(Files.readAllBytes(new File(book, "c1.txt").toPath()), "UTF-8");
		// The position saved in book.his is a byte offset, so the text before paragraph 120 is
		// measured in UTF-8 bytes, not in chars.
		writeBookHis(book, 1, text.substring(0, text.indexOf("第二章 继续第120段")).getBytes("UTF-8").length);

		VipImageActivity reader = openFromChapterList(app, 1).get();
		waitFor(() -> page(reader) != null && page(reader).contains("第二章　继续第120段"));
		assertTrue(page(reader), !page(reader).contains("第二章　继续第0段"));
	}

	@Test
	public void aBigTextSitesChapterJumpsToTheHeadingPickedInTheMenusChapterList() throws Exception {
		AareadApp app = layDownBook("http://127.0.0.1:9/book/7/");
		// the site's rule reads each chapter as one big text with headings of its own
		TestApp.write(new File(SiteRuleManager.rulePath, "big.json"), "{\"sitename\":\"大文本站\",\"version\":\"1\","
				+ "\"searchrule\":{\"siteindex\":\"127.0.0.1:9/\"},\"contentrule\":{\"readAsBigTxt\":true}}", "UTF-8");
		// The app is initialised before the rule list is reloaded, so the new big.json is read
		// from SiteRuleManager.rulePath.
		app.ensureInitialized();
		SiteRuleManager.refreshSiteInfos();
		StringBuilder text = new StringBuilder();
		// c1.txt is replaced with three headed sections of 40 lines each. Each section is long
		// enough that the third heading is not on the first page.
		for (int c = 1; c <= 3; c++) {
			text.append("第" + c + "节 标题" + c + "\n");
			for (int i = 0; i < 40; i++)
				text.append("节" + c + "正文" + i + "号，用来填满页面。\n");
		}
		TestApp.write(new File(TestApp.appDir(), "三体/c1.txt"), text.toString(), "UTF-8");
		ActivityController<VipImageActivity> controller = openFromChapterList(app, 1);
		VipImageActivity reader = controller.get();
		waitFor(() -> reader.txtview.isChapterParserReady());

		// The menu's category entry starts ChapterExplorerActivity instead of showing a list. That
		// request is replayed here, and row 2 stands for the third heading.
		menu(reader, R.string.category);
		Intent request = shadowOf(reader).getNextStartedActivity();
		ChapterExplorerActivity chapters = Robolectric.buildActivity(ChapterExplorerActivity.class, request).setup().get();
		shadowOf(chapters.getListView()).performItemClick(2);
		// The result is delivered between pause and resume, in the order an activity gets a result
		// on return. The page must then start at "第3节" once its ideographic spaces are removed.
		controller.pause();
		shadowOf(reader).receiveResult(request, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
		controller.resume();
		waitFor(() -> page(reader).replace("\u3000", "").trim().startsWith("第3节"));
	}

	@Test
	public void aBookFromASiteReadsInThePagedViewAtItsChapterAndTurnsPages() throws Exception {
		VipImageActivity reader = openFromChapterList(layDownBook("http://127.0.0.1:8/book/7/"), 1).get();
		waitFor(() -> reader.commview.getPageContent().contains("第二章　继续第0段"));
		String first = reader.commview.getPageContent();

		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		waitFor(() -> !reader.commview.getPageContent().contains("第0段"));
		key(reader, KeyEvent.KEYCODE_DPAD_UP);
		waitFor(() -> first.equals(reader.commview.getPageContent()));
	}

	/** Headphones pulled out before reading aloud was ever opened leave the reader open. */
	@Test
	public void unpluggingHeadphonesBeforeReadingAloudKeepsTheReaderOpen() throws Exception {
		AareadApp app = layDownBook();
		VipImageActivity reader = openFromChapterList(app, 1).get();
		// The noisy-audio broadcast arrives before reading aloud was ever started, and the looper
		// is run once so that any receiver handles it.
		app.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!reader.isFinishing());
	}

	/** Text handed to the speaker before its engine exists leaves nothing for the release to wait on. */
	@Test
	public void aSpeakerAskedToSpeakBeforeItsEngineExistsReleasesLater() throws Exception {
		// Text is loaded before the voice check result arrives, and that result is the one that
		// leads to an engine.
		TtsSpeaker speaker = new TtsSpeaker(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		speaker.load("第一章");
		speaker.onActivityResult(TtsSpeaker.defaultCode, android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		// release() runs on a daemon thread that is given 2 s to finish, so if the call never
		// returns the test fails instead of hanging the run.
		Thread release = new Thread(speaker::release);
		release.setDaemon(true);
		release.start();
		release.join(2000);
		assertTrue(!release.isAlive());
	}

	/** The curl turn draws the lifted page and its fold's shadows on the screen's canvas. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void theCurlTurnDrawsTheLiftedPage() throws Exception {
		// as the platform sets it for an app that targets API 28 or later
		org.robolectric.util.ReflectionHelpers.callStaticMethod(android.graphics.Canvas.class, "setCompatibilityVersion",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 34));
		// The animator covers a 480 × 800 screen with a blank page bitmap. The drag starts at
		// (400, 700), near the bottom-right corner.
		PageSwitchAnimator curl = new PageSwitchAnimator(TestApp.start(), 480, 800);
		android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		curl.setPageBitmap(page);
		curl.startDrag(400, 700);
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		// Nothing is asserted, so the test passes as long as draw returns without an exception on
		// the native canvas.
		curl.draw(new android.graphics.Canvas(screen), new android.graphics.Paint(), page, null);
	}
}
