/*
 * Base preference screen that pages its list with hardware keys and tells a ScreenControl whether
 * the activity is leaving for another screen of the app. onResume creates the ScreenControl lazily
 * and clears the leaving flag, finish and the two start overrides set it, and onPause hands it to
 * ScreenControl.pause. Volume keys arrive through dispatchKeyEvent and other codes through
 * onKeyDown; both end in scrollList, which moves the list by one visible height.
 * applyPreferenceLayout lets subclasses give a whole preference tree the app's list-row layouts.
 */
package com.torberix;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.ListView;

import com.torberix.util.ActivityCleaner;
import com.torberix.util.DeviceFlags;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.ScreenControl;

public class BasePreferenceActivity extends PreferenceActivity {
	/**
	 * Created on the first resume and kept for the activity's life; it is null before that, which
	 * is why onPause checks it.
	 */
	public ScreenControl screenControl = null;
	/**
	 * Written by finish and the start overrides, read by onPause, and reset on every resume.
	 */
	private boolean leaving = false;

	@Override
	protected void onResume() {
		super.onResume();
		
		if (screenControl == null){
			screenControl = new ScreenControl(this);
		}
		leaving = false;
		screenControl.resume(false);
	}
	
	private void scrollListDown() {
		ListView listView = getListView();
		if (listView == null) {
			return;
		}
		
		// Scrolls by the full visible height so each press moves one page; scrollListUp passes the
		// negated height.
		ViewUtils.scrollList(listView, listView.getHeight());
		listView.postInvalidate();
	}
	
	private void scrollListUp() {
		ListView listView = getListView();
		if (listView == null) {
			return;
		}
		
		ViewUtils.scrollList(listView, -listView.getHeight());
		listView.postInvalidate();
	}
	
	/**
	 * Only the sign matters: negative scrolls up, zero or positive scrolls down.
	 */
	private void scrollList(int dir) {
		if (dir < 0) {
			this.scrollListUp();
		} else {
			this.scrollListDown();
		}
	}
	
	private void scrollListByKey(int dir) {
		// With both flags on, directions from onKeyDown are swapped, so a key asking for -1
		// scrolls down; volume and wire keys call scrollList directly and are never swapped.
		if (AppSettings.changeEinkKey && DeviceFlags.einkDevice) {
			dir = -dir;
		}
		this.scrollList(dir);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (AppSettings.valueKeyEnabled) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Both the down and up events of a volume key return true, so the key is consumed
				// while the setting is on; only the down event scrolls.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					this.scrollList(-1);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					this.scrollList(1);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}
	
	/**
	 * Walks the tree depth first: screens and categories set their own layout and recurse into
	 * each child, and other preferences get the row layout. For a screen holding one category with
	 * two items, the screen and both items get the row layout and the category gets the category
	 * layout.
	 */
	protected void applyPreferenceLayout(Preference pref) {
		if (pref instanceof PreferenceScreen) {
			PreferenceScreen screen = (PreferenceScreen) pref;
			screen.setLayoutResource(R.layout.book_select_list_row);
			
			int total = screen.getPreferenceCount();
			for (int i = 0; i < total; ++i) {
				this.applyPreferenceLayout(screen.getPreference(i));
			}
		} else if (pref instanceof PreferenceCategory) {
			PreferenceCategory category = (PreferenceCategory) pref;
			category.setLayoutResource(R.layout.book_select_list_category);
			
			int total = category.getPreferenceCount();
			for (int i = 0; i < total; ++i) {
				this.applyPreferenceLayout(category.getPreference(i));
			}
		} else {
			pref.setLayoutResource(R.layout.book_select_list_row);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the platform cannot map falls back to its raw scan code, so the numeric checks
		// below can also match keys by scan code.
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			keyCode = event.getScanCode();
		}

		if (keyCode == 19 && event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(-1);
			return true;
		}
		if (keyCode == 20 && event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(1);
			return true;
		}
		if (keyCode == 22 && event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(1);
			return true;
		}
		if (keyCode == 21 && event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(-1);
			return true;
		}
		if (keyCode == 23 && event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(1);
			return true;
		}

		if (keyCode == 94
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(-1);
			return true;
		}
		if (keyCode == 95
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(1);
			return true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_PAGE_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(-1);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(1);
			return true;
		}

		if ((keyCode == 105 || keyCode == 125)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(-1);
			return true;
		}
		if ((keyCode == 106 || keyCode == 126)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollListByKey(1);
			return true;
		}
		
		if ((keyCode == 87 || keyCode == 85 || keyCode == 79)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// These codes scroll only when wire keys are enabled and skip the e-ink swap; when
			// disabled, false is returned without passing the event to the superclass.
			if (AppSettings.wireKeyEnabled) {
				scrollList(1);
				return true;
			} else {
				return false;
			}
		}
		
		if (keyCode == 88 && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (AppSettings.wireKeyEnabled) {
				scrollList(-1);
				return true;
			} else {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (screenControl != null) {
			screenControl.pause(leaving);
		}
	}
	
	@Override
	public void finish() {
		leaving = true;
		super.finish();
	}
	
	@Override
	public void startActivity(Intent intent){
		try {
			// An intent without an explicit component makes getComponent return null, and the
			// catch clears the flag. A target class inside the app's package, apart from the ad
			// package, counts as leaving.
			String className = intent.getComponent().getClassName();
			if (className.contains("com.torberix") && !className.contains("com.torberix.ad")) {
				leaving = true;
			} else {
				leaving = false;
			}
		} catch (Exception ex) {
			leaving = false;
		}
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode){
		try {
			String className = intent.getComponent().getClassName();
			// Same rule as startActivity, but a second ad package is also excluded here.
			if (className.contains("com.torberix") && !className.contains("com.torberix.ad") && !className.contains("com.torberix.ggm.ad")) {
				leaving = true;
			} else {
				leaving = false;
			}
		} catch (Exception ex) {
			leaving = false;
		}
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onDestroy() {
		// Runs the input-method cleanup before the superclass tears the activity down.
		ActivityCleaner.fixInputMethodLeak(this);
		
		super.onDestroy();
	}
}
