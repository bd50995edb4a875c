package com.torberix;

import android.content.Context;

import com.torberix.download.booksite.SiteDefine;
import com.torberix.his.BookHis;
import com.torberix.rule.SiteRuleManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the app in Robolectric with its
 * folder at -Dapp.path (target/app by default), runs its full initialisation and prints the site
 * rules and the reading history it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		File dir = new File(System.getProperty("app.path", "target/app")).getAbsoluteFile();
		dir.mkdirs();
		AareadApp app = (AareadApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit()
				.putString("apppath", dir.getPath()).commit();
		app.loadStylePreferences();
		app.ensureInitialized();

		System.out.println("app folder: " + dir);
		System.out.println("site rules:");
		for (Object o : SiteRuleManager.getSiteDefines()) {
			SiteDefine site = (SiteDefine) o;
			System.out.println("  " + site.sitename + "  " + site.siteindex + (site.isasset ? "  (asset)" : ""));
		}
		System.out.println("reading history (" + app.getHistoryList().size() + "):");
		for (Object o : app.getHistoryList()) {
			BookHis his = (BookHis) o;
			System.out.println("  " + his.title + "  " + his.chapter + "  " + his.date);
		}
	}
}
