package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.TestApp;
import com.torberix.download.service.UpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The home screen's settings button and history menu open the settings screens and the image chooser. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {

	private static LoginMainActivity home() throws Exception {
		AareadApp app = TestApp.start();
		File dir = TestApp.appDir();
		new File(dir, "三体").mkdirs();
		TestApp.write(new File(dir, "bookhis.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n"
				+ "<book>\r\n<funid>1</funid>\r\n<title>三体</title>\r\n<chapter>第一章</chapter>\r\n<index>0</index>\r\n"
				+ "<path>p</path>\r\n<line>0</line>\r\n<pos>0</pos>\r\n<date>2026-12-01 10:00</date>\r\n</book>\r\n</bookhis>\r\n", "UTF-8");
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class),
				service.onBind(new Intent(app, UpdateService.class)));
		LoginMainActivity home = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return home;
	}

	/** Clicks the row with this key or title and opens the screen it starts. */
	private static Activity open(Activity screen, String row, Class<? extends Activity> expected) {
		ListView list = ((PreferenceActivity) screen).getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference) adapter.getItem(i);
			if (row.equals(p.getKey()) || row.equals(String.valueOf(p.getTitle()))) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(screen).getNextStartedActivity();
				assertEquals(expected.getName(), next.getComponent().getClassName());
				return Robolectric.buildActivity(expected, next).setup().get();
			}
		}
		throw new AssertionError(row + " not on the screen");
	}

	@Test
	public void theSettingsButtonOpensEachSubScreenByKey() throws Exception {
		LoginMainActivity home = home();
		home.findViewById(R.id.imgbtn_search_edit).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

		open(settings, "configapp", AppConfigActivity.class);
		open(settings, "configtool", ToolConfigActivity.class);
		open(settings, settings.getString(R.string.color), ColorConfig.class);
		Activity font = open(settings, "configfont", FontSettingActivity.class);
		open(font, "configread", ReadConfigActivity.class);
		open(font, "configback", BgConfigActivity.class);
		open(font, "configlocalmenu", LocButtonConfigActivity.class);
		open(font, "confignetmenu", NetButtonConfigActivity.class);
	}

	@Test
	public void theHistoryMenuChangesABooksCoverThroughTheImageChooser() throws Exception {
		LoginMainActivity home = home();
		File image = new File(Environment.getExternalStorageDirectory(), "cover.png");
		TestApp.write(image, "png", "UTF-8");
		Fragment history = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		AdapterView grid = (AdapterView) history.getView().findViewById(R.id.myhistory);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		history.onContextItemSelected(new RoboMenuItem(4));
		Intent next = shadowOf(home).getNextStartedActivity();

		ImageExplorer explorer = Robolectric.buildActivity(ImageExplorer.class, next).setup().get();
		ListAdapter rows = explorer.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if ("cover.png".equals(((FileItem) rows.getItem(i)).name)) {
				shadowOf(explorer.getListView()).performItemClick(i);
			}
		}
		assertTrue(explorer.isFinishing());
		shadowOf(home).receiveResult(next, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
		File cover = new File(TestApp.appDir(), "三体/book.img");
		assertEquals("png", new String(Files.readAllBytes(cover.toPath()), "UTF-8"));
	}
}
