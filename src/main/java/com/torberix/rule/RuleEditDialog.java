/*
 * Edits one site rule in a full-screen dialog and writes it back to a JSON rule file. showRule
 * shows the dialog, then fills the inputs from a clone of the given SiteDefine. Saving copies
 * every input into that clone, rejects an empty address or name, merges the values into the rule's
 * existing JSON or a new object, writes the file and sets saved. Each test button copies only its
 * own section's inputs into the clone and opens a RuleTestDialog, created on first use, with type
 * 1 for search, 2 for list or 3 for text.
 */
package com.torberix.rule;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RuleEditDialog extends FullScreenDialog
{
	/**
	 * The clone being edited; the test dialog receives this same object, so tests see unsaved
	 * edits.
	 */
	private SiteDefine site;
	/**
	 * Cleared by each showRule and set only once writeRule has written the file.
	 */
	public boolean	saved = false;
	
	private Button saveButton;
	private EditText siteNameInput;
	private EditText siteIndexInput;
	
	private EditText searchRuleBaseInput;
	private EditText searchBookNameInput;
	private EditText searchBookAuthorInput;
	private Button searchTestButton;
	
	private EditText listRuleBaseInput;
	private EditText listRuleNameInput;
	private EditText listRuleUrlInput;
	private Button listTestButton;
	
	private EditText txtRuleBaseInput;
	private EditText txtRuleInput;
	private Button txtTestButton;
	
	private RuleTestDialog testDialog;
	
	public RuleEditDialog(Context context, int theme)
	{
		super(context, theme);
	}

	private void writeRule (JsonObject json)
	{
    	try
    	{
    		// The version is the current date as eight digits, year then month then day, so each
    		// save stamps the day it ran.
    		String version = new SimpleDateFormat("yyyyMMdd").format(new Date());
    		
    		json.put("sitename", site.sitename);
    		json.put("version", version);

    		// An existing nested object is reused so that keys this editor does not set survive
    		// the rewrite.
    		JsonObject searchRule = json.optJsonObject("searchrule");
    		if (searchRule == null)
    		{
    			searchRule = new JsonObject();
    			json.put("searchrule", searchRule);
    		}
    		

    		searchRule.put("siteindex", site.siteindex);
    		searchRule.put("searchrulebase3", site.searchrulebase3);
    		searchRule.put("searchrulebookname3", site.searchrulebookname3);
    		searchRule.put("searchrulebookauthor3", site.searchrulebookauthor3);
    		
    		JsonObject contentRule = json.optJsonObject("contentrule");
    		if (contentRule == null)
    		{
    			contentRule = new JsonObject();
    			json.put("contentrule", contentRule);
    		}
    		
    		contentRule.put("listrulebase", site.listrulebase);
    		contentRule.put("listrulename", site.listrulename);
    		contentRule.put("listruleurl", site.listruleurl);
    		contentRule.put("txtrulebase", site.txtrulebase);
    		contentRule.put("txtrule", site.txtrule);
    		
    	}
    	catch (JSONException e)
    	{
    		// A failed put is only printed; the file is still written with whatever was set.
    		e.printStackTrace();
    	}
    	
    	// Asset rules always go to appPath/rule/<siteindex>; others reuse loadPath, which is given
    	// that same path when empty so later saves hit the same file.
    	if (site.isasset)
    	{
    		BookFileUtil.writeStringToFile(json.toString(), AppSettings.appPath + "/rule/" + site.siteindex);
    	}
    	else
    	{
    		if (site.loadPath == null || site.loadPath.length() == 0)
    		{
    			site.loadPath = AppSettings.appPath + "/rule/" + site.siteindex;
    		}
    		
    		BookFileUtil.writeStringToFile(json.toString(), site.loadPath);
    	}
    	
		saved = true;
	}
	
	final void save ()
	{
		// All inputs are copied before validation, so a rejected save still leaves the clone
		// updated.
		site.sitename = siteNameInput.getText().toString();
		site.siteindex = siteIndexInput.getText().toString();
		
		site.searchrulebase3 = searchRuleBaseInput.getText().toString();
		site.searchrulebookname3 = searchBookNameInput.getText().toString();
		site.searchrulebookauthor3 = searchBookAuthorInput.getText().toString();
	
		site.txtrulebase = txtRuleBaseInput.getText().toString();
		site.txtrule = txtRuleInput.getText().toString();
		
		site.listrulebase = listRuleBaseInput.getText().toString();
		site.listrulename = listRuleNameInput.getText().toString();
		site.listruleurl = listRuleUrlInput.getText().toString();

		// The address is checked before the name, so with both empty only the address message
		// shows.
		if (site.siteindex == null || site.siteindex.length() == 0)
		{
			Toast.makeText(getContext(), "站点地址不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (site.sitename == null || site.sitename.length() == 0)
		{
			Toast.makeText(getContext(), "站点名称不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Loading the stored JSON first lets writeRule overwrite only its own keys; when there is
		// no stored rule, a new object is started.
		JsonObject json = SiteRuleManager.loadRuleJson(site);
		
		if (json == null)
			json = new JsonObject();
		
		writeRule(json);
	}
	
	private void populateFields (SiteDefine site)
	{
		this.site = site;
		
		siteNameInput.setText(site.sitename);
		siteIndexInput.setText(site.siteindex);
		
		searchRuleBaseInput.setText(site.searchrulebase3);
		searchBookNameInput.setText(site.searchrulebookname3);
		searchBookAuthorInput.setText(site.searchrulebookauthor3);
		
		listRuleBaseInput.setText(site.listrulebase);
		listRuleNameInput.setText(site.listrulename);
		listRuleUrlInput.setText(site.listruleurl);
		
		txtRuleBaseInput.setText(site.txtrulebase);
		txtRuleInput.setText(site.txtrule);
	}
	
	final void testSearchRule ()
	{
		if (testDialog == null)
			createTestDialog();
		
		// Only the search inputs are copied, so unsaved list or text edits stay out of the clone
		// until their own test or a save.
		site.searchrulebase3 = searchRuleBaseInput.getText().toString();
		site.searchrulebookname3 = searchBookNameInput.getText().toString();
		site.searchrulebookauthor3 = searchBookAuthorInput.getText().toString();
		
		testDialog.open(site, 1);
	}
	
	final void testTxtRule ()
	{
		if (testDialog == null)
			createTestDialog();
		
		// Only the text-section inputs are copied before opening the test with type 3.
		site.txtrulebase = txtRuleBaseInput.getText().toString();
		site.txtrule = txtRuleInput.getText().toString();
		
		testDialog.open(site, 3);
	}
	
	final void testListRule ()
	{
		if (testDialog == null)
			createTestDialog();
		
		// Only the list inputs are copied before opening the test with type 2.
		site.listrulebase = listRuleBaseInput.getText().toString();
		site.listrulename = listRuleNameInput.getText().toString();
		site.listruleurl = listRuleUrlInput.getText().toString();
		
		testDialog.open(site, 2);
	}
	
	/**
	 * Built on the first test and reused for later ones; the dismiss listener keeps a reference to
	 * this dialog.
	 */
	private void createTestDialog ()
	{
	    testDialog = new RuleTestDialog(activity, R.style.Dialog_FS);
	    testDialog.setOnDismissListener(new DismissListener(this));
	}

	
	private void closeDialog()
	{
		cancel();
	}
	
	public void showRule (SiteDefine site)
	{
		// The dialog is shown first so that onCreate has run and the inputs exist before
		// populateFields writes to them.
		super.show();
		
		saved = false;
		populateFields((SiteDefine)site.clone());
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            // Only the first down event closes the dialog, so a held key's repeats and its up
            // event do nothing.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
            {
                closeDialog();
            }
            // Back is consumed either way, so the default back handling never runs alongside
            // closeDialog.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.ruleeditdialog);
    	
    	this.setFullScreen();
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // to show sys keybord
    	
        // Each button gets a listener that calls back into this dialog: the save action, or the
        // test for its own section.
        saveButton = (Button)findViewById(R.id.save);
        saveButton.setOnClickListener(new SaveClickListener(this));
        siteNameInput = (EditText)findViewById(R.id.input_site_name);
        siteIndexInput = (EditText)findViewById(R.id.input_site_index);
        
        searchRuleBaseInput = (EditText)findViewById(R.id.input_search_rule_base);
        searchBookNameInput = (EditText)findViewById(R.id.input_search_book_name);
        searchBookAuthorInput = (EditText)findViewById(R.id.input_search_book_author);
        searchTestButton = (Button)findViewById(R.id.test_search_rule);
        searchTestButton.setOnClickListener(new SearchTestClickListener(this));
        
        listRuleBaseInput = (EditText)findViewById(R.id.input_list_rule_base);
        listRuleNameInput = (EditText)findViewById(R.id.input_list_rule_name);
        listRuleUrlInput = (EditText)findViewById(R.id.input_list_rule_url);
        listTestButton = (Button)findViewById(R.id.test_list_rule);
        listTestButton.setOnClickListener(new ListTestClickListener(this));

        txtRuleBaseInput = (EditText)findViewById(R.id.input_txt_rule_base);
        txtRuleInput = (EditText)findViewById(R.id.input_txt_text_rule);
        txtTestButton = (Button)findViewById(R.id.test_txt_rule);
        txtTestButton.setOnClickListener(new TxtTestClickListener(this));

    }
}
