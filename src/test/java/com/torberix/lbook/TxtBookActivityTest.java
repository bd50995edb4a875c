/*
 * Drives TxtBookActivity through real screens. setUp writes a fresh three-chapter UTF-8 book under
 * the app directory; open builds the reader with its path and position and waits until a page is
 * laid out; key and menu send keys and pick menu entries. Screens the reader starts, such as the
 * chapter list, bookmarks and favourites, are built from the recorded intent and clicked, and
 * their result is handed back through returnTo. Positions everywhere are UTF-8 byte offsets into
 * text, which offsetOf and lineAt convert from and to book lines. AppSettings and shared
 * preferences are read directly to check what menu actions stored.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.HomeScreens;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The TXT reader, from the home screen's file explorer to its menu, lists and receivers. */
@RunWith(RobolectricTestRunner.class)
public class TxtBookActivityTest {
	/**
	 * The application that TestApp.start returned; its preferences are read and written directly.
	 */
	private AareadApp app;
	/**
	 * The book file, made canonical; the favourites check below compares stored paths with this
	 * one.
	 */
	private File book;
	/**
	 * The book's full text, kept so byte offsets can be computed from it; a test that edits it
	 * must write the file again.
	 */
	private String text;

	/**
	 * Polls done, idling the main looper between calls so that posted work and background results
	 * reach the UI; fails once 10 seconds pass.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		book = new File(TestApp.appDir(), "books/book.txt").getCanonicalFile();
		StringBuilder sb = new StringBuilder();
		// Each chapter is a heading plus 60 numbered lines, enough for several pages; chapter 1
		// takes 16 + 10 × 39 + 50 × 40 = 2406 bytes, so 第2章 starts at 2406 and 第3章 at 4812.
		for (int c = 1; c <= 3; c++) {
			sb.append("第" + c + "章 标题" + c + "\n");
			for (int i = 0; i < 60; i++)
				sb.append("卷" + c + "正文" + i + "号，用来填满页面。\n");
		}
		text = sb.toString();
		TestApp.write(book, text, "UTF-8");
	}

	private long offsetOf(String s) throws Exception {
		// Only the first occurrence counts, so the searched string must be unique in text.
		return text.substring(0, text.indexOf(s)).getBytes("UTF-8").length;
	}

	/** The line of the book at a byte offset. */
	private String lineAt(long offset) throws Exception {
		// The offset must fall on a UTF-8 character start and be followed by a newline, which
		// holds for every line start here.
		String rest = new String(java.util.Arrays.copyOfRange(text.getBytes("UTF-8"), (int) offset, text.getBytes("UTF-8").length), "UTF-8");
		return rest.substring(0, rest.indexOf('\n'));
	}

	private ActivityController<LoginMainActivity> home() throws Exception {
		return HomeScreens.open();
	}

	private static ActivityController<TxtBookActivity> open(Intent intent) throws Exception {
		final ActivityController<TxtBookActivity> controller = Robolectric.buildActivity(TxtBookActivity.class, intent).setup();
		// Setup returns before the page is laid out; waiting for content keeps tests from reading
		// an empty page.
		waitFor(() -> controller.get().bookView.getPageContent().length() > 0);
		return controller;
	}

	private ActivityController<TxtBookActivity> open(long position) throws Exception {
		return open(new Intent().putExtra("txtpath", book.getPath()).putExtra("position", position));
	}

	private static String page(TxtBookActivity reader) {
		// Ideographic spaces are removed and the ends trimmed before tests compare the page with
		// the book's words.
		return reader.bookView.getPageContent().replace("\u3000", "").trim();
	}

