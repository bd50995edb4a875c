package com.torberix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberix.download.service.UpdateService;

import backupserver.BackupServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): launches MainActivity in Robolectric
 * with the book folder at -Dapp.path (target/app by default), accepts the first-run agreement,
 * lets it set the app up and open the home screen (LoginMainActivity), then prints the texts the
 * home screen shows and saves a picture of it as target/home-screen.png. The stand-in backup server
 * runs meanwhile on 127.0.0.1, set as the "backupserver" preference.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The folder comes from -Dapp.path and is made absolute, so the "apppath" preference holds
		// a full path whatever the working directory is.
		File dir = new File(System.getProperty("app.path", "target/app")).getAbsoluteFile();
		dir.mkdirs();
		AareadApp app = (AareadApp) RuntimeEnvironment.getApplication();
		// The stand-in backup server on 127.0.0.1, its archives beside the book folder.
		BackupServer backupServer = new BackupServer(new File(dir.getParentFile(), "backupserver"), 0);
		// Both preferences are committed before loadStylePreferences reads them, as the app reads
		// them at its start.
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit()
				.putString("apppath", dir.getPath()).putString("backupserver", backupServer.url()).commit();
		app.loadStylePreferences();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Robolectric binds services to nothing unless told: the home screen gets the real update
		// service's binder, as on a device.
		// No network: the history tab's online config fetch names an outside address.
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With every network cleared and no active network info, the app sees no connection at
		// all.
		shadowOf(network).clearAllNetworks();
		shadowOf(network).setActiveNetworkInfo(null);
		// The service is created before binding is set up, so bindService for that component hands
		// back this instance's binder.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The agreement shows only on a first run, so a null or closed dialog means there is
		// nothing to accept.
		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		if (agreement != null && agreement.isShowing()) {
			agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Intent next = null;
		// Waits up to 200 rounds of 50 ms, about 10 seconds, for MainActivity to start the next
		// screen. Each round idles the main looper and then lets time pass.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(main).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
			}
		}
		// The home screen is built from the intent MainActivity started, so it gets whatever
		// MainActivity put in it.
		Activity home = Robolectric.buildActivity(LoginMainActivity.class, next).setup().get();
		// Twenty rounds of 50 ms, about one second, let the home screen's posted work settle
		// before its texts are read.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View root = home.getWindow().getDecorView();
		System.out.println("app folder: " + dir);
		System.out.println("screen: " + home.getClass().getName());
		printTexts(root);
		// Measured and laid out at exactly 480 x 800, the bitmap's size, so the drawing fills the
		// picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File png = new File("target/home-screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + png);
		System.out.println("backup server: " + backupServer.url());
		backupServer.stop();
	}

	/**
	 * Prints the non-empty texts of visible views, depth first. A view that is not visible hides
	 * its whole subtree.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
