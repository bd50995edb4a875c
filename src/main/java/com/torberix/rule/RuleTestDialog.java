/*
 * Runs trial requests for a site rule on behalf of the rule editor. open shows the dialog and
 * stores the site, its index, its https flag, a parser built from it and the test type; runRequest
 * needs that call first, since it reads the parser. The run button clears the address field and
 * loads the site index in a fresh WebDialog, while the page-run button starts a RuleWorkerThread
 * on the typed address, with the stored type, behind a loading dialog. postMessage passes what/obj
 * pairs to a ConfigResultHandler bound to this dialog, and the show methods present a result in an
 * alert.
 */
package com.torberix.rule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.download.a.WebDialog;
import com.torberix.download.booksite.BookParserImpl;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.readbook.ListItem;

import java.util.ArrayList;

public class RuleTestDialog extends FullScreenDialog
{
	TextView resultView;
	private EditText nameInput;
	EditText urlInput;
	private EditText pageInput;
	private CheckBox cookieCheckBox;

	private Button runButton;
	private Button pageRunButton;
	private Button showResultButton;
	private Button closeButton;
	

	/**
	 * Null until open copies the site index in; runRequest loads this value.
	 */
	private String siteIndex = null;
	
	BookParserImpl parser;
	private boolean useHttps;
	
	SiteDefine site;
	
	ProgressDialog loadingDialog;
	WebDialog requestDialog;
	
	/**
	 * Starts empty; the show-result button copies it into resultView.
	 */
	String result = "";
	
	/**
	 * Set by open to 1 for search, 2 for list or 3 for text; runSearchTest ignores it and always
	 * passes 0.
	 */
	private int requestType = 0;
	
	private ConfigResultHandler handler = new ConfigResultHandler(this);

	public RuleTestDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	void postMessage (int what, Object obj)
	{
    	Message msg = new Message();
    	msg.what= what;
    	msg.obj = obj;
    	handler.sendMessage(msg);
	}
	
	void showItemResult (ListItem result)
	{
		String title = AareadApp.getResourceString(R.string.config_test_result_title);
        String bookTitle = result.title;
       
        String author = AareadApp.getResourceString(R.string.config_test_result_author);
        String bookAuthor = result.author;

    	// The message reads the title label plus the book title, then the author label plus the
    	// author, one per line.
    	new AlertDialog.Builder(getContext())
        	.setTitle("测试结果")
        	.setMessage(title + bookTitle + "\n" + author + bookAuthor + "\n")
        	.setPositiveButton(AareadApp.getResourceString(R.string.common_ok), new CancelDialogListener3(this))
        	.show();	
    }
	
	void showResult (String result)
	{
    	new AlertDialog.Builder(getContext())
    	.setTitle("测试结果")
    	.setMessage(result)
    	.setPositiveButton(AareadApp.getResourceString(R.string.common_ok), new CancelDialogListener(this))
    	.show();
	}
	
	void showResultList (ArrayList resultList)
	{
		StringBuilder sb = new StringBuilder();
		
        // Each item adds its title, its siteId and a dashed line, so two items give six lines.
        for (int i = 0; i < resultList.size(); ++ i)
        {
        	ListItem item = (ListItem)resultList.get(i);
        	sb.append(item.title);
        	sb.append("\n");
        	sb.append(item.siteId);
        	sb.append("\n-------------------\n");
        }
		new AlertDialog.Builder(getContext())
    	.setTitle("测试结果")
    	.setMessage(sb.toString())
    	.setPositiveButton(AareadApp.getResourceString(R.string.common_ok), new CancelDialogListener2(this))
    	.show();
	}	
	private void initRequestDialog ()
	{
	    requestDialog = new WebDialog(activity, R.style.Dialog_FS);
	    requestDialog.setCanceledOnTouchOutside(true);
	    
	    requestDialog.setOnKeyListener(new MenuKeyCancelListener(this));
	    requestDialog.setOnCancelListener(new RuleInputCancelListener(this));

	}
	
	final void runSearchTest ()
	{
		String name = urlInput.getText().toString();
		
		// An address of only spaces is rejected like an empty one, and no thread starts.
		if (name == null || name.trim().length() == 0)
		{
			Toast.makeText(getContext(), "地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		loadingDialog.setMessage("loading...");
		loadingDialog.show();

		// Type 0 is passed here whatever type open stored.
		new RuleWorkerThread(this, name, 0).start();
	}
	
	final void runTestWithType ()
	{
		String name = urlInput.getText().toString();
		
		if (name == null || name.trim().length() == 0)
		{
			Toast.makeText(getContext(), "地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// loadingDialog is built in onCreate, so the dialog must have been shown before this runs.
		loadingDialog.setMessage("loading...");
		loadingDialog.show();

		new RuleWorkerThread(this, name, requestType).start();
	}

	@Override
	public void setFullScreen()
	{
		super.setFullScreen();
		
		// The request dialog is refit too when it is showing; the null check covers the call from
		// onCreate, made before any request dialog exists.
		if (requestDialog != null && requestDialog.isShowing())
		{
			requestDialog.setFullScreen();
		}
	}
	
	
	public void open (SiteDefine site, int taskType)
	{
		super.show();
		
		siteIndex = site.siteindex;
		
		this.useHttps = site.ishttps;
		
		this.parser = new BookParserImpl(site);
		
		this.site = site;
		this.requestType = taskType;
		
	}
	
	public void runRequest ()
	{
        // A fresh WebDialog with its listeners is built on every call, replacing the previous one.
        this.initRequestDialog();
	    
		if (requestDialog.isShowing())
			requestDialog.cancel();
		else
		{
		    requestDialog.show();
			// The page loaded is siteIndex rather than the address field, together with the cookie
			// box, the site's https flag and the parser's headers.
			requestDialog.loadUrl(siteIndex, cookieCheckBox.isChecked(), useHttps, parser.getHeaders());
			
		}
	}

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.ruletestdialog);

        loadingDialog = new ProgressDialog(this.getContext());
        
        this.setFullScreen();
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // to show sys keybord
    	
    	resultView = (TextView)findViewById(R.id.config_test_result);
        urlInput = (EditText)findViewById(R.id.config_test_url);
        nameInput = (EditText)findViewById(R.id.config_test_name);
        pageInput = (EditText)findViewById(R.id.config_test_page_no);
        
        cookieCheckBox = (CheckBox)findViewById(R.id.config_use_cookie);
        
        // The run button empties the address field and then calls runRequest; page-run uses the
        // typed address.
        runButton = (Button)findViewById(R.id.config_run);
        runButton.setOnClickListener(new ClearAndRunListener(this));

        pageRunButton = (Button)findViewById(R.id.config_run_page);
        pageRunButton.setOnClickListener(new PageRunListener(this));

        showResultButton = (Button)findViewById(R.id.config_show_result);
        showResultButton.setOnClickListener(new ShowResultListener(this));
        
        closeButton = (Button)findViewById(R.id.config_close);
        closeButton.setOnClickListener(new CloseListener(this));
        
    }

}
