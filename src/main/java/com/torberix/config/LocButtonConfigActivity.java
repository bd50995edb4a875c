/*
 * Preference screen of show toggles for the "loc" button set, stored in the "aareaderconfig"
 * preferences file. onCreate inflates the toggles from loc_button_config. onResume reloads each
 * button's saved order through AppSettings.loadLocButtons and applies it as the matching toggle's
 * position in the list. Because that happens on every resume, an order changed in
 * SortLocButtonActivity, opened from the "configsortloc" entry, shows as soon as the user comes
 * back.
 */
package com.torberix.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.R;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.vipimage.AppSettings;

public class LocButtonConfigActivity extends BasePreferenceActivity{	
	private TextView titleView=null;
	
	/**
	 * Loads the orders into AppSettings' static fields, then sets each matching preference's
	 * order; keys not found on the screen are skipped.
	 */
	private void applyButtonOrders()
	{
		// Mode 0 is MODE_PRIVATE; this is the same file the screen's preferences use.
		SharedPreferences settings=getSharedPreferences("aareaderconfig", 0);
		
		AppSettings.loadLocButtons(settings);

		Preference up=null;
		up=(Preference)findPreference("show_loc_button_dec");if(up!=null)up.setOrder(AppSettings.locDecOrder);
		up=(Preference)findPreference("show_loc_button_add");if(up!=null)up.setOrder(AppSettings.locAddOrder);
		up=(Preference)findPreference("show_loc_button_play");if(up!=null)up.setOrder(AppSettings.locPlayOrder);		
		up=(Preference)findPreference("show_loc_button_search");if(up!=null)up.setOrder(AppSettings.locSearchOrder);
		up=(Preference)findPreference("show_loc_button_prev");if(up!=null)up.setOrder(AppSettings.locPrevOrder);
		up=(Preference)findPreference("show_loc_button_next");if(up!=null)up.setOrder(AppSettings.locNextOrder);
		up=(Preference)findPreference("show_loc_button_menu");if(up!=null)up.setOrder(AppSettings.locMenuOrder);
		up=(Preference)findPreference("show_loc_button_progress");if(up!=null)up.setOrder(AppSettings.locProgressOrder);
		up=(Preference)findPreference("show_loc_button_fav");if(up!=null)up.setOrder(AppSettings.locFavOrder);
		up=(Preference)findPreference("show_loc_button_share");if(up!=null)up.setOrder(AppSettings.locShareOrder);
	
		up=(Preference)findPreference("show_loc_button_bookfav");if(up!=null)up.setOrder(AppSettings.locBookFavOrder);
		up=(Preference)findPreference("show_loc_button_ret");if(up!=null)up.setOrder(AppSettings.locRetOrder);						
	
	}
	
    private void openSortActivity()
    {
    	Intent intent=new Intent();
        intent.setClass(this, SortLocButtonActivity.class);
        Bundle bundle=new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);   
    }
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the layout is inflated with it.
		AppSettings.applyTheme(this);   				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.config);
		ConfigActivityStyle.apply(this, getWindow());					                        
    	
        Button b = (Button)findViewById(R.id.close);
        b.setOnClickListener(new LocButtonConfigCloseListener(this));    
        
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText(AareadApp.getResourceString(R.string.config_loc_button));   
        // Name and mode are set before inflating so the toggles read and write "aareaderconfig"
        // rather than the default preferences file.
        getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		getPreferenceManager().setSharedPreferencesMode(0);
		this.addPreferencesFromResource(R.xml.loc_button_config);
		applyPreferenceLayout(this.getPreferenceScreen());       

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key=preference.getKey();
		// The sort entry also falls through to super, so default click handling still runs.
		if(key!=null && key.equals("configsortloc")){
			openSortActivity();
		}			
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Activity settings and button orders are reapplied on every resume, not just on creation.
		AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);	    
    	applyButtonOrders();

	}
	
	
}
