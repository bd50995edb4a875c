package com.torberix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.torberix.download.service.UpdateService;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the home screen (LoginMainActivity) as the launcher does, without a network, so that no
 * address the app names is called, and with the update service bound.
 */
public class HomeScreens {

	public static ActivityController<LoginMainActivity> open() throws Exception {
		AareadApp app = (AareadApp) org.robolectric.RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));
		ActivityController<LoginMainActivity> home = Robolectric.buildActivity(LoginMainActivity.class, new Intent()).setup();
		idle();
		return home;
	}

	/** The fragment the pager shows at the given page. */
	public static Fragment page(LoginMainActivity home, int page) {
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	public static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Entries of online books as bookfav.xml holds them, with their book folders. */
	public static void writeFavourites(String... titles) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n");
		for (String title : titles) {
			new File(TestApp.appDir(), title).mkdirs();
			xml.append("<book>\r\n<title>").append(title).append("</title>\r\n<desc></desc>\r\n<chapter></chapter>\r\n")
					.append("<index>0</index>\r\n<path>0</path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-02 10:00</date>\r\n")
					.append("<funid>1</funid>\r\n</book>\r\n");
		}
		TestApp.write(new File(TestApp.appDir(), "bookfav.xml"), xml.append("</bookhis>\r\n").toString(), "UTF-8");
	}

	/** A history entry of an online book (funid 1) as bookhis.xml holds it. */
	public static void writeHistory(String title, int index) throws IOException {
		File dir = TestApp.appDir();
		new File(dir, title).mkdirs();
		TestApp.write(new File(dir, "bookhis.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ "<book>\r\n<funid>1</funid>\r\n<title>" + title + "</title>\r\n<chapter>第一章</chapter>\r\n<index>" + index
				+ "</index>\r\n<path>p</path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-01 10:00</date>\r\n</book>\r\n</bookhis>\r\n", "UTF-8");
	}
}
