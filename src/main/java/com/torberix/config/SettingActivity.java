/*
 * Main settings screen that inflates preferences bound to the "aareaderconfig" file and sends taps
 * on keyed entries to sub-screens or actions. The "apppath" entry uses a RootSelectDialog that is
 * built once and reused, and its selection is committed back as the app path. Stored changes to
 * "screendir" re-apply the screen orientation at once, and changes to "isshowimg" set
 * AppSettings.updateOnStart. The change listener is added in onResume and removed in onPause, so
 * it only sees edits made while this screen is in front.
 */
package com.torberix.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;

import com.torberix.AareadApp;
import com.torberix.BakupActivity;
import com.torberix.BasePreferenceActivity;
import com.torberix.MsgActivity;
import com.torberix.R;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.style.StyleManageActivity;
import com.torberix.util.DeviceFlags;
import com.torberix.vipimage.AppSettings;

import java.io.File;

public class SettingActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {



	private Preference appPathPreference;
	private RootSelectDialog rootDialog = null;
	ProgressDialog progressDialog = null;

	/**
	 * Launches StyleManageActivity for a result with request code 8 and an empty extras bundle.
	 * Like every launch in this class, its return still passes through the forceNook check in
	 * onActivityResult.
	 */
	private void scrollListUp(){
		Intent intent = new Intent();
		intent.setClass(this, StyleManageActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 8);
	}
	/**
	 * Launches FontSettingActivity for a result with request code 1.
	 */
	private void scrollListDown(){
		Intent intent = new Intent();
		intent.setClass(this, FontSettingActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 1);
	}
	/**
	 * Uses request code 4, the same code as openToolConfig, so the two results cannot be told
	 * apart by code alone.
	 */
	private void openAppConfig(){
		Intent intent = new Intent();
		intent.setClass(this, AppConfigActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 4);
	}
	private void openToolConfig(){
		Intent intent = new Intent();
		intent.setClass(this, ToolConfigActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 4);
	}
	/**
	 * Uses request code 7, which openBackup also uses.
	 */
	private void openMsg(){
		Intent intent = new Intent();
		intent.setClass(this, MsgActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 7);
	}
	private void openBackup(){
		Intent intent = new Intent();
		intent.setClass(this, BakupActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 7);
	}	

	/**
	 * Builds the root-folder dialog on the first call and caches it. One of two style resource ids
	 * is picked from AppSettings.fullShown at that moment, and a later change to fullShown does
	 * not rebuild the dialog. Touching outside does not close it, and its dismissal goes to
	 * SettingDismissListener.
	 */
	private RootSelectDialog getRootDialog() {
		if (rootDialog == null) {
			rootDialog = AppSettings.fullShown ? new RootSelectDialog(this, 2131296264) : new RootSelectDialog(this, 2131296263);
			rootDialog.setCanceledOnTouchOutside(false);
			rootDialog.setOnDismissListener(new SettingDismissListener(this));
		}
		return rootDialog;
	}
	/**
	 * Commits the dialog's selected path as "apppath", creating the folder if it is missing and
	 * showing the path as the summary. It then sets forceNook on the application and finishes.
	 * rootDialog must already be built; a null selection or a missing apppath preference makes
	 * this a no-op.
	 */
	final void applyRootPath() {
		RootItem item = rootDialog.getSelectedItem();
		if(item == null) return;
		if(appPathPreference != null){
			String appPath = item.path;
			File datapath = new File(appPath);
			if(!datapath.exists()){
				datapath.mkdirs();
			}
			SharedPreferences.Editor editor = appPathPreference.getEditor();
			editor.putString("apppath", appPath).commit();
			appPathPreference.setSummary(appPath);
			AareadApp app = (AareadApp)getApplicationContext();
			app.forceNook = true;
			this.finish();
		}
	}
    private void showRootDialog() {
    	getRootDialog().reload();
	}
    
	/**
	 * Returns result code 888 to the caller, reusing the launching Intent or a new empty one if
	 * there is none, then closes.
	 */
	private void exitApp(){
			Intent exiti = getIntent();
			if (exiti == null) exiti = new Intent();
			setResult(888, exiti);
			this.finish();
	}    
	
    /**
     * Only request code 0 with RESULT_OK and a non-empty "rootpath" extra updates apppath. After
     * that, any result with any code finishes this screen if the application's forceNook flag is
     * set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ( requestCode == 0 && Activity.RESULT_OK == resultCode ){   
            Bundle b = intent.getExtras();
            if(b != null){
            	String value = b.getString("rootpath");
            	if(value != null && value.length() > 0){
            		SharedPreferences.Editor editor = appPathPreference.getEditor();
                	editor.putString("apppath", value);
                	editor.commit();
                	if(appPathPreference != null){
                		appPathPreference.setSummary(value);
                	}
            	}
            }
        }
		AareadApp app = (AareadApp)getApplicationContext();
		if(app.forceNook) this.finish();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is created with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        ConfigActivityStyle.apply(this, getWindow());
 		Button back_btn  = (Button)findViewById(R.id.back_button);
		back_btn .setOnClickListener(new SettingCloseListener(this));
	        
		// saveFontScale gets the same "aareaderconfig" file that the preference manager is pointed
		// at just below.
		SharedPreferences prefs = getSharedPreferences("aareaderconfig", 0);
		AppSettings.saveFontScale(prefs);
		// The name and mode must be set before addPreferencesFromResource, so the inflated
		// preferences read and write "aareaderconfig" and not the default file.
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen parent = getPreferenceScreen();
		applyPreferenceLayout(parent);
		appPathPreference = findPreference("apppath");
		if(appPathPreference != null){
			appPathPreference.setSummary(AppSettings.appPath);
		}
		
		// On devices without elink support the "elinkset" entry is removed from the top-level
		// screen; a null lookup is skipped.
		if(!DeviceFlags.elinkSupported){
			Preference ePref = findPreference("elinkset");
			if(ePref != null)
				parent.removePreference(ePref);
		}
        
		getListView().postInvalidate();
	}




	
	@Override
	protected void onPause() {
		super.onPause();
        // Pairs with the registration in onResume; without this removal the listener would stay
        // attached while the screen is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Dispatches on the preference key, and null or unknown keys only reach the superclass. The
	 * superclass is called in every case, so its default handling still runs after any launch or
	 * action.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String name = preference.getKey();
		if(name != null){
			if(name.equals("configfont")){
				scrollListDown();
			}else if(name.equals("configtool")){
				openToolConfig();
			}else if(name.equals("configapp")){
				openAppConfig();
			}else if(name.equals("configmsg")){
				openMsg();		
			}else if(name.equals("stylepath")){
				scrollListUp();		
			}else if(name.equals("backbook")){
				openBackup();			
			}else if(name.equals("doexit")){
				exitApp();
			}else if(name.equals("apppath")){
				showRootDialog();
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		AppSettings.applyActivitySettings(this,ConfigActivityStyle.lightStatus);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// loadScreenDir refreshes AppSettings from the new stored value first. Values 0, 1 and 2
		// map to sensor, portrait and landscape; any other value, or screenDirOnlyRead being true,
		// leaves the orientation as it is.
		if(key.equals("screendir")){
			AppSettings.loadScreenDir(sharedPreferences);
			if(!AppSettings.screenDirOnlyRead){
				if(AppSettings.screenDir == 0)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				else if(AppSettings.screenDir == 1)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if(AppSettings.screenDir == 2)
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		if(key.equals("isshowimg")){
			AppSettings.updateOnStart = true;
		}
	}

}
