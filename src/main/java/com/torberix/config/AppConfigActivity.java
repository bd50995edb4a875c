/*
 * Shows the general settings screen from the appconf XML over the private "aareaderconfig"
 * preferences and copies each changed value into the static AppSettings fields at once. The change
 * listener is active only while the screen is in front: onResume registers the activity and
 * onPause unregisters it. Tapping "apppath" opens a RootSelectDialog, and applyRootPath then saves
 * the chosen folder, sets the application's forceNook flag and closes the screen. finishSettings
 * sets the same flag when the remote-control option differs from its value at start, and
 * onActivityResult finishes whenever that flag is set.
 */
package com.torberix.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.R;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.vipimage.AppSettings;

import java.io.File;

public class AppConfigActivity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView titleView = null;

	private Preference appPathPreference;
	private RootSelectDialog rootDialog = null;
	/**
	 * Value of AppSettings.acceptRemote captured in initViews; finishSettings compares against it
	 * to see whether remote control was toggled during this visit.
	 */
	private boolean initialRemoteControl = false;

	private void enableComponent(ComponentName componentName) {
		final PackageManager packageManager = getApplicationContext().getPackageManager();
		// DONT_KILL_APP keeps the process alive while the component state changes, so this screen
		// stays open after the toggle.
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	private void disableComponent(ComponentName componentName) {
		final PackageManager packageManager = getApplicationContext().getPackageManager();
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	private void initViews() {
		this.setContentView(R.layout.config);

		ConfigActivityStyle.apply(this, getWindow());

		final Button backBtn = (Button) this.findViewById(R.id.config_back);
		backBtn.setOnClickListener(new AppConfigClickListener(this));

		titleView = (TextView) findViewById(R.id.config_title);
		titleView.setText(AareadApp.getResourceString(R.string.appcreate));

		// Name and mode are set before addPreferencesFromResource so the inflated preferences read
		// and write the "aareaderconfig" file instead of the default one.
		this.getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		this.getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		this.addPreferencesFromResource(R.xml.appconf);
		this.applyPreferenceLayout(this.getPreferenceScreen());

		appPathPreference = this.findPreference("apppath");
		if (appPathPreference != null) {
			// The summary shows the folder held in AppSettings, not the value read from the
			// preference file.
			appPathPreference.setSummary(AppSettings.appPath);
		}
		initialRemoteControl = AppSettings.acceptRemote;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 0 with RESULT_OK is handled; a non-empty "rootpath" extra is saved as
		// "apppath" and shown as the summary, while a missing or empty value leaves both
		// unchanged.
		if ((requestCode == 0) && (Activity.RESULT_OK == resultCode)) {
			final Bundle b = data.getExtras();
			if (b != null) {
				final String rpath = b.getString("rootpath");
				if ((rpath != null) && (rpath.length() > 0)) {
					final SharedPreferences.Editor edit = appPathPreference.getEditor();
					edit.putString("apppath", rpath);
					edit.commit();
					if (appPathPreference != null) {
						appPathPreference.setSummary(rpath);
					}

				}
			}
		}
		// Checked for every result, so a forceNook flag set earlier closes this screen whatever
		// the request was.
		if (((AareadApp)this.getApplicationContext()).forceNook) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		this.initViews();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back on its first press (repeat count 0) goes through finishSettings so the
		// remote-control check runs; held-down repeats get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finishSettings();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
			final Preference preference) {
		final String key = preference.getKey();
		if (key.equals("apppath")) {
			showRootSelector();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Full-screen and status-bar options reload every preference and reapply the window
		// settings, so the change shows on this screen at once.
		if (key.equals("isfullshown") || key.equals("isdeepinstatus")) {
			AppSettings.loadAllPreferences(this);
			AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);
		} else if (key.equals("screendir")) {
			AppSettings.loadScreenDir(sharedPreferences);
			if (!AppSettings.screenDirOnlyRead) {
				// screenDir 0 follows the sensor, 1 locks portrait and 2 locks landscape; other
				// values leave the orientation as it is, and nothing changes while
				// screenDirOnlyRead is set.
				if (AppSettings.screenDir == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else if (AppSettings.screenDir == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (AppSettings.screenDir == 2) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		} else if (key.equals("isshowimg")) {
			AppSettings.updateOnStart = true;
		} else if (key.equals("ttsLockScreen")) {
			AppSettings.ttsLockScreen = sharedPreferences.getBoolean("ttsLockScreen", false);
		} else if (key.equals("acceptRemoteControl")) {
			AppSettings.acceptRemote = sharedPreferences.getBoolean("acceptRemoteControl", false);
		} else if (key.equals("appicon")) {
			AppSettings.loadAppIcon(sharedPreferences);
			// appIcon 0 enables RSplashActivity and disables EinkActivity, 1 does the reverse, and
			// any other value changes neither component.
			if (AppSettings.appIcon == 0) {
				scrollListUp();
			} else if (AppSettings.appIcon == 1) {
				scrollListDown();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void scrollListUp() {
		final ComponentName savedXml = new ComponentName(this.getBaseContext(),
				"com.torberix.RSplashActivity");
		final ComponentName email = new ComponentName(this.getBaseContext(),
				"com.torberix.EinkActivity");
		enableComponent(savedXml);
		disableComponent(email);
	}

	public void scrollListDown() {
		final ComponentName savedXml = new ComponentName(this.getBaseContext(),
				"com.torberix.RSplashActivity");
		final ComponentName email = new ComponentName(this.getBaseContext(),
				"com.torberix.EinkActivity");
		enableComponent(email);
		disableComponent(savedXml);
	}

	final void applyRootPath() {
		// Nothing happens when the dialog has no selection, and nothing is saved when the apppath
		// preference was not found.
		final RootItem selected = rootDialog.getSelectedItem();
		if (selected == null) {
			return;
		}

		if (appPathPreference != null) {
			final String rpath = selected.path;
			final File rootfile = new File(rpath);
			// A missing folder is created together with its parents before the path is saved.
			if (!rootfile.exists()) {
				rootfile.mkdirs();
			}
			final SharedPreferences.Editor edit = appPathPreference.getEditor();
			edit.putString("apppath", rpath);
			edit.commit();
			appPathPreference.setSummary(rpath);
			((AareadApp)this.getApplicationContext()).forceNook = true;
			this.finish();
		}
	}

	private RootSelectDialog getRootDialog() {
		if (rootDialog == null) {
			// The dialog is built once and reused; its style is chosen from AppSettings.fullShown
			// on that first call, so later changes to that option do not restyle it.
			if (AppSettings.fullShown) {
				rootDialog = new RootSelectDialog(this, R.style.roots_dialog);
			} else {
				rootDialog = new RootSelectDialog(this, R.style.roots_dialog_part);
			}
			rootDialog.setCanceledOnTouchOutside(false);
			rootDialog.setOnDismissListener(new AppConfigDismissListener(this));
		}
		return rootDialog;
	}

	final void finishSettings() {
		// forceNook is raised only when acceptRemote now differs from its starting value; toggling
		// it twice leaves the flag alone.
		if (initialRemoteControl != AppSettings.acceptRemote) {
			((AareadApp)this.getApplicationContext()).forceNook = true;
		}
		this.finish();
	}

	private void showRootSelector() {
		final RootSelectDialog rootSelector = getRootDialog();
		rootSelector.reload();
	}
}
