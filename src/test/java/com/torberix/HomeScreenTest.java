package com.torberix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.service.UpdateService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

	private static String texts(Fragment fragment) {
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
		new File(dir, "三体").mkdirs();
		new File(dir, "球状闪电").mkdirs();
		TestApp.write(new File(dir, "bookhis.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ "<book>\r\n<funid>1</funid>\r\n<title>三体</title>\r\n<chapter>第一章</chapter>\r\n<index>0</index>\r\n"
				+ "<path>p</path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-01 10:00</date>\r\n</book>\r\n</bookhis>\r\n", "UTF-8");
		TestApp.write(new File(dir, "bookfav.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ "<book>\r\n<title>%E7%90%83%E7%8A%B6%E9%97%AA%E7%94%B5</title>\r\n<desc></desc>\r\n<chapter></chapter>\r\n"
				+ "<index>0</index>\r\n<path></path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-02 10:00</date>\r\n"
				+ "<funid>1</funid>\r\n</book>\r\n</bookhis>\r\n", "UTF-8");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// No network: the history tab's online config fetch names an outside address.
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).clearAllNetworks();
		shadowOf(network).setActiveNetworkInfo(null);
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
}
