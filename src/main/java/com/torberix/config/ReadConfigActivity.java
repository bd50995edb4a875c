/*
 * Preference screen for reading options, inflated from read_config and stored in the
 * "aareaderconfig" preferences file. onCreate applies the theme, wires the close button to
 * ReadConfigCloseListener and adjusts one option by SDK level. onResume reapplies activity
 * settings each time the screen returns.
 */
package com.torberix.config;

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

public class ReadConfigActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView titleView=null;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme goes before super.onCreate so the activity is created with it.
		AppSettings.applyTheme(this);   		
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.config);
		ConfigActivityStyle.apply(this, getWindow());					                        
    	
        Button btn=(Button)this.findViewById(R.id.close);
        btn.setOnClickListener(new ReadConfigCloseListener(this));          
        
        titleView=(TextView)findViewById(R.id.title);
        titleView.setText(AareadApp.getResourceString(R.string.config_read)); 
        
        // Name and mode precede inflation so the options are bound to "aareaderconfig" rather than
        // the default file.
        this.getPreferenceManager().setSharedPreferencesName("aareaderconfig");
		this.getPreferenceManager().setSharedPreferencesMode(0);
		this.addPreferencesFromResource(R.xml.read_config);
				
		PreferenceScreen ps=this.getPreferenceScreen();
		applyPreferenceLayout(ps);
 		// On SDK level 15 and below the "ishardware" option is removed from the screen; on later
 		// levels the screen's default value is set to true instead.
 		if(AppSettings.sdkLevel<=15){       	
    	   	Preference pref =(Preference)this.findPreference("ishardware");                
    		ps.removePreference(pref);
    	} else{     
    		 ps.setDefaultValue(true);    			    		
    	}


	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key=preference.getKey();
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivitySettings(this, ConfigActivityStyle.lightStatus);			
	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	} 
	
	
}
