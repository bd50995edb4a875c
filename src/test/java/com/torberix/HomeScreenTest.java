package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torberix.vipimage.VipImageActivityTest.key;
import static com.torberix.vipimage.VipImageActivityTest.layDownBook;
import static com.torberix.vipimage.VipImageActivityTest.menu;
import static com.torberix.vipimage.VipImageActivityTest.openFromChapterList;
import static com.torberix.vipimage.VipImageActivityTest.page;
import static com.torberix.vipimage.VipImageActivityTest.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.service.UpdateService;
import com.torberix.fragment.ListPickerDialog;
import com.torberix.his.BookHis;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** From the launcher to the home screen, whose tabs show what the app folder holds. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static String texts(Fragment fragment) {
		StringBuilder out = new StringBuilder();
		texts(fragment.getView(), out);
		return out.toString();
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void theLauncherOpensTheHomeScreenWithItsTabsFilled() throws Exception {
		AareadApp app = TestApp.start();
		File dir = TestApp.appDir();
		new File(dir, "球状闪电").mkdirs();
		HomeScreens.writeHistory("三体", 0);
		TestApp.write(new File(dir, "bookfav.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ "<book>\r\n<title>%E7%90%83%E7%8A%B6%E9%97%AA%E7%94%B5</title>\r\n<desc></desc>\r\n<chapter></chapter>\r\n"
				+ "<index>0</index>\r\n<path></path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-02 10:00</date>\r\n"
				+ "<funid>1</funid>\r\n</book>\r\n</bookhis>\r\n", "UTF-8");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// No network: the history tab's online config fetch names an outside address.
		HomeScreens.network(false);
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(main).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		assertNotNull(next);
		LoginMainActivity home = Robolectric.buildActivity(LoginMainActivity.class, next).setup().get();
		idle();

		assertTrue(texts(LoginMainActivity.bookHisFragment).contains("三体"));
		assertTrue(texts(LoginMainActivity.booklistFragment).contains("球状闪电"));
		home.tabButtons[2].performClick();
		idle();
		ListView favourites = (ListView) LoginMainActivity.bookFavFragment.getView().findViewById(R.id.listview);
		StringBuilder row = new StringBuilder();
		texts(favourites.getAdapter().getView(0, null, favourites), row);
		assertTrue(row.toString().contains("球状闪电"));
	}

	/** The toolbar's download button clears the update service's queue and starts a run, which reports back to the home screen. */
	@Test
	public void theDownloadButtonStartsAnUpdateRunInTheService() throws Exception {
		TestApp.start();
		LoginMainActivity home = HomeScreens.open().get();
		HomeScreens.network(true);
		home.findViewById(R.id.imgbtn_nav_record).performClick();
		// off again before the run ends: its end reloads the history tab, which fetches a fixed address when online
		HomeScreens.network(false);
		assertTrue(home.progressDialog.isShowing());
		String ended = home.getString(R.string.update_ended);
		for (int i = 0; i < 50 && !ended.contentEquals(home.loadingText.getText()); i++) {
			HomeScreens.idle();
		}
		assertEquals(ended, home.loadingText.getText().toString());
	}

	/** A second tap on a tab acts on its own list: on 收藏 no history jump list opens, on 最近阅读 it does. */
	@Test
	public void aSecondTapOnATabActsOnItsOwnList() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 0);
		HomeScreens.writeFavourites("球状闪电");
		LoginMainActivity home = HomeScreens.open().get();
		home.tabButtons[2].performClick();
		home.tabButtons[2].performClick();
		HomeScreens.idle();
		assertNull(ShadowDialog.getLatestDialog());
		home.tabButtons[0].performClick();
		home.tabButtons[0].performClick();
		HomeScreens.idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ListPickerDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	/** The toolbar's continue button opens the book last read, where reading stopped. */
	@Test
	public void theContinueButtonOpensTheLastBookRead() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 7);
		LoginMainActivity home = HomeScreens.open().get();
		home.findViewById(R.id.imgbtn_nav_alt).performClick();
		HomeScreens.idle();
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("三体", reader.getStringExtra("bookName"));
		assertEquals(7, reader.getIntExtra("position", -1));
	}

	/** On the history tab the menu shows download and exit, not upload; its exit button opens the chosen book. */
	@Test
	public void theHistoryTabsMenuExitButtonOpensTheChosenBook() throws Exception {
		TestApp.start();
		HomeScreens.writeHistory("三体", 7);
		LoginMainActivity home = HomeScreens.open().get();
		home.findViewById(R.id.btn_nav_toggle).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nav_menu_btn_download).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.nav_menu_btn_upload).getVisibility());
		home.findViewById(R.id.nav_menu_btn_exit).performClick();
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("三体", reader.getStringExtra("bookName"));
	}

	/** On the book-list tab the menu's upload button reloads the list from the app folder. */
	@Test
	public void theBookListMenuUploadButtonReloadsTheList() throws Exception {
		TestApp.start();
		LoginMainActivity home = HomeScreens.open().get();
		home.tabButtons[1].performClick();
		HomeScreens.idle();
		new File(TestApp.appDir(), "球状闪电").mkdirs();
		home.findViewById(R.id.btn_nav_toggle).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nav_menu_btn_upload).getVisibility());
		home.findViewById(R.id.nav_menu_btn_upload).performClick();
		HomeScreens.idle();
		assertTrue(texts(HomeScreens.page(home, 1)).contains("球状闪电"));
	}

	/** Two reloads in a row, the second before the first has read the folder, list each book once. */
	@Test
	public void twoReloadsInARowListEachBookOnce() throws Exception {
		TestApp.start();
		new File(TestApp.appDir(), "球状闪电").mkdirs();
		LoginMainActivity home = HomeScreens.open().get();
		home.tabButtons[1].performClick();
		HomeScreens.idle();
		home.findViewById(R.id.btn_nav_toggle).performClick();
		home.findViewById(R.id.nav_menu_btn_upload).performClick();
		home.findViewById(R.id.nav_menu_btn_upload).performClick();
		HomeScreens.idle();
		AdapterView grid = (AdapterView) HomeScreens.page(home, 1).getView().findViewById(R.id.gridView);
		assertEquals(1, grid.getAdapter().getCount());
	}

	/** On an empty book-list tab the menu's exit button has no book to open and opens nothing. */
	@Test
	public void theBookListMenuExitButtonOpensNothingWhenNoBookIsListed() throws Exception {
		TestApp.start();
		LoginMainActivity home = HomeScreens.open().get();
		home.tabButtons[1].performClick();
		HomeScreens.idle();
		home.findViewById(R.id.btn_nav_toggle).performClick();
		home.findViewById(R.id.nav_menu_btn_exit).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** On the book-list tab the menu's download button has the book grid redraw its books. */
	@Test
	public void theBookListMenuDownloadButtonRedrawsTheGrid() throws Exception {
		TestApp.start();
		LoginMainActivity home = HomeScreens.open().get();
		home.tabButtons[1].performClick();
		HomeScreens.idle();
		AdapterView grid = (AdapterView) HomeScreens.page(home, 1).getView().findViewById(R.id.gridView);
		final int[] redrawn = {0};
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0]++;
			}
		});
		home.findViewById(R.id.btn_nav_toggle).performClick();
		home.findViewById(R.id.nav_menu_btn_download).performClick();
		assertEquals(1, redrawn[0]);
	}

	/** Opens the reader on the intent the home screen started; it comes to the page given. */
	private static void reopensAt(String left, Intent intent) throws Exception {
		VipImageActivity reader = Robolectric.buildActivity(VipImageActivity.class, intent).setup().get();
		waitFor(() -> left.equals(page(reader)));
	}

	/**
	 * Another book was read before; this one is read on and bookmarked from the reader's menu. Back
	 * on the home screen it stands first in the history, the continue button reopens it where it
	 * was left, and the bookmark in the favourites tab opens it at the bookmarked page.
	 */
	@Test
	public void aBookReadOnAndBookmarkedReopensFromTheHomeScreensHistoryAndFavourites() throws Exception {
		AareadApp app = layDownBook();
		HomeScreens.writeHistory("球状闪电", 0);
		HomeScreens.open().pause();
		ActivityController<VipImageActivity> controller = openFromChapterList(app, 1);
		VipImageActivity reader = controller.get();
		waitFor(() -> page(reader) != null && page(reader).contains("第二章　继续第0段"));
		key(reader, KeyEvent.KEYCODE_DPAD_DOWN);
		String left = page(reader);
		menu(reader, R.string.addfav);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		controller.pause().stop().destroy();

		LoginMainActivity home = HomeScreens.open().get();
		assertEquals("三体", ((BookHis) ((AdapterView) LoginMainActivity.bookHisFragment.getView().findViewById(R.id.myhistory)).getAdapter().getItem(0)).title);
		home.findViewById(R.id.imgbtn_nav_alt).performClick();
		HomeScreens.idle();
		reopensAt(left, shadowOf(home).getNextStartedActivity());

		home.tabButtons[2].performClick();
		HomeScreens.idle();
		ListView favourites = (ListView) LoginMainActivity.bookFavFragment.getView().findViewById(R.id.listview);
		favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
		reopensAt(left, shadowOf(home).getNextStartedActivity());
	}
}
