package com.torberix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.torberix.download.service.UpdateService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens the home screen (LoginMainActivity) as the launcher does, without a network, so that no
 * address the app names is called, and with the update service bound.
 */
public class HomeScreens {

	public static ActivityController<LoginMainActivity> open() throws Exception {
		AareadApp app = (AareadApp) org.robolectric.RuntimeEnvironment.getApplication();
		network(false);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));
		ActivityController<LoginMainActivity> home = Robolectric.buildActivity(LoginMainActivity.class, new Intent()).setup();
		idle();
		return home;
	}

	/** Turns the network on or off as the app sees it through BookFileUtil.checkNetwork. */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Waits until the history tab of a home screen opened offline has made its network check (with a
	 * network it fetches a fixed address), so that the network can be turned on for the screens it opens.
	 */
	public static void waitForHistoryCheck() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			Object tab = ReflectionHelpers.getStaticField(LoginMainActivity.class, "bookHisFragment");
			ThreadPoolExecutor refresh = tab == null ? null : (ThreadPoolExecutor) ReflectionHelpers.getField(tab, "executor");
			if (refresh != null && refresh.getCompletedTaskCount() > 0 && refresh.getActiveCount() == 0)
				return;
			idle();
		}
		throw new AssertionError("the history tab made no network check");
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