	private static void key(TxtBookActivity reader, int code) {
		// Calls onKeyDown directly, then idles so that the work the key posts has run before the
		// test checks the page.
		reader.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the reader's menu and clicks the grid entry with the label given. */
	private static void menu(TxtBookActivity reader, int label) {
		key(reader, KeyEvent.KEYCODE_MENU);
		// The grid is looked up in the menu's content view, which exists only after the menu key
		// has opened it.
		TestApp.clickLabel((GridView) reader.menuPopup.getContentView().findViewById(R.id.gridview_proitem), label);
	}

	/** Hands a screen's result back to the reader and lets it resume, as returning to it does. */
	private static void returnTo(ActivityController<TxtBookActivity> reader, Intent request, Activity from) throws Exception {
		// Pausing first and resuming afterwards delivers the result the way Android does when the
		// screen on top finishes.
		reader.pause();
		shadowOf(reader.get()).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		reader.resume();
		waitFor(() -> reader.get().bookView.getPageContent().length() > 0);
	}

	@Test
	public void theHomeToolbarExplorerOpensABookThatTurnsPagesBothWays() throws Exception {
		// The explorer is expected to list the folder of this stored path, which is why book.txt
		// is searched for below.
		app.getSharedPreferences("aareaderconfig", 0).edit().putString("localbook", book.getPath()).commit();
		ActivityController<LoginMainActivity> home = home();
		LoginMainActivity main = home.get();
		main.findViewById(R.id.imgbtn_nav_flip).performClick();
		// The flip button starts TxtExplorer for a result; the explorer is then built from that
		// same intent.
		Intent toExplorer = shadowOf(main).getNextStartedActivity();
		assertEquals(TxtExplorer.class.getName(), toExplorer.getComponent().getClassName());
		TxtExplorer explorer = Robolectric.buildActivity(TxtExplorer.class, toExplorer).setup().get();
		ListView list = explorer.getListView();
		int index = -1;
		for (int i = 0; i < explorer.getListAdapter().getCount(); i++)
			if ("book.txt".equals(((com.torberix.config.FileItem) explorer.getListAdapter().getItem(i)).name))
				index = i;
		shadowOf(list).performItemClick(index);
		home.pause();
		// The explorer's result, the picked file, is handed back to the home screen, which then
		// starts the reader.
		shadowOf(main).receiveResult(toExplorer, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		home.resume();
		Intent toReader = shadowOf(main).getNextStartedActivity();
		assertEquals(TxtBookActivity.class.getName(), toReader.getComponent().getClassName());

		TxtBookActivity reader = open(toReader).get();
		assertTrue(page(reader).startsWith("第1章"));
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(page(reader), page(reader).startsWith("卷1正文"));
		// A page down moves past the first page; page up returns to byte 0 and the heading.
		assertTrue(reader.bookView.getposition() > 0);
		key(reader, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, reader.bookView.getposition());
		assertTrue(page(reader).startsWith("第1章"));
	}

	/** Reads the book from its start a page on and leaves it; returns the position left at. */
	private static long readAPageAndLeave(ActivityController<TxtBookActivity> controller) {
		TxtBookActivity reader = controller.get();
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		long position = reader.bookView.getposition();
		key(reader, KeyEvent.KEYCODE_BACK);
		// 保存并退出: the book is not a favourite yet
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
		// Pause, stop and destroy complete the lifecycle the finishing reader goes through.
		controller.pause().stop().destroy();
		return position;
	}

	@Test
	public void leavingSavesThePositionThatTheHistoryTabReopens() throws Exception {
		long position = readAPageAndLeave(open(0));

		LoginMainActivity main = home().get();
		final android.widget.AdapterView history = (android.widget.AdapterView) main.findViewById(R.id.myhistory);
		// The history list fills asynchronously, so the click waits for a first row.
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
		// performItemClick needs the row's view, which the adapter builds fresh.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(position, again.getLongExtra("position", -1));
		TxtBookActivity reopened = open(again).get();
		// The reopened page starts with the line at the saved byte offset and reports the same
		// position.
		assertTrue(page(reopened).startsWith(lineAt(position)));
		assertEquals(position, reopened.bookView.getposition());
	}

	/** Read after an online book, the TXT book stands first in 最近阅读, and 上页 reopens it. */
	@Test
	public void theBookReadLastStandsFirstInTheHistoryAndTheContinueButtonOpensIt() throws Exception {
		HomeScreens.writeHistory("三体", 7);
		long position = readAPageAndLeave(open(0));

		LoginMainActivity main = home().get();
		Adapter history = ((AdapterView) main.findViewById(R.id.myhistory)).getAdapter();
		assertEquals(2, history.getCount());
		// There are two rows, the online book and the TXT book; the TXT one, of type 2, comes
		// first because it was read last.
		assertEquals(2, ((BookHis) history.getItem(0)).type);
		// The continue button opens the first history entry; its intent must carry the reader
		// class and the saved position.
		main.findViewById(R.id.imgbtn_nav_alt).performClick();
		HomeScreens.idle();
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(TxtBookActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(position, again.getLongExtra("position", -1));
	}

	@Test
	public void theMenusChapterListJumpsToTheChapterPicked() throws Exception {
		final ActivityController<TxtBookActivity> controller = open(0);
		// The chapter list needs the parser's result, so the menu is opened only once the parser
		// is ready.
		waitFor(() -> controller.get().bookView.isChapterParserReady());
		menu(controller.get(), R.string.chapterread);
		Intent request = shadowOf(controller.get()).getNextStartedActivity();
		ChapterExplorerActivity chapters = Robolectric.buildActivity(ChapterExplorerActivity.class, request).setup().get();
		shadowOf(chapters.getListView()).performItemClick(2);
		// Row 2 is the third chapter, 4812 bytes in.
		assertEquals(offsetOf("第3章"), shadowOf(chapters).getResultIntent().getLongExtra("position", -1));
		returnTo(controller, request, chapters);
		// The page starts at the chapter heading, followed by its first body line.
		assertTrue(page(controller.get()).startsWith("第3章标题3\n卷3正文0号"));
	}

	@Test
	public void aOneLetterSearchFromTheMenuSaysTheWordIsTooShort() throws Exception {
		TxtBookActivity reader = open(0).get();
		menu(reader, R.string.bottom_search);
		((EditText) reader.findViewById(R.id.searchinput)).setText("卷");
		// One character is below the minimum, so the reader shows searchlong instead of searching.
		reader.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.searchlong), ShadowToast.getTextOfLatestToast());
		assertTrue(app.getString(R.string.searchlong).contains("太短"));
		// No progress or result dialog stays up after the refusal.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void findsTextAndGoesToTheMatch() throws Exception {
		final TxtBookActivity reader = open(0).get();
		((EditText) reader.findViewById(R.id.searchinput)).setText("卷2正文30号");
		// The search box is part of the reader's layout, so it is filled without opening the
		// search menu.
		reader.findViewById(R.id.submit).performClick();
		// Searching runs in the background; the wait ends once a result is listed.
		waitFor(() -> reader.bookView.getSearchResult().size() > 0);
		reader.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(reader).contains("卷2正文30号，用来填满页面。"));
		// The match lies in chapter 2, after byte 2406.
		assertTrue(reader.bookView.getposition() > offsetOf("第2章"));
	}

