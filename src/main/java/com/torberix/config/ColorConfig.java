/*
 * Preference screen for reading colors and the day background image, stored in the
 * "aareaderconfig" file, with a live preview. onResume and each preference change refresh the
 * image preference (scrollListUp) and redraw the preview background, window brightness and sample
 * text from the current AppSettings values (applyBackground). Tapping the image preference opens
 * ImgExplorer at a starting folder, and its result is stored under "dayimagepath". The change
 * listener is registered in onResume and removed in onPause, so changes refresh the preview only
 * while the screen is in front.
 */
package com.torberix.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.R;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.util.ChineseConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;

public class ColorConfig extends BasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Looked up on the first applyBackground call rather than in onCreate.
	 */
	private CommBookView previewView = null;
	private LinearLayout previewLayout = null;
	private Preference dayImagePref = null;
	private Preference dayLightPref = null;

	/**
	 * The image preference is enabled only when "isdaysdcardimage" is true. Its summary shows the
	 * stored path, or the default-image text when the flag is off or no path is stored.
	 */
	private void scrollListUp() {
		boolean usesdcard = getPreferenceScreen().getSharedPreferences()
				.getBoolean("isdaysdcardimage", false);

		if (usesdcard) {
			dayImagePref.setEnabled(true);
			String userDayImage = getPreferenceScreen().getSharedPreferences()
					.getString("dayimagepath", "");
			if (userDayImage != null && userDayImage.length() > 0) {
				dayImagePref.setSummary(userDayImage);
				return;
			}
		} else {
			dayImagePref.setEnabled(false);
		}
		dayImagePref.setSummary(AareadApp.getResourceString(R.string.defaultpathiamge));
	}

	private void setScreenBrightness(float value) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = value;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * The starting folder passed under "filepath" is the stored path cut after its last '/', e.g.
	 * "/sdcard/pics/a.jpg" gives "/sdcard/pics/". AppSettings.sdcardRoot is used when no path is
	 * stored or when its only '/' is at index 0 or missing. Request code 0 matches the check in
	 * onActivityResult.
	 */
	private void scrollListDown() {
		Intent intent = new Intent();
		intent.setClass(this, ImgExplorer.class);
		Bundle b = new Bundle();
		String oldpath = getPreferenceScreen().getSharedPreferences()
				.getString("dayimagepath", "");
		if (oldpath == null || oldpath.length() == 0) {
			oldpath = AppSettings.sdcardRoot;
		} else {
			int index = oldpath.lastIndexOf('/');
			if (index > 0) {
				oldpath = oldpath.substring(0, index + 1);
			} else {
				oldpath = AppSettings.sdcardRoot;
			}
		}
		b.putString("filepath", oldpath);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	private void applyBackground() {
		// -1 is WindowManager's value for no override, so the window follows the system brightness
		// whenever bgLight is set; otherwise the stored brightnessValue applies and its preference
		// is enabled.
		float brightness = -1;
		if (!AppSettings.bgLight) {
			dayLightPref.setEnabled(true);
			brightness = AppSettings.brightnessValue;
		} else {
			dayLightPref.setEnabled(false);
		}

		// 设置系统屏幕亮度
		setScreenBrightness(brightness);

		Drawable drawable = null;
		// 使用图片模式，开始设置
		if (AppSettings.bgUseImage) {
			// createFromPath returns null when the file cannot be decoded, so a bad custom path
			// falls back to the bundled default image.
			if (AppSettings.bgCustom) {
				drawable = BitmapDrawable
						.createFromPath(AppSettings.bgCustomPath);
			}

			if (drawable == null) {
				drawable = this.getResources().getDrawable(
						R.drawable.defaultbkimage);
			}
			previewLayout.setBackgroundDrawable(drawable);
		} else {
			// 使用颜色模式
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Color mode fills a screen-sized bitmap with bgColorIndex, used here as an ARGB
			// color.
			Bitmap bk = Bitmap.createBitmap(metrics.widthPixels,
					metrics.heightPixels, Bitmap.Config.ARGB_4444);
			bk.eraseColor(AppSettings.bgColorIndex);
			drawable = new BitmapDrawable(bk);
			previewLayout.setBackgroundDrawable(drawable);
		}

		// 设置预览
		String showString = this.getResources().getString(R.string.choosetip);

		// Mode 1 converts the sample to traditional characters, mode 2 to simplified; any other
		// value leaves it unchanged.
		switch (AppSettings.hzMode) {
		case 1: {
			showString = ChineseConverter.toTraditional(showString);
			break;
		}
		case 2: {
			showString = ChineseConverter.toSimplified(showString);
			break;
		}
		}

		// On the first call the view is only looked up here; the load after this branch then fills
		// it.
		if (previewView == null) {
			previewView = (CommBookView) this.findViewById(R.id.bookview);
		} else {
			previewView.loadTextContent(showString);
		}

		previewView.loadTextContent(showString);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only the image picker's request with RESULT_OK is handled; an empty or missing
		// "imagepath" leaves the stored value unchanged.
		if (requestCode == 0 && RESULT_OK == resultCode) {

			Bundle bundle = data.getExtras();

			if (bundle != null) {
				String datapath = bundle.getString("imagepath");
				if (datapath != null && datapath.length() > 0) {
					SharedPreferences.Editor editor = this.dayImagePref.getEditor();
					editor.putString("dayimagepath", datapath);
					editor.commit();

					this.dayImagePref.setSummary(datapath);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.colorconfig);
		ConfigActivityStyle.apply(this, this.getWindow());

		((Button) this.findViewById(R.id.okbutton))
				.setOnClickListener(new ColorConfigClickListener(this));
		this.setTitle(AareadApp.getResourceString(R.string.color));
		this.previewLayout = (LinearLayout) this.findViewById(R.id.previewbox);

		// The file name and mode must be set before addPreferencesFromResource so these
		// preferences read and write "aareaderconfig" instead of the default preference file.
		getPreferenceManager()
				.setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);

		addPreferencesFromResource(R.xml.colorconfig);

		applyPreferenceLayout(this.getPreferenceScreen());

		// Both lookups depend on the XML loaded above, and onResume uses them, so they must exist
		// before the first resume.
		dayImagePref = (Preference) findPreference("dayimagepath");

		dayLightPref = (Preference) findPreference("daylight");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		String key = preference.getKey();
		// Only the image preference opens the picker; every other click goes straight to the
		// superclass.
		if (key != null && key.equals("dayimagepath")) {
			scrollListDown();
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		scrollListUp();
		this.applyBackground();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		AppSettings.applyActivitySettings(this,
				ConfigActivityStyle.lightStatus);
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (screenControl != null) {
			screenControl.reset(false);
		}

		this.scrollListUp();
		this.applyBackground();
	}
}
