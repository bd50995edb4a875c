package com.torberix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * The app as a test starts it: one app folder for the whole test run (SiteRuleManager keeps the
 * rule folder it first sees), emptied for each test and set as the "apppath" preference, which
 * loadStylePreferences reads as the app does at its start.
 */
public class TestApp {
	private static File appDir;

	/**
	 * Synchronized, so callers on different threads share one folder.
	 */
	public static synchronized File appDir() throws IOException {
		if (appDir == null) {
			appDir = Files.createTempDirectory("torberix-app").toFile();
		}
		return appDir;
	}

	/** Empties the app folder and points the app at it. */
	public static AareadApp start() throws IOException {
		File dir = appDir();
		clear(dir);
		AareadApp app = (AareadApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit()
				.putString("apppath", dir.getPath()).commit();
		app.loadStylePreferences();
		return app;
	}

	/**
	 * Deletes depth first, so each folder is already empty when it is deleted. The top folder
	 * itself stays. listFiles gives null for a plain file, which ends the recursion.
	 */
	private static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			clear(f);
			f.delete();
		}
	}

	/** Clicks the entry of a reader's menu grid that carries the label given. */
	public static void clickLabel(GridView grid, int label) {
		// The label's resource string must equal the entry's label exactly. The first matching
		// entry is clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (AareadApp.getResourceString(label).equals(((IconLabel) grid.getAdapter().getItem(i)).label)) {
				// The main looper is idled, so work posted by the click is done before this
				// returns.
				grid.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + AareadApp.getResourceString(label));
	}

	public static void write(File file, String text, String charset) throws IOException {
		// Missing parent folders are made, so the file must have a parent.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(charset));
	}
}