	/** A word three times in two chapters: the message counts three hits and the first 下一个 goes to hit 1. */
	@Test
	public void theFirstNextFromTheBookStartGoesToTheFirstOfThreeHits() throws Exception {
		// Three hits, two in chapter 1 and one in chapter 2; the file is rewritten so that the
		// reader sees the marked text.
		text = text.replace("卷1正文20号", "卷1正文20号灯塔").replace("卷1正文40号", "卷1正文40号灯塔").replace("卷2正文30号", "卷2正文30号灯塔");
		TestApp.write(book, text, "UTF-8");
		TxtBookActivity reader = open(0).get();
		menu(reader, R.string.bottom_search);
		((EditText) reader.findViewById(R.id.searchinput)).setText("灯塔");
		reader.findViewById(R.id.submit).performClick();
		waitFor(() -> reader.bookView.getSearchParser().isready());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the parser is ready, the idle lets its toast with the total be shown.
		assertEquals("共找到3项", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("找到1项", ShadowToast.getTextOfLatestToast());
		// The first hit's line starts at 16 + 10 × 39 + 10 × 40 = 806 bytes; the appended 灯塔 comes
		// after that start and does not move it.
		assertEquals(offsetOf("卷1正文20号灯塔"), reader.bookView.getposition());
		assertTrue(page(reader), page(reader).startsWith("卷1正文20号灯塔"));
	}

	@Test
	public void aBookmarkIsKeptListedAndReturnsToItsPage() throws Exception {
		ActivityController<TxtBookActivity> controller = open(0);
		TxtBookActivity reader = controller.get();
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		long position = reader.bookView.getposition();
		menu(reader, R.string.bottom_markfav);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("我的书签");
		// The bookmark is saved at the position read after the first page turn.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Turning another page means that returning to the mark must move the reader back.
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		menu(reader, R.string.bookmark);
		Intent request = shadowOf(reader).getNextStartedActivity();
		TxtMarkExplorer marks = Robolectric.buildActivity(TxtMarkExplorer.class, request).setup().get();
		assertEquals(1, marks.getListView().getAdapter().getCount());
		// The typed name is the list item's desc.
		assertEquals("我的书签", ((com.torberix.his.BookHis) marks.getListView().getAdapter().getItem(0)).desc);
		shadowOf(marks.getListView()).performItemClick(0);
		// The picked mark returns the exact byte offset that was saved.
		assertEquals(position, shadowOf(marks).getResultIntent().getLongExtra("position", -1));
		returnTo(controller, request, marks);
		assertTrue(page(controller.get()).contains(lineAt(position)));
	}

	@Test
	public void theMenusFavouriteIsListedInTheFavouritesExplorer() throws Exception {
		TxtBookActivity reader = open(0).get();
		// The favourite entry stores the book at once; a separately built FavExplorer then lists
		// it.
		menu(reader, R.string.bottom_fav);
		FavExplorer favourites = Robolectric.buildActivity(FavExplorer.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, favourites.getListView().getAdapter().getCount());
		// The stored path equals the canonical path setUp used.
		assertEquals(book.getPath(), ((FavoriteRecord) favourites.getListView().getAdapter().getItem(0)).path);
	}

	/** A tapped favourite hands its book and place to the reader; its context menu's first item removes it. */
	@Test
	public void aFavouriteOpensTheReaderAtItsPlaceAndIsRemovedFromTheFavourites() throws Exception {
		TxtBookActivity reader = open(0).get();
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		long position = reader.bookView.getposition();
		menu(reader, R.string.bottom_fav);
		FavExplorer favourites = Robolectric.buildActivity(FavExplorer.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(favourites.getListView()).performItemClick(0);
		// A tap finishes the list with RESULT_OK and an intent the reader can be opened with
		// directly.
		assertTrue(favourites.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
		Intent result = shadowOf(favourites).getResultIntent();
		assertEquals(position, result.getLongExtra("position", -1));
		assertTrue(page(open(result).get()).startsWith(lineAt(position)));

		// A new explorer rebuilds the list from storage.
		favourites = Robolectric.buildActivity(FavExplorer.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = favourites.getListView();
		list.showContextMenuForChild(list.getChildAt(0));
		// Item 0 of the context menu removes the favourite at once, from both the list and the
		// database.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new FavoriteDatabase(app).isFavorite(book.getPath()));
	}

	/**
	 * Native graphics gives real text measurement, so a larger font visibly fits less text on a
	 * page.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMenusZoomInEntryEnlargesTheTextAndKeepsTheScale() throws Exception {
		TxtBookActivity reader = open(0).get();
		float scale = AppSettings.fontScale;
		int shown = page(reader).length();
		menu(reader, R.string.bottom_add);
		// Each zoom-in step adds 0.2 to the scale.
		assertEquals(scale + 0.2f, AppSettings.fontScale, 0.001f);
		// The scale is stored under fontScale in its string form.
		assertEquals(String.valueOf(AppSettings.fontScale), app.getSharedPreferences("aareaderconfig", 0).getString("fontScale", null));
		// larger letters: the page holds less of the book
		assertTrue(page(reader).startsWith("第1章"));
		assertTrue(page(reader).length() < shown);
	}

	/**
	 * Native graphics is also needed to read painted pixels back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMenusBackgroundButtonRepaintsThePageInItsColour() throws Exception {
		TxtBookActivity reader = open(0).get();
		// The background entry opens a panel whose dpbt3 button chooses mode 3.
		menu(reader, R.string.bottom_livezoom);
		reader.menuPopup.getContentView().findViewById(R.id.dpbt3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The mode is stored as the string "3" and mirrored in AppSettings.bgMode.
		assertEquals("3", app.getSharedPreferences("aareaderconfig", 0).getString("bgmode", null));
		assertEquals(3, AppSettings.bgMode);
		// the reader's frame paints the background under the page: mode 3's own colour, #CEEBCE
		Bitmap shot = Bitmap.createBitmap(reader.costLayout.getWidth(), reader.costLayout.getHeight(), Bitmap.Config.ARGB_8888);
		reader.costLayout.draw(new Canvas(shot));
		// The pixel is taken at the left edge, half-way down.
		assertEquals(0xFFCEEBCE, shot.getPixel(0, shot.getHeight() / 2));
	}

	@Test
	public void aCallPausesReadingAloudAndItsEndResumesIt() throws Exception {
		TxtBookActivity reader = open(0).get();
		// These globals make reading aloud count as running before the call arrives.
		AppSettings.pageTurnCount = 3;
		AppSettings.autoModeRunning = true;
		// A ringing state stops reading and sets pausedByCall; the idle state afterwards resumes
		// reading and clears the flag.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppSettings.autoModeRunning);
		assertTrue(reader.pausedByCall);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppSettings.autoModeRunning);
		assertFalse(reader.pausedByCall);
	}

	@Test
	public void theScreenGoingOffHoldsThePageUntilItComesBack() throws Exception {
		TxtBookActivity reader = open(0).get();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen off sets ishome; ACTION_USER_PRESENT, sent when the user unlocks, clears it.
		assertTrue(reader.bookView.ishome);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(reader.bookView.ishome);
	}
}
