/*
 * Preference screen of show toggles for the "net" button set, stored in the "aareaderconfig"
 * preferences file and inflated from net_button_config. On each resume AppSettings.loadNetButtons
 * reloads the saved order of each button. That order is applied as the matching toggle's position,
 * so returning from SortNetButtonActivity, opened via the "configsort" entry, shows the new order
 * at once.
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

public class NetButtonConfigActivity extends BasePreferenceActivity {
	private TextView titleView=null;
	
	/**
	 * Reads the orders into AppSettings' static fields, then moves each matching preference; a key
	 * absent from the screen is skipped.
	 */
	private void applyButtonOrders()
	{
		// Mode 0 is MODE_PRIVATE; the same file backs the inflated preferences.
		SharedPreferences settings=getSharedPreferences("aareaderconfig", 0);
		
		AppSettings.loadNetButtons(settings);

		Preference up=null;
		up=(Preference)findPreference("show_net_button_dec");if(up!=null)up.setOrder(AppSettings.netDecOrder);
		up=(Preference)findPreference("show_net_button_add");if(up!=null)up.setOrder(AppSettings.netAddOrder);
		up=(Preference)findPreference("show_net_button_share");if(up!=null)up.setOrder(AppSettings.netShareOrder);					
		
		up=(Preference)findPreference("show_net_button_prev");if(up!=null)up.setOrder(AppSettings.netPrevOrder);
		up=(Preference)findPreference("show_net_button_next");if(up!=null)up.setOrder(AppSettings.netNextOrder);
		up=(Preference)findPreference("show_net_button_play");if(up!=null)up.setOrder(AppSettings.netPlayOrder);
	
        up=(Preference)findPreference("show_net_button_fav");if(up!=null)up.setOrder(AppSettings.netFavOrder);
        up=(Preference)findPreference("show_net_button_progress");if(up!=null)up.setOrder(AppSettings.netProgressOrder);
		up=(Preference)findPreference("show_net_button_books");if(up!=null)up.setOrder(AppSettings.netBooksOrder);
		up=(Preference)findPreference("show_net_button_menu");if(up!=null)up.setOrder(AppSettings.netMenuOrder);											
	
	}
	
    private void openSortActivity()
    {
    	Intent intent=new Intent();
        intent.setClass(this, SortNetButtonActivity.class);
        Bundle bundle=new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);   
    }
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate to take effect on this activity's views.
		AppSettings.applyTheme(this);   				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.config);
		ConfigActivityStyle.apply(this, getWindow());					                        
    	
        Button b = (Button)findViewById(R.id.close);
        b.setOnClickListener(new NetButtonConfigCloseListener(this));    
        
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText(AareadApp.getResourceString(R.string.config_loc_button));   
        
        // Set before inflating so every toggle is bound to "aareaderconfig" instead of the default
        // preferences file.
        this.getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		this.getPreferenceManager().setSharedPreferencesMode(0);
		this.addPreferencesFromResource(R.xml.net_button_config);
		this.applyPreferenceLayout(this.getPreferenceScreen());
		
		
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key=preference.getKey();
		// After opening the sort screen the click still goes to super for default handling.
		if(key!=null && key.equals("configsort")){
			openSortActivity();
		}			
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);	    
		// Runs on every resume so orders saved elsewhere are shown each time the screen comes
		// back.
		applyButtonOrders();
       
	}
	
	
	
}
