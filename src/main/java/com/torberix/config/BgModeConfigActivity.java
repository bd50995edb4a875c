/*
 * A preference screen for editing one background mode. It picks the SharedPreferences file
 * "bgconfig"+mode from the intent's "bgmode" extra and shows a live text preview in a
 * CommBookView. onResume refreshes the row summaries and the preview and then registers the screen
 * as a change listener; onPause unregisters it. Each change either checks the mode name or ties
 * the image index to the scale mode, and then redraws. Tapping the image row opens ImgExplorer
 * with request code 0, and the path it returns is stored in "imagepath". The "bgdefault" row
 * resets the mode and closes the screen.
 */
package com.torberix.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BasePreferenceActivity;
import com.torberix.R;
import com.torberix.cache.CostLayout;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.util.ChineseConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;

public class BgModeConfigActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private CommBookView bookView=null;
	private CostLayout costLayout=null;
	
	private Preference imagePathPref=null;
	private ListPreference imageIndexPref=null;
	private ListPreference scaleModePref=null;
	private EditTextPreference modeNamePref=null;
	/**
	 * Defaults to 1 and is replaced in onCreate from the intent; it selects the preference file,
	 * the default name and the settings used by the preview.
	 */
	private int mode=1;
	/**
	 * Set by updateModeName and used by onSharedPreferenceChanged to restore an emptied name.
	 */
	private String modeDefaultName="";
	private ColorPickerPreference backColorPref=null;
	/**
     * 重置背景模式参数并退出
     * */
    private void scrollListUp()
    {
    	// The screen stops listening first: the reset's clear() reports a null key, and the
    	// listener would write the stale values of its rows back over the defaults.
    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	AppSettings.saveBgItem(mode, this);
    	// updateModeName(true) next puts the mode's built-in name back on the name row; because
    	// the listener is detached, this setText skips the length checks, and the screen then
    	// closes.
    	Toast.makeText(this, AareadApp.getResourceString(R.string.msg_bg_reset), Toast.LENGTH_SHORT).show();
    	//刷新一下改变
    	updateModeName(true);
    	finish();
    }
    
    /**
     * 刷新模式属性设置按钮
     * @param isReset true表示是用户重置按钮引起的刷新 ，false表示就是普通的参数设置一般性刷新
     * */
    private void updateModeName(boolean isReset)
    {
    	// An unknown mode falls back to mode 1's name.
    	String name=null;
    	switch(mode)
		{
			case 1:
				name=getResources().getString(R.string.bg_help_name_1);
				break;
			case 2:
				name=getResources().getString(R.string.bg_help_name_2);
				break;
			case 3:
				name=getResources().getString(R.string.bg_help_name_3);
				break;
			case 4:
				name=getResources().getString(R.string.bg_help_name_4);
				break;
			case 5:
				name=getResources().getString(R.string.bg_help_name_5);
				break;
			case 6:
				name=getResources().getString(R.string.bg_help_name_6);
				break;
			default:
				name=getResources().getString(R.string.bg_help_name_1);
				break;
		}
		modeDefaultName=name;
    	//初次加载
    	if(modeNamePref.getText()==null)
		{
			modeNamePref.setText(name);
		}
    	
    	// On a reset the name is overwritten even when one is already stored; otherwise a stored
    	// name is kept.
    	if(isReset)
    	{
    		modeNamePref.setText(name);
    	}
    	modeNamePref.setTitle(AareadApp.getResourceString(R.string.title_mode_name)+modeNamePref.getText());
    	// getEntry() returns null when the stored value matches no list entry, so toString throws;
    	// the catch leaves the old summary in place.
    	try
		{
    		imageIndexPref.setSummary(AareadApp.getResourceString(R.string.summary_image_indexs)+imageIndexPref.getEntry().toString());
		}
		catch(Exception e)
		{
			
		}
		try
		{
			scaleModePref.setSummary(AareadApp.getResourceString(R.string.summary_bg_scalemode)+scaleModePref.getEntry().toString());
		}
		catch(Exception e)
		{
			
		}
    }
    /**
     * 刷新、及时更新状态
     * */
    private void scrollListDown()
    {
    	// The image path row is enabled only while "issdcardimage" is true, and it shows the
    	// stored path or, when there is none, the hint.
    	boolean b=getPreferenceScreen().getSharedPreferences().getBoolean("issdcardimage", false);
		if(b)
		{
			imagePathPref.setEnabled(true);
			String path=getPreferenceScreen().getSharedPreferences().getString("imagepath", "");
			if(path!=null&&path.length()>0)
			{
				imagePathPref.setSummary(path);
			}
			else
			{
				imagePathPref.setSummary(AareadApp.getResourceString(R.string.hint_pref_image));
			}
		}
		else
		{
			imagePathPref.setEnabled(false);
			imagePathPref.setSummary(AareadApp.getResourceString(R.string.hint_pref_image));
		}
		// Both summaries share one try, so a failure on the image index also skips the scale mode
		// summary.
		try
		{
			imageIndexPref.setSummary(AareadApp.getResourceString(R.string.summary_image_indexs)+imageIndexPref.getEntry().toString());
			scaleModePref.setSummary(AareadApp.getResourceString(R.string.summary_bg_scalemode)+scaleModePref.getEntry().toString());
		}
		catch(Exception e)
		{
			
		}
    }
    /**
     * 选择图片
     * */
	private void pickImage()
	{
		Intent intent=new Intent();
		intent.setClass(this, ImgExplorer.class);
		//将选择的图片所在的路径传递过去
		Bundle bundle=new Bundle();
		
		String path=getPreferenceScreen().getSharedPreferences().getString("imagepath", "");
		if(path==null||path.length()==0)
		{
			path=AppSettings.sdcardRoot;
		}
		else
		{
			// Opens the picker in the stored image's folder: for "/x/pics/a.jpg", k is 7, so the
			// path becomes "/x/pics/". A path with no slash, or one directly under the root (k of
			// 0), uses sdcardRoot instead.
			int k=path.lastIndexOf('/');
			if(k>0)
			{
				path=path.substring(0, k+1);
			}
			else
			{
				path=AppSettings.sdcardRoot;
			}
		}
		bundle.putString("filepath", path);
		intent.putExtras(bundle);	
		this.startActivityForResult(intent, 0);
	}
	/**
	 * 刷新预览区域的内容
	 */
    private void refreshBookView()
    {
    	// The preview is redrawn from AppSettings after loadPreferences runs for this mode, so
    	// every change calls this method again.
    	AppSettings.enableNetAlt=true;
    	AppSettings.loadPreferences(this, mode);
    	String content=getResources().getString(R.string.para_content);
		// hzMode 1 shows the sample text in traditional characters, 2 in simplified characters,
		// and any other value leaves it unchanged.
		switch (AppSettings.hzMode) {
		case 1:
			content=ChineseConverter.toTraditional(content);
			break;
		case 2:
			content=ChineseConverter.toSimplified(content);
			break;
		default:
			break;
		}
    	bookView.loadTextContent(content);
		bookView.setCostLayout(costLayout);
		bookView.invalidatePage(true);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the picker launched with request code 0 and returning RESULT_OK is handled.
		if (requestCode == 0&& RESULT_OK == resultCode)
		{
			Bundle bundle=data.getExtras();
			if(bundle!=null)
			{
				String path=bundle.getString("imagepath");	
				if(path!=null&&path.length()>0)
				{
					//设置图片路径
					SharedPreferences.Editor editor=imagePathPref.getEditor();
					// This runs before onResume registers the listener, so the commit raises no
					// change callback; onResume then refreshes the summaries and the preview.
					editor.putString("imagepath", path);
					editor.commit();
					imagePathPref.setSummary(path);
					//选择图片后切换缩放模式
					scaleModePref.setValueIndex(1);
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the window is built
		// with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewline);
		com.torberix.style.ConfigActivityStyle.apply(this, getWindow());
		((Button)findViewById(R.id.save)).setOnClickListener(new ButtonClickListener(this));
		Intent intent=this.getIntent();
		// The intent must carry a "bgmode" extra; a value whose text is not an integer falls back
		// to mode 1.
		Object bgmodeO=intent.getExtras().get("bgmode");
		String bgmodeStr=bgmodeO.toString();
		try
		{
			mode=Integer.parseInt(bgmodeStr);
		}
		catch(Exception e)
		{
			mode=1;
		}
		bookView=(CommBookView)this.findViewById(R.id.genthummbview);
		((TextView)findViewById(R.id.dd)).setText(AareadApp.getResourceString(R.string.title_preview));
		AppSettings.getBgItem(mode,this);
		costLayout=(CostLayout)this.findViewById(R.id.readdb);
		costLayout.setBackgroundDrawable(null);
		// The layout's background is removed, and drawing is enabled so that its own onDraw runs.
		costLayout.setWillNotDraw(false);
		// Mode 3 binds the file "bgconfig3"; this must happen before addPreferencesFromResource so
		// the rows read and write that file.
		getPreferenceManager().setSharedPreferencesName("bgconfig"+mode);
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE); 
		addPreferencesFromResource(R.xml.bgmodepref);
		applyPreferenceLayout(getPreferenceScreen());
		
		// The keys and types must match bgmodepref.xml, or findPreference returns null or the
		// casts throw.
		imagePathPref=findPreference("imagepath");
		imageIndexPref=(ListPreference)findPreference("imageindex");
		scaleModePref=(ListPreference)findPreference("bgscalemode");
		modeNamePref=(EditTextPreference)findPreference("bgmodename");
		backColorPref=(ColorPickerPreference)findPreference("colorback");
		// Runs only after every row has been found, because it reads them.
		updateModeName(false);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check makes teardown run only once.
		if(bookView!=null)
		{
			bookView.setVisibility(View.GONE);
			bookView.doRecycle();
			bookView=null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The listener is active only between onResume and onPause.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	/**
	 * 处理图片选择与恢复默认按钮
	 * */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferencescreen, Preference preference)
	{
		// Rows without a key are passed straight to the default handling.
		String key=preference.getKey();
		if(key!=null)
		{
			if(key.equals("imagepath"))
			{
				pickImage();
			}
			else if(key.equals("bgdefault"))
			{
				scrollListUp();
			}
		}
		return super.onPreferenceTreeClick(preferencescreen, preference);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The summaries and the preview are refreshed before the listener is registered.
		scrollListDown();
	    refreshBookView();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        AppSettings.applyActivitySettings(this,ConfigActivityStyle.lightStatus);
	}
	/**
	 * 响应属性变更，刷新设置项与预览
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences,String s) {
		// Names are limited to two characters: an empty name is replaced by the default, and
		// "ABCD" becomes "AB". setText stores the corrected value, which calls this method again
		// for the same key.
		if(s.equals("bgmodename"))
		{
			String mod=modeNamePref.getText();
			if(mod==null||mod.length()==0)
			{
				Toast.makeText(this,AareadApp.getResourceString(R.string.msg_title_empty), Toast.LENGTH_SHORT).show();
				modeNamePref.setText(modeDefaultName);
			}
			else if(mod.length()>2)
			{
				Toast.makeText(this,AareadApp.getResourceString(R.string.msg_title_toolong), Toast.LENGTH_SHORT).show();
				modeNamePref.setText(mod.substring(0, 2));
			}
			//刷新一下标题
			modeNamePref.setTitle(AareadApp.getResourceString(R.string.title_mode_name)+modeNamePref.getText());
			// A name change updates only the title and does not redraw the preview.
			return;
		}
		else if(s.equals("imageindex"))
		{
			String v=imageIndexPref.getValue();
			// Image index "4" selects scale mode index 0, and any other index selects 1.
			// setValueIndex stores the value, which raises a further callback for "bgscalemode".
			if("4".equals(v))
			{
				scaleModePref.setValueIndex(0);
			}
			else
			{
				scaleModePref.setValueIndex(1);
			}
		}
		if (screenControl != null) {
			screenControl.reset(false);
		}
		// Every change other than the name refreshes the row summaries and then redraws the
		// preview.
		scrollListDown();
	    refreshBookView();
	}
}
