/*
 * Lets the user walk the file system one directory at a time and pick a directory, returning that
 * directory's path with "/aaRead" appended to the calling activity. onCreate opens the directory
 * from the "filepath" extra, falling back to AppSettings.appPath, and to the root "/" when the
 * path doesn't exist. Every navigation step (list clicks, the up button, Back) goes through
 * browseDirectory into showListing, which rebuilds the list and updates the shared parentPath and
 * currentPath fields. The OK button opens a confirmation dialog, and confirming calls
 * returnSelectedPath, which sets the result and finishes.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.util.NameComparator;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootExplorer extends BaseListActivity
{
	/**
	 * Rows in the order the adapter shows them, so a list position indexes straight into this
	 * list.
	 */
	private List fileItems = null;	
	private TextView pathView = null;	
	/**
	 * Null when the listed directory has no parent, as at "/", which makes goUp finish the
	 * activity instead of climbing.
	 */
	private String parentPath = null;
	/**
	 * Holds the listed directory plus "/aaRead", not the directory itself: browsing /sdcard gives
	 * /sdcard/aaRead. It stays null until the first listing, and the OK button ignores clicks
	 * until then.
	 */
	String currentPath= null;
	
	final void showConfirmDialog()
	{
		// The prompt places currentPath between two resource strings.
		String message = AareadApp.getResourceString(R.string.vipimage_config_message_old_saved_path1) + currentPath + AareadApp.getResourceString(R.string.vipimage_config_message_old_saved_path2);
		
		new AlertDialog.Builder(RootExplorer.this)
				.setTitle(AareadApp.getResourceString(R.string.vipimage_config_message_old_saved_path_title))
				.setMessage(message)
				.setPositiveButton(AareadApp.getResourceString(R.string.dialog_confirm), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{						
						dialog.cancel();	
						// Confirming returns the "/aaRead" path, not the bare browsed directory.
						returnSelectedPath(currentPath);
					}
				})
				.setNegativeButton(AareadApp.getResourceString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) 
						{
							// just close
							dialog.cancel();									
						}
				}).show();		
		
	}
	
	private void browseDirectory(File directory)
	{
		// The result may be null; showListing still shows the up row in that case and keeps only
		// directories from a non-null result.
		File[] dirs = AppSettings.listBookFiles(directory);
		this.showListing(directory.getParent(), directory.getPath(), dirs);
	}
	
	/**
	 * The chosen path goes back under the "rootpath" extra. forceNook is set on the
	 * application before finish().
	 */
	private void returnSelectedPath(String path)
	{
		Bundle b = new Bundle();
		b.putString("rootpath",path);		
		
		Intent mIntent = new Intent();
		mIntent.putExtras(b);
		setResult(RESULT_OK, mIntent);
		
		AareadApp vapp = ((AareadApp)this.getApplicationContext());
		
		vapp.forceNook = true;
		this.finish();
	}
	
	private void showListing(String parent, String path,File[] files)
	{
		// With a null path nothing changes: the old listing and path fields stay.
		if (path==null)
			return;		
		
		parentPath = parent;
		currentPath = path+"/aaRead";
			
		pathView.setText(currentPath);
		pathView.postInvalidate();
		
		fileItems = new ArrayList();
		
		// The first row, shown only when a parent exists, points at the parent, so tapping it
		// climbs one level through onListItemClick.
		if (parent!=null)
		{
			FileItem item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.local_filelist_go_top);
			item.path = parent;
			item.isFile = false;
			fileItems.add(item);			
		}
		
		if (files==null) 
		{
			this.setListAdapter(new FileListAdapter(this, R.layout.vipimage_file_row, fileItems));
			return;
		}					
		
		// Sorting happens before filtering, so directories keep NameComparator order. Names are
		// lowercased only for display; item.path keeps the original case.
		Arrays.sort(files, new NameComparator());
		
		for (File file:files)
		{				
			String filename = file.getName().toLowerCase();
			
			if (file.isDirectory())
			{
				FileItem item = new FileItem();
				item.name = filename;
				item.path = file.getPath();
				// Inside the isDirectory branch this is always false.
				item.isFile=!file.isDirectory();
				
				fileItems.add(item);			
			}				
		}	
		
		this.setListAdapter(new FileListAdapter(this, R.layout.vipimage_file_row, fileItems));
	}
	
	
	private void goUp()
	{
		if (parentPath!=null)
		{
			File parentDirectory = new File(parentPath);
			
			// If the parent is no longer a directory, nothing happens and the current listing
			// stays.
			if (parentDirectory.isDirectory())
			{
				browseDirectory(parentDirectory);
			}
		}
		else
			this.finish();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	AppSettings.applyTheme(this);
    	
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.vipimage_file_list);
        AppSettings.applyActivitySettings(this);
        
        pathView = (TextView)findViewById(R.id.local_filepath_title);        
        ((TextView)findViewById(R.id.local_navibar_title)).setText(AareadApp.getResourceString(R.string.vipimage_config_message_select_old_saved_path));
        
		Button upBtn = (Button)findViewById(R.id.local_back_top);
		upBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				goUp();				
			}});
		
		Button okBtn = (Button)findViewById(R.id.local_nav_right_btn1);
		okBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) 
			{
				if (currentPath==null)
					return;
				
				showConfirmDialog();
			}});
		
		Bundle b = this.getIntent().getExtras();
		String filepath = b.getString("filepath");

		// If nothing selected yet, start from the default path
		if (filepath==null)
		{
			filepath = AppSettings.appPath;
		}

		// If filepath is "/", show root
		if (filepath.equals("/"))
		{
			File directory = new File("/");
			browseDirectory(directory);					
		}
		// Otherwise open the given directory, or the root if it doesn't exist
		else
		{
			File directory = new File(filepath);
			
			// A missing path falls back to the root rather than failing.
			if (!directory.exists())
			{
				directory = new File("/");
				browseDirectory(directory);	
			}				
			else
			{
				browseDirectory(directory);					
			}
		} 
		
		
	}

	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();
	}
    	   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Back is always consumed. Only the first down event without repeats climbs, so holding
    	// Back moves up just one level.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
    			goUp();
    		}
    	    
    		return true;
    	}
    	
    	 return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{		
		// Position 0 is the up row whenever a parent exists.
		FileItem fitem = (FileItem)fileItems.get(position);
		File file = new File(fitem.path);

		// Only directories are listed; this check skips a row whose directory has since vanished.
		if (file.isDirectory())
		{
			browseDirectory(file);
		}
	}
}
