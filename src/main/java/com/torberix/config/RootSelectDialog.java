/*
 * Full-screen dialog that lists candidate storage folders as RootItem rows and lets the user pick
 * one or add more. reload fills rootItems and itemMap from AppSettings.findRoots and then starts a
 * background scan. Folders the scan finds go through checkAndAddRoot and are posted to
 * RootSelectHandler with what 0. A RootExplorerDialog, built on first use, lets the user add a
 * folder by hand through addExplorerSelection. itemMap, keyed by path, keeps each folder once
 * across all sources, and the scanning flag stops both the scan and the posting.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.style.UiStyle;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RootSelectDialog extends FullScreenDialog {

	private Button okButton;
	private Button refreshButton;
	/**
	 * The result read through getSelectedItem; reload and stopScan clear it.
	 */
	RootItem selectedItem;
	/**
	 * Cleared by stopScan; scanDirectory and checkAndAddRoot test it, so a running scan stops and
	 * posts nothing more.
	 */
	boolean scanning = false;
	/**
	 * Row used by the context menu's remove action; -1 makes rootItems.get throw, and
	 * confirmRemoveAt then returns.
	 */
	long selectedPosition = -1;
	ListView rootList;
	RootInfoAdapter infoAdapter;
	ArrayList rootItems;
	/**
	 * Path to RootItem; reload replaces it with the map from AppSettings.findRoots.
	 */
	HashMap itemMap;
	private RootExplorerDialog explorerDialog;
	private RootSelectHandler handler;
	private AdapterView.OnItemLongClickListener longClickListener = new RootSelectItemLongClickListener(this);

	public RootSelectDialog(Context context, int theme)	{
		super(context, theme);
	}
	
	/**
	 * Does nothing until onCreate has created the handler; messages let the scan thread hand
	 * results to the thread that owns the handler.
	 */
	private void postToHandler(int what, Object msg) {
		try {
			if (handler != null) {
				Message message = handler.obtainMessage(what, msg);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Out-of-range positions and the default item return quietly; otherwise it asks for
	 * confirmation and leaves the outcome to the listeners.
	 */
	private void confirmRemoveAt(long position) {
		RootItem ri = null;
		try {
			ri = (RootItem)rootItems.get((int)position);
		} catch (Exception e) {
		}
		
		if (ri == null) return;
		
		if (ri.isDefault) return; // nothing to do with default item
		
		new AlertDialog.Builder(getContext()).
		setTitle(AareadApp.getResourceString(R.string.dialog_info)).
		setMessage(AareadApp.getResourceString(R.string.ui_root_storage_confirm) + ri.path + AareadApp.getResourceString(R.string.ui_root_storage_confirm_end)).
		setPositiveButton(AareadApp.getResourceString(R.string.btn_ok), new RootSelectRemoveConfirmListener(this, ri)).
		setNegativeButton(AareadApp.getResourceString(R.string.btn_exit), new RootSelectDismissClickListener(this)).
		show();
	}
	
	
	/**
	 * Asks before ending with ri's path in the message; a null item returns without a dialog.
	 */
	void confirmRemove(RootItem ri) {
		if (ri == null) return;
		
		new AlertDialog.Builder(getContext()).
		setTitle(AareadApp.getResourceString(R.string.dialog_info)).
		setMessage(AareadApp.getResourceString(R.string.exit_root_explorer) + ri.path + "?").
		setPositiveButton(AareadApp.getResourceString(R.string.btn_ok), new RootSelectStopClickListener(this)).
		setNegativeButton(AareadApp.getResourceString(R.string.btn_exit), new RootSelectCancelClickListener(this)).
		show();
		
	}
	
	/**
	 * Deletes children before the folder itself, visiting only entries returned by
	 * AppSettings.listBookFiles; every path, folders included, goes through
	 * BookFileUtil.deleteBook.
	 */
	private void deleteRecursive(File fileOrDirectory) {
	    if (! fileOrDirectory.exists()) return;
		if (fileOrDirectory == null) return;
		
	    if (fileOrDirectory.isDirectory()) {
	    	File[] children = AppSettings.listBookFiles(fileOrDirectory);
	    	if (children != null) {
	    		for (File child : children)
	    			deleteRecursive(child);
	    	}
	    }

	    String filePath = fileOrDirectory.getPath();	    
	    BookFileUtil.deleteBook(filePath);	
	}
	
	/**
	 * Each call lists one level, and recursion continues while level + 1 <= 2, so a call with
	 * level 0 matches aaRead folders up to three levels below paramFile.
	 */
	void scanDirectory(File paramFile, int level) {
		if (scanning == false) return;
		
		if ((paramFile != null) && (paramFile.exists()) && (paramFile.isDirectory())) {
			File[] arrayOfFile = AppSettings.listBookFiles(paramFile);
			
			if (arrayOfFile == null) return;
			
			for (File localFile : arrayOfFile) {
				if (scanning == false) return;
				
				if (localFile.isDirectory()) {
					String name = localFile.getName();
					
					// only allow folders with the name [ aaRead ]
					if ((name.length() == 6) && (name.toLowerCase().equals("aaread"))) {
						// The match is case-insensitive, so "aaRead" and "AAREAD" both count.
						checkAndAddRoot(localFile);
					}
					
					// Matched folders are still descended, so nested aaRead folders are found too.
					if (level + 1 <= 2) {
						scanDirectory(localFile, level + 1);
					}
				}
			}
		}
	}

	/**
	 * Each call starts its own thread.
	 */
	void scanPath(String path) {
		new Thread(new RootSelectLoadPathTask(this, path)).start();
	}
	
	/**
	 * Drops items that arrive before the adapter exists and folders rejected by
	 * AppSettings.canWritePath; itemMap is not touched here.
	 */
	void addItem(RootItem ri) {
		if (infoAdapter != null) {
			if (ri != null) {
				if (AppSettings.canWritePath(ri.path)) {
					rootItems.add(ri);
					infoAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Runs on the scan thread; a path already in itemMap is skipped, and a new one is recorded
	 * there before it is posted.
	 */
	void checkAndAddRoot(File file) {
		RootItem ri = AppSettings.getRootItem(file, true);
		if (ri == null) return;
		
		if (itemMap.containsKey(ri.path)) return;     // already exist

		if (scanning) {
			itemMap.put(ri.path, ri);
			postToHandler(0, ri);
		}
	}

		
	final void showInfoDialog() {
		new AlertDialog.Builder(getContext()).
		setTitle(AareadApp.getResourceString(R.string.dialog_info)).
		setMessage(AareadApp.getResourceString(R.string.root_read_only)).
		setPositiveButton(AareadApp.getResourceString(R.string.btn_ok), new RootSelectNegativeClickListener(this)).
		show();
	}
	
	/**
	 * Built once and reused; the theme follows AppSettings.fullShown, and touches outside the
	 * dialog do not close it.
	 */
	final RootExplorerDialog getExplorer() {
		if (explorerDialog == null) {
			explorerDialog = new RootExplorerDialog(activity, AppSettings.fullShown ? android.R.style.Theme_Light_NoTitleBar_Fullscreen : android.R.style.Theme_Light_NoTitleBar);
			explorerDialog.setCanceledOnTouchOutside(false);
			explorerDialog.setOnDismissListener(new RootSelectDismissListener(this));
		}
		
		return explorerDialog;
	}

	/**
	 * Adds the explorer's chosen folder directly to the list, without the canWritePath check that
	 * addItem makes, unless itemMap already holds its path.
	 */
	final void addExplorerSelection() {
		if (explorerDialog == null) return;

		String selectedPath = explorerDialog.getSelectedPath();
		if (selectedPath == null) return;
		
		RootItem ri = AppSettings.getRootItem(new File(selectedPath), false);
		if (ri == null) return;
		
		if (itemMap.containsKey(ri.path)) return;     // already exist
		
		itemMap.put(ri.path, ri);
		rootItems.add(ri);
		infoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears scanning before cancel, so a background scan stops even while the dialog closes.
	 */
	final void stopScan() {
		scanning = false;
		selectedItem = null;
		cancel();
	}
	
	private void startBackgroundScan() {
		new Thread(new RootSelectStorageLoader(this)).start();
	}
	
	public RootItem getSelectedItem() {
		return selectedItem;
	}
	
	/**
	 * Detaches the list and builds a new list and adapter before filling, so the old adapter is
	 * never shown with the new data.
	 */
	public void reload() {
		show();
		
		try {
			rootList.setAdapter(null);
			rootItems = new ArrayList();
			infoAdapter = new RootInfoAdapter(getLayoutInflater(), rootItems);
			selectedItem = null;
			infoAdapter.notifyDataSetChanged();
			itemMap = AppSettings.findRoots((AareadApp)getContext().getApplicationContext(), true);
			
			// A null map returns before the adapter is attached or any scan starts, leaving the
			// list empty.
			if (itemMap == null) return;
			
			Iterator it = itemMap.entrySet().iterator();

	        while (it.hasNext()) {
	            Map.Entry pairs = (Map.Entry)it.next();
	            RootItem curItem = (RootItem)pairs.getValue();
	            File curFile = new File(curItem.path);
	            
	            rootItems.add(curItem);
        		infoAdapter.notifyDataSetChanged();
	        }
	        
	        rootList.setAdapter(infoAdapter);
	        rootList.postInvalidate();
	        
	        startBackgroundScan();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_list);
		
		handler = new RootSelectHandler(this);
		
		setFullScreen();

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		JsonObject dialogFrame = UiStyle.loadUiWindow(getContext(), window, R.id.root_list_frame, R.id.root_list_panel, 
				R.id.dialog_header, R.id.info_list, R.id.dialog_contents);
		UiStyle.applyButtonWindow(getContext(), window, dialogFrame, UiStyle.returnButtonKey, R.id.btn_confirm);
		UiStyle.applyButtonWindow(getContext(), window, dialogFrame, UiStyle.addButtonKey, R.id.btn_refresh);
		
		okButton = (Button)findViewById(R.id.btn_confirm);
		refreshButton = (Button)findViewById(R.id.btn_refresh);
		rootList = (ListView)findViewById(R.id.info_list);
		
		refreshButton.setOnClickListener(new RootSelectParentClickListener(this));
		
		okButton.setOnClickListener(new RootSelectRefreshListener(this));
				
		rootList.setOnItemClickListener(new RootSelectItemClickListener(this));
		rootList.setOnItemLongClickListener(longClickListener);
		rootList.setOnCreateContextMenuListener(new RootSelectContextMenuListener(this)); 
	}

	/**
	 * Back stops the scan, clears the selection and closes the dialog, on the first down event
	 * only.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				stopScan();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only item 0 of group 2 removes a row; other items of group 2 are consumed without action.
	 */
	@Override
	public boolean onMenuItemSelected(int featureid, MenuItem item)
	{
		// context menu group of the root list
		if (item.getGroupId() != 2) return false;

		switch(item.getItemId()) {
			case 0:
				confirmRemoveAt(selectedPosition);
				break;
		}

		return true;
	}

}
