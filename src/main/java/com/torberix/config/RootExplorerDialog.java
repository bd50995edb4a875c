/*
 * Full-screen dialog that lets the user browse folders and choose a target folder, which always
 * ends in an aaRead directory. showPath opens either a start folder or the list of storage roots
 * that loadStorageRoots collected in onCreate. openDirectory and populateList refill the items
 * list behind the adapter with a go-up header and the sorted subfolders, and showRootEntries fills
 * it with the roots instead. The fields parent, browsedPath and currentPath carry the navigation
 * state between these methods and navigateUp, which the Back key drives. createTargetDirectory
 * makes the chosen folder and closes the dialog, and the owner then reads the result through
 * getSelectedPath.
 */
package com.torberix.config;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.style.UiStyle;
import com.torberix.util.NameComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootExplorerDialog extends FullScreenDialog {
	
	private ListView listView;
	/**
	 * Created in onCreate around the items list; every refill clears and adds to that same list
	 * and then calls notifyDataSetChanged, so the list object must not be replaced.
	 */
	private FileListAdapter adapter;
	
	// A List of FileItem
	List items = null;
	
	// shows the current path
	private TextView root = null;
	
	// Parent folder;
	private String parent = null;
	
	// Target aaRead folder;
	String currentPath = null;
	
	// Currently browsed path;
	String browsedPath = null;

	/**
	 * Refreshed by loadStorageRoots; entries may be null and are skipped wherever the list is
	 * read.
	 */
	private List storageVolumes;
	/**
	 * Parent of the system data directory, or null when it could not be resolved.
	 */
	private String dataRootPath = null;
	/**
	 * Primary external storage path while mounted, set to null when a storage volume has the same
	 * path, so the roots list shows that path only once.
	 */
	private String sdcardPath = null;
	
	public RootExplorerDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	/**
	 * The parent path comes from File.getParent, which is null for a filesystem root such as "/";
	 * exceptions from listing or populating are only printed.
	 */
	void openDirectory(File parentDir)
	{
		try
		{
			populateList(parentDir.getParent(), parentDir.getPath(), AppSettings.listBookFiles(parentDir));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the view for path: sets parent, currentPath and browsedPath, then fills items with
	 * one go-up header followed by subfolders sorted by NameComparator; a null path returns before
	 * anything changes.
	 */
	private void populateList(String parentPath, String path, File[] files) {
		if (path == null)
			return;
		
		parent = parentPath;
		
		// Case-insensitive test for browsing inside the target folder itself. Example: path
		// /mnt/sdcard gives currentPath /mnt/sdcard/aaRead and label /mnt/sdcard/[aaRead], while
		// /mnt/sdcard/AaRead keeps currentPath as is and labels its parent.
		if (path.toLowerCase().endsWith("/aaread")) {
			currentPath = path;
			root.setText(parentPath + "/[aaRead]" );
		} else {
			currentPath = path + "/aaRead";
			root.setText(path + "/[aaRead]" );
		}
		
		root.postInvalidate();
		browsedPath = path;
		
		// Clearing and notifying first keeps the adapter from drawing stale rows while new ones
		// are added.
		if (items.size() > 0) {
			items.clear();
			adapter.notifyDataSetChanged();
			
			listView.postInvalidate();
		}

		// The header targets parentPath, which may be null at a filesystem root; isHeader sets it
		// apart from folder rows.
		FileItem head = new FileItem();
		head.name = AareadApp.getResourceString(R.string.root_go_up);
		head.path = parentPath;
		head.isFile = false;
		head.isHeader = true;
		items.add(head);
		
		// A null array, when listing failed, leaves only the header in the list.
		if (files != null) {
			Arrays.sort(files, new NameComparator());
			for (File curFile : files) {
				String name = curFile.getName();
				if (!curFile.isDirectory()) continue; // only folders are listed
				{
					FileItem item = new FileItem();
					item.name = name;
					item.path = curFile.getPath();
					// Always false here, because non-directories were skipped just above.
					item.isFile = ! curFile.isDirectory();
					items.add(item);
				}
			}
		}
		
		adapter.notifyDataSetChanged();
		// Selects and focuses the first row, the header, so key navigation starts at the top of
		// the list.
		adapter.setSelectedPosition(0);
		
        listView.invalidate();
		listView.requestFocus();
		listView.requestFocusFromTouch();
		listView.bringToFront();
		listView.setSelection(0);
		listView.setSelected(true);
		listView.postInvalidate();

	}

	/**
	 * True for null and for each root that showRootEntries lists (data root, external storage,
	 * every volume path), so navigateUp returns to the roots list from a root instead of climbing
	 * above it.
	 */
	final boolean isProtectedPath(String path) {
		if (path == null) {
			return true;
		}
		
		if (path.equals(dataRootPath)) {
			return true;
		}
		
		if (path.equals(sdcardPath)) {
			return true;
		}
		
		if (storageVolumes != null) {
			for (int i = 0; i < storageVolumes.size(); ++i) {
				StorageVolume sv = (StorageVolume)storageVolumes.get(i);
				if (sv == null) continue;
				if (sv.path.equals(path)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void dismissDialog() {
		cancel();
	}

	/**
	 * Tries createTargetDirectory first and shows a toast only if that fails; with no target
	 * chosen yet (currentPath null) it shows the out-of-space message instead.
	 */
	final void reportNotWritable() {
		Toast toast = null;
		if (currentPath != null) {
			if (createTargetDirectory() == true) {
				return;
			}
			// From KitKat on, the long message puts the package name between two resource strings;
			// older systems get a short message.
			if (AppSettings.sdkLevel >= Build.VERSION_CODES.KITKAT) {
				String info = AareadApp.getResourceString(R.string.kitkat_grantion_info);
				String pathName = getContext().getPackageName();
				String fullInfo = info + pathName + AareadApp.getResourceString(R.string.root_grant_action_explain);
				toast = Toast.makeText(getContext(), fullInfo, Toast.LENGTH_LONG);
	    	} else {
	    		toast = Toast.makeText(getContext(), AareadApp.getResourceString(R.string.not_writable_detail), Toast.LENGTH_SHORT);
	    	}
		} else {
			toast = Toast.makeText(getContext(), AareadApp.getResourceString(R.string.file_out_of_space), Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	/**
	 * Returns false and keeps the dialog open when an existing target, or for a new target its
	 * parent, fails AppSettings.canWriteDir; otherwise it calls mkdirs when needed, closes the
	 * dialog and returns true.
	 */
	private boolean createTargetDirectory() {
		File targetDir = new File(currentPath);
		if (targetDir.exists()) {
			if (AppSettings.canWriteDir(targetDir) == false) {
				return false;
			}
		} else {
			// try to create the directory
			File parent = targetDir.getParentFile();
			// make sure the parent is writable
			if (AppSettings.canWriteDir(parent) == false) {
				return false;
			}
			
			targetDir.mkdirs();
		}

		// cancel() also dismisses the dialog, so a dismiss listener set by the owner runs and can
		// read getSelectedPath.
		dismissDialog();

		return true;
	}
	
	/**
	 * Collects the roots that showRootEntries lists and isProtectedPath checks; onCreate calls it
	 * once.
	 */
	private void loadStorageRoots() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sdcardPath = null;
		}
		
		storageVolumes = StorageUtil.getStorageVolumes(getContext());
		
		// Example: if the external storage path is /storage/emulated/0 and one volume has that
		// same path, sdcardPath becomes null and only the volume row shows it.
		if ((sdcardPath != null) && (storageVolumes != null)) {
			for (int i = 0; i < storageVolumes.size(); ++i) {
				StorageVolume sv = (StorageVolume)storageVolumes.get(i);
				if (sv == null) continue;
				if (sv.path.equals(sdcardPath)) {
					sdcardPath = null;
					break;
				}	
			}
		}
		
		try {
			// getParentFile can return null; the resulting exception is caught and leaves
			// dataRootPath null.
			dataRootPath = Environment.getDataDirectory().getParentFile().getAbsolutePath();
		} catch (Exception e) {
			dataRootPath = null;
			e.printStackTrace();
		}
	}

	/**
	 * Rows come in a fixed order: data root, external storage, then each volume under its label;
	 * currentPath is left unchanged.
	 */
	final void showRootEntries() {
		root.setText("");
		
		if (items.size() > 0) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		
		// With both null, the next Back press makes navigateUp clear currentPath and cancel the
		// dialog.
		parent = null;
		browsedPath = null;
		
		if (dataRootPath != null) {
			FileItem item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.data_root);
			item.path = dataRootPath;
			item.isFile = false;
			items.add(item);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		}

		if (sdcardPath != null) {
			FileItem item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.sdcard_root);
			item.path = sdcardPath;
			item.isFile = false;
			items.add(item);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
		
		if (storageVolumes != null) {
			for (int i = 0; i < storageVolumes.size(); ++i) {
				StorageVolume sv = (StorageVolume)storageVolumes.get(i);
				if (sv == null) continue;
				FileItem item = new FileItem();
				item.name = sv.label;
				item.path = sv.path;
				item.isFile = false;
				items.add(item);
				adapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
		}
	}

	/**
	 * items must exist before the adapter is built around it, and loadStorageRoots runs last so
	 * the roots are ready before showPath may list them.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_dialog_frame);
		
		setFullScreen();

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		JsonObject dialogObject = UiStyle.loadUiWindow(getContext(), window, R.id.root_dialog_frame, R.id.ui_dialog_frame, R.id.dialog_info, android.R.id.list, R.id.dialog_contents);

		UiStyle.applyButtonWindow(getContext(), window, dialogObject, UiStyle.returnButtonKey, R.id.btn_cancel);
		UiStyle.applyButtonWindow(getContext(), window, dialogObject, UiStyle.okButtonKey, R.id.btn_confirm);

		root = (TextView)findViewById(R.id.path);
		
		TextView tvInfo = (TextView)findViewById(R.id.dialog_info);
		
		tvInfo.setText(AareadApp.getResourceString(R.string.root_explorer_info));
		
		// confirm button
		Button btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new RootExplorerRefreshListener(this));
		// cancel button
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new RootExplorerCancelListener(this));
		
		// listview
		listView = (ListView) findViewById(android.R.id.list);

	    items = new ArrayList();
	    // Create an array adapter for the list view
        adapter = new FileListAdapter(getContext(), R.layout.file_item, items);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new RootExplorerItemClickListener(this));

    	loadStorageRoots();
	}
	
	/**
	 * Back acts only on the first down event, and repeats are consumed too; returning true keeps
	 * the default handling from closing the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
				navigateUp();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cases: a parent with an unprotected browsedPath opens the parent, or does nothing if it is
	 * no longer a directory; a protected browsedPath, or a null parent while browsing "/", shows
	 * the roots; no parent and no browsed path clears the selection and closes the dialog.
	 */
	private void navigateUp() {
		if (parent != null) {
			if (isProtectedPath(browsedPath) == false) {
				File parentDir = new File(parent);
				if (parentDir.isDirectory()) {
					openDirectory(parentDir);
				} 
				return;
			}
		} else {
			if (browsedPath == null) {
				currentPath = null;
				cancel();
				return;
			}
		}
		
		showRootEntries();
	}

	/**
	 * show() runs first; on the first show it triggers onCreate, so the views and items exist
	 * before any list is filled.
	 */
	public void  showPath(String basefolder) {
		show();

		currentPath = null;
		
		// A null start folder falls back to AppSettings.sdcardRoot; "/" or a missing folder shows
		// the roots list instead.
		if (basefolder == null) {
			basefolder = AppSettings.sdcardRoot;
		}

		if (basefolder.equals("/") == false) {
			File baseDirectory = new File(basefolder);
			// An existing folder that is not a readable directory opens nothing and leaves the
			// list as it was.
			if (baseDirectory.exists()) {
				if (baseDirectory.isDirectory() && baseDirectory.canRead()) {
					openDirectory(baseDirectory);
				}

				return;
			}
		}
		showRootEntries();
	}
	
	/**
	 * Null after showPath until a folder has been opened, and after Back is pressed on the roots
	 * list.
	 */
	public String getSelectedPath() {
		return currentPath;
	}
}
