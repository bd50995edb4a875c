/*
 * Activity that browses storage for a TrueType font and returns its path. It starts at the
 * "filepath" extra, or at AppSettings.sdcardRoot when that extra is absent; "/" or a missing path
 * opens the root list instead. showDirectory lists a folder with a parent header first, followed
 * by sub-folders and .ttf/.ttc files sorted by the inherited selectedIndex. The root list built by
 * showRootEntries offers the data directory's parent, the primary external storage and each volume
 * from StorageUtil. Picking a font finishes with RESULT_OK and a "fontpath" extra. The items list
 * backs the adapter, so each rebuild clears it and notifies the adapter.
 */
package com.torberix.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.download.BookTool;
import com.torberix.style.ExplorerActivityStyle;
import com.torberix.util.DateComparator;
import com.torberix.util.NameComparator;
import com.torberix.util.SizeComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontExplorer extends BaseListActivity {
	
	private List items = null;
	private FileListAdapter adapter;
	private TextView pathView = null;
	/**
	 * parentPath and currentPath are both null while the root list is shown, and handleBack relies
	 * on that.
	 */
	private String parentPath = null;
	private String currentPath = null;
	/**
	 * Formats sizes with one decimal place, for example 400.0.
	 */
	DecimalFormat sizeFormat = new DecimalFormat("###0.0");
	private String rootPath = null;
	/**
	 * Null when external storage is not mounted, or when its path already appears among the
	 * volumes, so that it is not listed twice.
	 */
	private String sdcardPath = null;
	private List volumes;
	
    private void loadStorageVolumes() {
    	String state = android.os.Environment.getExternalStorageState();
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = android.os.Environment.getExternalStorageDirectory();
			sdcardPath = sdcardDir.getAbsolutePath();
		} else {
			sdcardPath = null;
		}
		volumes = StorageUtil.getStorageVolumes(this.getApplicationContext());
		if (sdcardPath != null && volumes != null) {
			for (int i = 0; i < volumes.size(); i++) {
				StorageVolume vol = (StorageVolume) volumes.get(i);
				if (vol != null) {
					if (vol.path.equals(sdcardPath)) {
						sdcardPath = null;
						break;
					}
				}
			}
		}
		// rootPath is the parent of the data directory, for example "/" for "/data". Any exception
		// leaves it null, which drops that entry from the root list.
		try {
			File fRoot = android.os.Environment.getDataDirectory().getParentFile();
			rootPath = fRoot.getAbsolutePath();
		} catch (Exception e) {
			rootPath = null;
			e.printStackTrace();
		}
    }

    /**
     * Records the folder in the inherited lastFill so that doLastFill can rebuild the same listing
     * later.
     */
    private void browseDirectory(File dir) {
    	lastFill = dir;
		showDirectory(dir.getParent(), dir.getPath(), AppSettings.listBookFiles(dir));
	}

	private void finishWithFontPath(String fontPath) {
		Bundle bundle = new Bundle();
		bundle.putString("fontpath", fontPath);
		Intent i = new Intent();
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * A null name leaves the listing untouched. The header row's path is the parent, which is null
	 * for a filesystem root.
	 */
	private void showDirectory(String parent, String name, File[] ls) {
		if (name == null) return;
		parentPath = parent;
		pathView.setText(name);
		currentPath = name;
		pathView.postInvalidate();
		if (items.size() > 0) {
			items.clear();
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		FileItem ei = new FileItem();
		ei.name = AareadApp.getResourceString(R.string.parent_dir);
		ei.path = parent;
		ei.isFile = false;
		ei.isHeader = true;
		items.add(ei);
		if (ls != null) {
			// selectedIndex 0 sorts by name, 1 by size and 2 by date; any other value keeps the
			// order returned by listBookFiles.
			if (selectedIndex == 0) {
				NameComparator c = new NameComparator();
				Arrays.sort(ls, c);
			} else if (selectedIndex == 1) {
				SizeComparator c = new SizeComparator();
				Arrays.sort(ls, c);
			} else if (selectedIndex == 2) {
				DateComparator c = new DateComparator();
				Arrays.sort(ls, c);
			}
			for (File file : ls) {
				// Hidden entries are skipped, and names are matched and shown in lower case.
				if (!file.isHidden()) {
					String fname = file.getName().toLowerCase();
					if (file.isDirectory() 
						|| fname.endsWith(".ttf")
						|| fname.endsWith(".ttc")
						) {
						FileItem item = new FileItem();
						item.name = fname;
						item.path = file.getPath();
						item.isFile = !file.isDirectory();
						if (item.isFile) {
							// Sizes under 600 KB show in K and larger ones in M. For example,
							// 409600 bytes shows as 400.0K, while 1048576 bytes is 1024 KB and so
							// shows as 1.0M.
							double fsize = (double)file.length();
							fsize = fsize / 1024.0;
							if (fsize < 600.0) {
								item.sizeText = sizeFormat.format(fsize) + "K";
							} else {
								item.sizeText = sizeFormat.format(fsize / 1024.0) + "M";
							}
							item.dateText = BookTool.timeFormat("%F %H:%M", file.lastModified());
						}
						items.add(item);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		// The header at position 0 is selected and focused after every listing.
		adapter.setSelectedPosition(0);
		getListView().invalidate();
		getListView().requestFocus();
		getListView().requestFocusFromTouch();
		getListView().bringToFront();
		getListView().setSelection(0);
		getListView().setSelected(true);
		getListView().postInvalidate();
	}

	/**
	 * Entries are added in order: the data-directory root, then the primary storage, then each
	 * non-null volume. Clearing both paths marks this as the root list.
	 */
	private void showRootEntries() {
		pathView.setText("");
		if (items.size() > 0) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		parentPath = null;
		currentPath = null;
		if (rootPath != null) {
			FileItem item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.free_storage);
			item.path = rootPath;
			item.isFile = false;
			items.add(item);
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		if (sdcardPath != null) {
			FileItem item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.internal_storage);
			item.path = sdcardPath;
			item.isFile = false;
			items.add(item);
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		if (volumes != null) {
			for (int i = 0; i < volumes.size(); i++) {
				StorageVolume vol = (StorageVolume) volumes.get(i);
				if (vol != null) {
					FileItem item = new FileItem();
					item.name = vol.label;
					item.path = vol.path;
					item.isFile = false;
					items.add(item);
					adapter.notifyDataSetChanged();
					getListView().postInvalidate();
				}
			}
		}
	}

	/**
	 * Null counts as root, matching the root list's null currentPath. Otherwise a path is a root
	 * only when it equals rootPath, sdcardPath or a volume path as an exact string, so an added
	 * trailing slash does not match.
	 */
	private boolean isRootPath(String path) {
		boolean isRoot = false;
		if (path == null) {
			isRoot = true;
		} else if (path.equals(rootPath)) {
			isRoot = true;
		} else if (path.equals(sdcardPath)) {
			isRoot = true;
		} else if (volumes != null) {
			for (int i = 0; i < volumes.size(); i++) {
				StorageVolume vol = (StorageVolume) volumes.get(i);
				if (vol != null) {
					if (vol.path.equals(path)) {
						isRoot = true;
						break;
					}
				}
			}
		}
		return isRoot;
	}

	/**
	 * In a folder below a storage root, Back opens the parent folder; if that parent is no longer
	 * a directory, the listing stays as it is. At a storage root, or in a folder with no parent,
	 * Back shows the root list, and on the root list it finishes.
	 */
	private void handleBack() {
		if (parentPath != null) {
			if (!isRootPath(currentPath)) {
				File fDir = new File(parentPath);
				if (fDir.isDirectory()) {
					browseDirectory(fDir);
				}
				return;
			}
		} else if (currentPath == null) {
			finish();
			return;
		}
		showRootEntries();
	}

	@Override
	protected void doLastFill() {
		if (lastFill != null) {
			showDirectory(lastFill.getParent(), lastFill.getPath(), AppSettings.listBookFiles(lastFill));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_font_explorer);
		
		ExplorerActivityStyle.apply(this, this.getWindow());
		
		AppSettings.applyActivitySettings(this, ExplorerActivityStyle.lightStatus);
		
		items = new ArrayList();
        adapter = new FileListAdapter(this, R.layout.file_browser_item, items);
        setListAdapter(adapter);
        
        loadStorageVolumes();
        
        this.pathView = (TextView) findViewById(R.id.path_view);
        
        TextView tv = (TextView) findViewById(R.id.top_text);
        tv.setText(AareadApp.getResourceString(R.string.path_choose_font));
        
		ImageButton close = (ImageButton) findViewById(R.id.close_button);
		close.setOnClickListener(new FontExplorerCloseListener(this));
		ImageButton btnsort = (ImageButton) findViewById(R.id.sort_button);
		btnsort.setOnClickListener(new FontExplorerSortListener(this));
		
		Bundle bundle = this.getIntent().getExtras();
		String path = bundle.getString("filepath");
		if (path == null) {
			path = AppSettings.sdcardRoot;
		}
		// Both "/" and a path that does not exist open the root list.
		if (path.equals("/")) {
			showRootEntries();
		} else {
			File filePath = new File(path);
			if (filePath.exists()) {
				browseDirectory(filePath);
			} else {
				showRootEntries();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed on every event, but handleBack runs only on a fresh press, not on
			// repeats.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				handleBack();
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // At a storage root the header leads to the root list, since its parent lies outside the
        // storage roots. Otherwise directories are opened, .ttf/.ttc files are returned and other
        // files are ignored. Any exception, such as a null header path passed to File, falls back
        // to the root list.
        if (((FileItem)items.get(position)).isHeader && isRootPath(currentPath)) {
        	showRootEntries();
        } else {
        	try {
            	File file = new File(((FileItem) items.get(position)).path);
            	if (file.isDirectory()) {
            		browseDirectory(file);
            	} else {
            		String fname = file.getPath().toLowerCase();
            		if (fname.endsWith(".ttf") || fname.endsWith(".ttc")) {
            			finishWithFontPath(file.getPath());
            		}
            	}
        	} catch (Exception e) {
        		showRootEntries();
        	}
        }
	}
}
