/*
 * Preference screen for night reading: it loads the color_night_config entries from the private
 * "aareaderconfig" store and shows sample text over a preview of the night background. Both
 * onResume and each preference change run scrollListUp, which enables and summarises the night
 * image path entry, and then refreshNightBackground, which applies brightness, background and
 * sample text from AppSettings. Tapping the image path entry opens ImgExplorer through
 * scrollListDown, and the chosen path comes back through onActivityResult into the
 * "nightimagepath" key. The change listener is registered in onResume and removed in onPause, so
 * it is live only while the screen is in the foreground.
 */
package com.torberix.config;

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

public class ColorConfigNight extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Looked up on the first refresh rather than in onCreate.
	 */
	private CommBookView bookView = null;
	private LinearLayout backgroundLayout = null;
	private Preference imagePathPreference = null;
	private Preference nightLightPreference = null;
	
	/**
	 * Enables the image path entry only when "isnightsdcardimage" is true. Its summary then shows
	 * the stored path, or the no_night_image text when that path is empty; with the flag off the
	 * entry is disabled and shows that same text.
	 */
	private void scrollListUp() {
		if (this.getPreferenceScreen().getSharedPreferences().getBoolean("isnightsdcardimage", false)) {
			imagePathPreference.setEnabled(true);
			String currpath = this.getPreferenceScreen().getSharedPreferences().getString("nightimagepath", "");
			if (currpath != null && currpath.length() > 0) {
				imagePathPreference.setSummary(currpath);
			} else {
				imagePathPreference.setSummary(AareadApp.getResourceString(R.string.no_night_image));
			}
		} else {
			imagePathPreference.setEnabled(false);
			imagePathPreference.setSummary(AareadApp.getResourceString(R.string.no_night_image));
		}
	}

	/**
	 * A value of -1 hands brightness back to the system setting. Any other value overrides it for
	 * this window only.
	 */
	private void applyScreenBrightness(float lightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = lightness;
		getWindow().setAttributes(lp);
	}

	/**
	 * Opens ImgExplorer in the folder of the current image. For "/sdcard/pics/a.jpg" the last
	 * slash is at index 12, so "filepath" becomes "/sdcard/pics/". An empty path, or one whose
	 * only slash is at index 0, falls back to AppSettings.sdcardRoot. Request code 0 is what
	 * onActivityResult checks.
	 */
	private void scrollListDown() {
		Intent i = new Intent();
		i.setClass(this, ImgExplorer.class);
        Bundle bundle = new Bundle();
        String path = this.getPreferenceScreen().getSharedPreferences().getString("nightimagepath", "");
        if (path == null || path.length() == 0) {
        	path = AppSettings.sdcardRoot;
        } else {
        	int pos = path.lastIndexOf('/');
        	if (pos > 0) {
        		path = path.substring(0, pos + 1);
        	} else {
        		path = AppSettings.sdcardRoot;
        	}
        }
        bundle.putString("filepath", path);
        i.putExtras(bundle);
        startActivityForResult(i, 0);
	}

	/**
	 * Rebuilds the preview from AppSettings fields rather than the preference store. Brightness is
	 * set first: the system value when bgLight is set, which also disables the nightlight entry,
	 * or brightnessValue otherwise. Then come the background and the sample text.
	 */
	private void refreshNightBackground() {
		float lightness;
		if (AppSettings.bgLight) {
			nightLightPreference.setEnabled(false);
			lightness = (float) -1.0;
			applyScreenBrightness(lightness);
		} else {
			nightLightPreference.setEnabled(true);
			lightness = AppSettings.brightnessValue;
			applyScreenBrightness(lightness);
		}
		if (AppSettings.bgUseImage) {
			Drawable bkdraw = null;
			// A custom path that fails to decode leaves bkdraw null, so the bundled drawable is
			// used instead.
			if (AppSettings.bgCustom) {
				bkdraw = BitmapDrawable.createFromPath(AppSettings.bgCustomPath);
			}
			if (bkdraw == null) bkdraw = (Drawable)getResources().getDrawable(2131165188);
			backgroundLayout.setBackgroundDrawable(bkdraw);
		} else {
			// Solid-colour mode fills a bitmap the size of the display with bgColorIndex, which is
			// used directly as the colour value.
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			Bitmap bp=null;
			bp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_4444);
			bp.eraseColor(AppSettings.bgColorIndex);
			Drawable bd = new BitmapDrawable(bp);
			backgroundLayout.setBackgroundDrawable(bd);
		}
		String svtext = getResources().getString(R.string.book_chartscount);
		// hzMode 1 converts the sample text to traditional characters and 2 converts it to
		// simplified; any other value keeps the resource text.
		switch (AppSettings.hzMode) {
		case 1:
			svtext = ChineseConverter.toTraditional(svtext);
			break;
		case 2:
			svtext = ChineseConverter.toSimplified(svtext);
			break;
		case 0:
		default:
			break;
		}
		if (bookView == null) {
			bookView = (CommBookView)this.findViewById(R.id.comm_book_view);
		} else {
			bookView.loadTextContent(svtext);
		}
		bookView.loadTextContent(svtext);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the ImgExplorer request (code 0) with RESULT_OK (-1) is handled. A missing bundle
		// or an empty "imagepath" leaves the stored path unchanged.
		if (requestCode == 0) {
			if( -1 == resultCode ) {
	            Bundle bundle = data.getExtras();
	            if( null == bundle ) return;
	            String path = bundle.getString("imagepath") ;
	            if (path != null && path.length() > 0) {
	            	// The listener is unregistered while ImgExplorer is in front, so the summary
	            	// is set here directly; onResume, which runs after this callback, re-reads the
	            	// stored path as well.
	            	SharedPreferences.Editor pe = imagePathPreference.getEditor();
	            	pe.putString("nightimagepath", path);
	            	pe.commit();
	            	imagePathPreference.setSummary(path);
	            }
	        }
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the inflated
		// layout picks it up.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comm_book);
		
		ConfigActivityStyle.apply(this, this.getWindow());
		
		Button forward = (Button) findViewById(R.id.close_button);
		forward.setOnClickListener(new ColorConfigNightClickListener(this));
		
		this.setTitle("夜晚读书设置");
		
		this.backgroundLayout = (LinearLayout)this.findViewById(R.id.background_worm_holder);
		
		// The store name and mode must be set before addPreferencesFromResource so that the
		// entries read and write "aareaderconfig".
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.color_night_config);
		applyPreferenceLayout(this.getPreferenceScreen());
		// Both lookups need the XML loaded above, since scrollListUp and refreshNightBackground
		// dereference these fields.
		imagePathPreference = findPreference("nightimagepath");
		nightLightPreference = findPreference("nightlight");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String mKey = preference.getKey();
		if (mKey != null && mKey.equals("nightimagepath")) {
			scrollListDown();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The summary and preview are brought up to date before the listener is attached.
		scrollListUp();
		refreshNightBackground();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		
		AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs for any changed key: the inherited screenControl, when present, is reset with false
		// before the summary and preview are rebuilt.
		if (screenControl != null) screenControl.reset(false);
		scrollListUp();
		refreshNightBackground();
	}

}
