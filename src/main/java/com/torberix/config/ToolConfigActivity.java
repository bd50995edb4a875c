/*
 * Tools settings screen that inflates preferences_tool bound to the "aareaderconfig" file and maps
 * taps on keyed entries to sub-screens, a points query or a runtime flag. Sub-screens start with
 * an empty extras bundle, and all but the rule screen are launched for a result. The "payinfo"
 * entry queries points through a PointsManager that reports to ToolConfigCallbackListener, but
 * only when AppSettings.hasSdkLevel4() is true.
 */
package com.torberix.config;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.BakupActivity;
import com.torberix.BasePreferenceActivity;
import com.torberix.CleanActivity;
import com.torberix.ConfigUpdateActivity;
import com.torberix.R;
import com.torberix.RemoveActivity;
import com.torberix.ads.PointsManager;
import com.torberix.ads.RewardVideoController;
import com.torberix.download.ConfigSearchActivity;
import com.torberix.lbook.BookImportExplorer;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.vipimage.AppSettings;

public class ToolConfigActivity extends BasePreferenceActivity {

	/**
	 * Created on the first call to scrollListDown and reused by later calls.
	 */
	private RewardVideoController rewardVideoController;
    private TextView titleView = null;

	
	/**
	 * Does nothing when hasSdkLevel4 is false; otherwise each tap builds a new PointsManager that
	 * reports back through ToolConfigCallbackListener.
	 */
	private void scrollListUp(){
		if(AppSettings.hasSdkLevel4()){
			PointsManager pointsManager = new PointsManager(this, true, new ToolConfigCallbackListener(this));
			pointsManager.queryPoints();
		}
	}
	/**
	 * Each call reloads a video on the same cached controller rather than creating a new one.
	 */
	final void scrollListDown(){
		if (rewardVideoController == null)
			rewardVideoController = new RewardVideoController(this);
		rewardVideoController.loadVideo();
	}
	/**
	 * Launches for a result with request code 5.
	 */
	private void openConfigUpdate(){
		Intent intent = new Intent();
		intent.setClass(this, ConfigUpdateActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 5);
	}
	/**
	 * Launches for a result with request code 6.
	 */
	private void openConfigSearch(){
		Intent intent = new Intent();
		intent.setClass(this, ConfigSearchActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 6);
	}

	/**
	 * The only screen here started without a result.
	 */
	private void openRuleConfig(){
		Intent intent = new Intent();
		intent.setClass(this, ConfigRuleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivity(intent);
	}	
	/**
	 * Clean, remove, backup, base control and book import all use request code 7, so their results
	 * share one code.
	 */
	private void openClean(){
		Intent intent = new Intent();
		intent.setClass(this, CleanActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 7);
	}	
	private void openRemove(){
		Intent intent = new Intent();
		intent.setClass(this, RemoveActivity.class);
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
	private void openBaseControl(){
		Intent intent = new Intent();
		intent.setClass(this, BaseControlActivity.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 7);
	}	
	private void openBookImport(){
		Intent intent = new Intent();
		intent.setClass(this, BookImportExplorer.class);
        Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 7);
	}	
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        
        ConfigActivityStyle.apply(this, getWindow());
		Button back_btn  = (Button)findViewById(R.id.back_button);
		back_btn .setOnClickListener(new ToolConfigCloseListener(this));
		
		// The title is set in code because the activity_settings layout is shared with the main
		// settings screen.
		titleView = (TextView)findViewById(R.id.title_text);
		titleView.setText("管理工具");
				
		// Must run before addPreferencesFromResource so the inflated entries use the
		// "aareaderconfig" file.
		getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		
		addPreferencesFromResource(R.xml.preferences_tool);
		PreferenceScreen parent = getPreferenceScreen();
		applyPreferenceLayout(parent);
        
		getListView().postInvalidate();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The superclass is called last for every key, including unknown or null ones, so default
	 * preference handling such as checkbox toggling still runs.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
		String name = preference.getKey();
		if(name != null){
			if(name.equals("configupdate")){
				openConfigUpdate();
			}else if(name.equals("configsearch")){
				openConfigSearch();
			}else if(name.equals("checksite")){
				openRuleConfig();
			}else if(name.equals("backbook")){
				openBackup();
			}else if(name.equals("loadbook")){ 
				openBookImport();
			}else if(name.equals("spacefree")){
				openClean();
			}else if(name.equals("payinfo")){
				scrollListUp();
			}else if(name.equals("bookremove")){
				openRemove();
			}else if(name.equals("basecontrol")){
				openBaseControl();
			}else if(name.equals("showRuleModify")){
				// Copies the checkbox's checked state into the in-memory
				// AppSettings.showRuleModify flag, so other code sees it at once.
				AppSettings.showRuleModify=((CheckBoxPreference)preference).isChecked();
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies activity-wide settings every time the screen returns to the front, not only
		// on creation.
		AppSettings.applyActivitySettings(this,ConfigActivityStyle.lightStatus);

	}




}
