/*
 * Shows the background settings screen from the bgconfig XML over the private "aareaderconfig"
 * preferences. Each of the six "bgmodeN" entries opens BgModeConfigActivity with N as a string
 * extra. onResume, which also runs on return from that screen, retitles those entries and refills
 * the "bgmode" list entries from AppSettings.getBgItem, then shows the chosen entry in the list's
 * summary. The change listener lives between onResume and onPause and only refreshes that summary.
 */
package com.torberix.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.R;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.vipimage.AppSettings;

public class BgConfigActivity extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView titleView = null;
	private ListPreference bgModePreference;

	private void scrollListUp() {
		// Entries come from items 1 to 6, so index 0 holds mode 1's name; only the entries are
		// replaced, not the stored values.
		final CharSequence[] bgItems = new CharSequence[6];
		for (int i = 0; i < bgItems.length; i++) {
			bgItems[i] = AppSettings.getBgItem(i + 1, this).modeName;
		}
		bgModePreference.setEntries(bgItems);
		try {
			// getEntry is null when the stored value matches no entry; the resulting exception is
			// ignored and the summary keeps its old text.
			final String curVal = bgModePreference.getEntry().toString();
			bgModePreference.setSummary(AareadApp.getResourceString(R.string.nowbgmode) + 
					curVal);
		} catch (final Exception ignore) {
		}
	}

	private void scrollList(final int index_) {
		final BgItem item = AppSettings.getBgItem(index_, this);
		// For example, index 3 looks up "bgmode3" and titles it with mode 3's name.
		final Preference bgModePreference = this.findPreference("bgmode" + index_);
		bgModePreference.setTitle(item.modeName);
	}

	private void openBgModeConfig(final String bgmode) {
		final Intent setIntent = new Intent();
		setIntent.setClass(BgConfigActivity.this, BgModeConfigActivity.class);
		setIntent.putExtra("bgmode", bgmode);
		// Request code 8; the edited names are picked up by onResume when this screen comes back
		// to the front.
		BgConfigActivity.this.startActivityForResult(setIntent, 8);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.config);

		ConfigActivityStyle.apply(this, getWindow());

		final Button backBtn = (Button)this.findViewById(R.id.config_back);
		backBtn.setOnClickListener(new BgBackClickListener(this));

		titleView = (TextView)findViewById(R.id.config_title);
		titleView.setText(AareadApp.getResourceString(R.string.bgsettings));

		this.getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		this.getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		this.addPreferencesFromResource(R.xml.bgconfig);
		this.applyPreferenceLayout(this.getPreferenceScreen());
		bgModePreference = (ListPreference)this.findPreference("bgmode");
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
		// Preferences without a key, and keys other than bgmode1 to bgmode6, get only the
		// superclass handling.
		if (key != null) {
			if (key.equals("bgmode1")) {
				openBgModeConfig("1");
			} else if (key.equals("bgmode2")) {
				openBgModeConfig("2");
			} else if (key.equals("bgmode3")) {
				openBgModeConfig("3");
			} else if (key.equals("bgmode4")) {
				openBgModeConfig("4");
			} else if (key.equals("bgmode5")) {
				openBgModeConfig("5");
			} else if (key.equals("bgmode6")) {
				openBgModeConfig("6");
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// Titles are set before the list entries, both from the current AppSettings items.
		for (int i = 1; i <= 6; i++) {
			scrollList(i);
		}
		scrollListUp();
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		if (key.equals("bgmode")) {
			try {
				final String curVal = bgModePreference.getEntry().toString();
				bgModePreference.setSummary(AareadApp.getResourceString(R.string.nowbgmode) + curVal);
			} catch (final Exception ignore) {
			}
		}
	}
}
