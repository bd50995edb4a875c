/*
 * Lets the user pick which book sites are searched and set two search preferences held in
 * AppSettings. loadSites takes the site list from Sitemanager and marks each site in use unless
 * its address is in the list loaded by BookFileUtil.loadSiteRules. In local mode only three fixed
 * hosts can be in use. The list, the select-all row and the confirm button share the siteConfigs
 * in-use flags, and the button label shows how many are set.
 */
package com.torberix.download;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.style.BookSelectStyle;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

public class ConfigSearchActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private Button confirm;
	private TextView selectAllText;
	private ListView listView = null;
	
	boolean selected = false;
	
	/**
	 * Must run after confirm is found, since it writes the count into the button label.
	 */
	final void updateSelectedCount(){
     	int counts = 0;
    	for(int i=0;i<siteConfigs.size();++i){
    		SiteInfo si = (SiteInfo)siteConfigs.get(i);
    		if( si.isInuse() ){
    			++counts;
    		}
    	}
    	showSelectedCount( counts );
	}
	
	private void showSelectedCount(int counts ){
		// A count of 0 shows the bare label; 3 sites in use shows the label followed by (3).
		if( counts == 0 ){
			confirm.setText( AareadApp.getResourceString(R.string.txt_bookselect));
		}else if( counts > 0 ){
			confirm.setText( AareadApp.getResourceString(R.string.txt_bookselect)+"("+counts+")" );
		}
	}
	
	void setAllInUse(boolean val){
		for(int i=0;i<siteConfigs.size();++i){
    		SiteInfo si = (SiteInfo)siteConfigs.get(i);
    		si.setInuse(val);
    	}
    	// The select-all text then offers the opposite action: clear after selecting all, select
    	// after clearing.
    	if( val ){
    		selectAllText.setText(AareadApp.getResourceString(R.string.txt_srcselectempty));
    		showSelectedCount(siteConfigs.size());
    	}else{
    		selectAllText.setText(AareadApp.getResourceString(R.string.txt_srcselectall));
    		showSelectedCount(0);
    	}
    	//flush data
    	siteAdapter.notifyDataSetChanged();
    	listView.postInvalidate();
	}

	// lets other classes of the package select or clear all sites
	static void applyAllInUse(ConfigSearchActivity activity, boolean val){
		activity.setAllInUse(val);
	}
	
	private EditText searchEdit;
	//site list info
	ArrayList siteConfigs;SiteListAdapter siteAdapter;
	private void loadSites(){
		//load config
		siteConfigs = Sitemanager.getConfigs();
		//addresses of sites switched off
		ArrayList listeners = new ArrayList();
		BookFileUtil.loadSiteRules(listeners);
		
		// With no rules loaded, the method returns before the loop, so each site keeps the in-use
		// flag Sitemanager gave it.
		if( listeners.size() <= 0 ){
			return;
		}
		
		for(int i=0;i<siteConfigs.size();++i){
			SiteInfo si = (SiteInfo)siteConfigs.get(i);
			si.setInuse(true);
			
			String _sadd = si.getAddress();
			
			// In local mode a site is switched off first and turned back on only when its address
			// contains one of three fixed hosts; a matching rule below can still switch it off.
			if( AppSettings.localMode ){
				si.setInuse(false);
				if( _sadd == null || !( _sadd.contains("qidian.com")
						|| _sadd.contains("zongheng.com")
						|| _sadd.contains("qq.com") ))
					continue;
				si.setInuse(true);
	    	}
			
			for(int j=0;j<listeners.size();++j){
				// An address must match a rule exactly, character for character; the first match
				// switches the site off.
				if( _sadd.compareTo((String)listeners.get(j)) == 0 ){
					si.setInuse(false);
					break;
				}
			}//end of listener size
		}//end of site config size
		
	}//end of load site info
	
	TextWatcher searchWatcher = new SearchTextWatcher(this);
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookconfig);
		BookSelectStyle.apply(this, getWindow());
		
		confirm = (Button)findViewById(R.id.bookconfig_btn_confirm);
		confirm.setOnClickListener(new ConfirmCloseListener(this));
		
		Button cancel = (Button)findViewById(R.id.bookconfig_btn_cancel);
		cancel.setOnClickListener(new CloseClickListener(this));
		
		selectAllText = (TextView)findViewById(R.id.bookconfig_checkbox_text);
		
		TextView tw = (TextView)findViewById(R.id.bookconfig_listtext);
		tw.setText(AareadApp.getResourceString(R.string.txt_sitelist));
		
		CheckBox cb  = (CheckBox)findViewById(R.id.bookconfig_checkbox);
		cb.setOnCheckedChangeListener( new CheckChangeListener(this) );
		
		selectAllText.setOnClickListener(new CheckRowClickListener(this, cb));
		
		searchEdit = (EditText)findViewById(R.id.site_search);
		searchEdit.addTextChangedListener(searchWatcher);
		//set search
		RadioButton rb0 = (RadioButton)findViewById(R.id.main_book_type1);
		RadioButton rb1 = (RadioButton)findViewById(R.id.main_book_type2);
		
		// The checked states are set before the listeners are attached, so this setup does not
		// call onCheckedChanged.
		if( AppSettings.pageIndexA==0 )
			rb0.setChecked(true);
		else 
			rb1.setChecked(true);
		
		rb0.setOnCheckedChangeListener(this);
		rb1.setOnCheckedChangeListener(this);
		//set mode
		RadioButton rbMode1 = (RadioButton)findViewById(R.id.config_mode1);
		RadioButton rbMode2 = (RadioButton)findViewById(R.id.config_mode2);
		RadioButton rbMode3 = (RadioButton)findViewById(R.id.config_mode3);
		
		// Any pageIndexB other than 1 or 2 checks the first mode.
		if( AppSettings.pageIndexB==1 )
			rbMode2.setChecked(true);
		else if( AppSettings.pageIndexB==2 )
			rbMode3.setChecked(true);
		else
			rbMode1.setChecked(true);
		
		rbMode1.setOnCheckedChangeListener(this);
		rbMode2.setOnCheckedChangeListener(this);
		rbMode3.setOnCheckedChangeListener(this);
		
		//load site info
		loadSites();
		
		// loadSites must run first, since the adapter is built over siteConfigs.
		siteAdapter = new SiteListAdapter(getLayoutInflater(),siteConfigs);
		
		listView = (ListView)findViewById(2131558464);
		listView.setAdapter(siteAdapter);
		listView.setOnItemClickListener(new SiteItemClickListener(this));		
		
		updateSelectedCount();
		listView.bringToFront();
		
		// Clearing this flag lets the window work with the soft keyboard, which typing in
		// searchEdit needs.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the button becoming checked is handled, and the sibling's unchecked callback is
		// ignored. Each id writes its index into pageIndexA or pageIndexB.
		if(isChecked){
			switch (buttonView.getId()){
			case R.id.main_book_type1:
				AppSettings.pageIndexA = 0;
				break;
			case R.id.main_book_type2:
				AppSettings.pageIndexA = 1;
				break;
			case R.id.config_mode1:
				AppSettings.pageIndexB = 0;
				break;
			case R.id.config_mode2:
				AppSettings.pageIndexB = 1;
				break;
			case R.id.config_mode3:
				AppSettings.pageIndexB = 2;
				break;
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		AppSettings.applyActivitySettings(this,BookSelectStyle.lightStatus);
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}
}
