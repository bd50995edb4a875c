/*
 * A file browser screen for picking a style package: it lists storage roots, then directories and
 * .zip files, sorted by the chosen order. Opening a zip either extracts it into the extended-style
 * cache through ExtendStyleTask or, when that folder already exists, asks for confirmation with an
 * editable name. Navigation state lives in parentPath and currentPath, where both null means the
 * roots list is showing, and goBack and onListItemClick switch among listing a folder, showing
 * roots and finishing. loadRoots must run before any listing, since isRootPath and showRoots read
 * the roots it finds.
 */
package com.torberix.style;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.config.FileItem;
import com.torberix.config.FileListAdapter;
import com.torberix.download.BookTool;
import com.torberix.util.DateComparator;
import com.torberix.util.NameComparator;
import com.torberix.util.SizeComparator;
import com.torberix.util.StorageUtil;
import com.torberix.util.StorageVolume;
import com.torberix.util.StyleFileWriter;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StyleExplorer extends BaseListActivity

{
	private FileListAdapter adapter;
	/**
	 * Backing list shared with the adapter; every view rebuild clears and refills this same list
	 * object.
	 */
	private List fileItems = null;
	private TextView pathView = null;
	ProgressDialog progressDialog = null;
	private List roots;
	private String externalRoot;
	private String internalRoot;
	private String parentPath = null;
	private String currentPath = null;
	/**
	 * Messages posted through postMessage are delivered on the thread that created this activity.
	 */
	final Handler handler = new MessageHandler(this);
	/**
	 * One decimal place, e.g. 512000 bytes becomes 500.0.
	 */
	DecimalFormat sizeFormat = new DecimalFormat("###0.0");

	private void loadRoots()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			externalRoot = null;

		roots = StorageUtil.getStorageVolumes(this.getApplicationContext());
		// If the external storage directory is also reported as a storage volume, it is dropped
		// here so showRoots does not list it twice.
		if (externalRoot != null && roots != null)
		{
			for (int i = 0; i < roots.size(); i++)
			{
				StorageVolume info = (StorageVolume) roots.get(i);
				if (info != null && info.path.equals(externalRoot))
				{
					externalRoot = null;
					break;
				}
			}
		}
		try
		{
			// The internal root is the parent of the data directory; if that lookup throws, the
			// internal entry is simply not offered.
			File file = Environment.getDataDirectory();
			file = file.getParentFile();
			internalRoot = file.getAbsolutePath();
		}
		catch (Exception e)
		{
			internalRoot = null;
			e.printStackTrace();
		}

	}
	
	void postMessage(int id,String msg)
	{
		try
		{
			// The text and id travel in a Bundle under "msg" and "msgid"; failures while posting
			// are ignored.
			if (this.handler != null)
			{
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", msg);
				b.putInt("msgid", id);
				m.setData(b);
				handler.sendMessage(m);
			}
		}
		catch (Exception e)
		{
		}
	}	
	private void browseFile(File f)
	{
		// lastFill is remembered so doLastFill can relist the same folder later.
		lastFill = f;
		listDirectory(f.getParent(), f.getPath(), AppSettings.listBookFiles(f));
	}

	private void openStyleZip(String bookFileName, String fileName)
	{

		// This is only reached for names ending in .zip, so a dot is always found; for example
		// "blue.zip" gives "blue" and a target folder of appPath/cache/extendstyle/blue/.
		String styeleName = fileName.substring(0, fileName.lastIndexOf('.'));
		String path = AppSettings.appPath + "/cache/extendstyle/" + styeleName + "/";
		File f = new File(path);
		// An already extracted style is not overwritten silently; the user confirms, and can
		// rename it, in the dialog first.
		if (f.exists())
		{
			showConfirmDialog(bookFileName, styeleName);
		}
		else
		{

			this.postMessage(0, AareadApp.getResourceString(R.string.msg_extracting));
			ExtendStyleTask task = new ExtendStyleTask(this);
			task.execute(bookFileName, path);
		}
	}

	private void listDirectory(String parentPath_, String path, File[] files)
	{
		// A null path, e.g. the parent of "/", leaves the current list and path state unchanged.
		if (path == null)
			return;
		parentPath = parentPath_;
		currentPath = path;
		pathView.setText(path);
		pathView.postInvalidate();
		if (this.fileItems.size() > 0)
		{
			this.fileItems.clear();
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}

		// The first row is always a header pointing at the parent folder, and onListItemClick
		// treats it specially at a root.
		FileItem item = new FileItem();
		item.name = AareadApp.getResourceString(R.string.label_parent_dir);
		item.path = parentPath_;
		item.isFile = false;
		item.isHeader = true;
		this.fileItems.add(item);

		if (files != null)
		{
			Comparator c = null;
			// A selectedIndex of 0 sorts by name, 1 by size and 2 by date; any other value keeps
			// the order the file listing returned.
			if (selectedIndex == 0)
			{
				c = new NameComparator();
				Arrays.sort(files, c);
			}
			else if (selectedIndex == 1)
			{
				c = new SizeComparator();
				Arrays.sort(files, c);
			}
			else if (selectedIndex == 2)
			{
				c = new DateComparator();
				Arrays.sort(files, c);
			}
			for (File f : files)
			{
				// Hidden entries are skipped, and only directories and .zip files are shown; names
				// are lower-cased for display and for the extension test.
				if (!f.isHidden())
				{
					String fileItemname = f.getName().toLowerCase();
					if (f.isDirectory() || fileItemname.endsWith(".zip"))
					{
						item = new FileItem();
						item.name = fileItemname;
						item.path = f.getPath();
                        item.isFile = !f.isDirectory();
                        if(item.isFile){
                            double size = f.length();
                            size = size / 1024.0d;
                            // Sizes under 600 KB are shown in K, larger ones in M: 614400 bytes is
                            // 600.0 KB, which fails the test and shows as 0.6M.
                            if (size < 600)
                                item.sizeText = sizeFormat.format(size) + "K";
                            else
                                item.sizeText = sizeFormat.format(size / 1024.0d) + "M";
                            item.dateText = BookTool.timeFormat("%F %H:%M", f.lastModified());
                        }
						this.fileItems.add(item);
					}
				}
			}
		}
		// After refilling, the list is focused and scrolled back to the top row so keys start from
		// the parent header.
		this.adapter.notifyDataSetChanged();
		adapter.setSelectedPosition(0);
		this.getListView().invalidate();
		this.getListView().requestFocus();
		this.getListView().requestFocusFromTouch();
		this.getListView().bringToFront();

		this.getListView().setSelection(0);
		this.getListView().setSelected(true);
		getListView().postInvalidate();
	}

	private boolean isRootPath(String path)
	{
		// A null path counts as a root, so clicking the header when nothing is browsed also
		// returns to the roots list.
		if (path == null)
			return true;
		if (path.equals(internalRoot))
			return true;
		if (path.equals(externalRoot))
			return true;
		if (roots != null)
		{
			for (int i = 0; i < roots.size(); i++)
			{
				StorageVolume info = (StorageVolume) roots.get(i);
				if (info != null && info.path.equals(path))
					return true;
			}
		}
		return false;
	}

	private void showRoots()
	{
		this.pathView.setText("");
		if (this.fileItems.size() > 0)
		{
			this.fileItems.clear();
			adapter.notifyDataSetChanged();
		}
		// Clearing both paths marks the roots view; goBack then finishes the activity on the next
		// Back.
		parentPath = null;
		currentPath = null;
		FileItem item;

		// Entries come in a fixed order: internal, then external (if not already a volume), then
		// each storage volume.
		if (internalRoot != null)
		{
			item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.label_internal);
			item.path = internalRoot;
			item.isFile = false;
			this.fileItems.add(item);
			this.adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}

		if (externalRoot != null)
		{
			item = new FileItem();
			item.name = AareadApp.getResourceString(R.string.label_external);
			item.path = externalRoot;
			item.isFile = false;
			this.fileItems.add(item);
			this.adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		if (roots != null)
		{
			for (int i = 0; i < roots.size(); i++)
			{
				StorageVolume info = (StorageVolume) roots.get(i);
				if (info != null)
				{
					item = new FileItem();
					item.name = info.label;
					item.path = info.path;
					item.isFile = false;
					this.fileItems.add(item);
					this.adapter.notifyDataSetChanged();
					getListView().postInvalidate();
				}
			}

		}
	}

	final void showConfirmDialog(String bookFileName, String selectedName)
	{
		// The edit box is filled with the style name so the user can keep it or change it before
		// installing; the dialog cannot be dismissed without choosing Yes or No.
		final EditText editText = new EditText(this);
		String title = AareadApp.getResourceString(R.string.msg_install_style_title);
		String msg = AareadApp.getResourceString(R.string.msg_install_style_prefix) + selectedName + AareadApp.getResourceString(R.string.msg_install_style_suffix);
		editText.setText(selectedName);
		new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setMessage(msg).setCancelable(false)
				.setPositiveButton(AareadApp.getResourceString(R.string.msg_yes), new DownloadClickListener(this, editText, bookFileName))
				.setNegativeButton(AareadApp.getResourceString(R.string.msg_no), new CancelClickListener(this)).show();
	}

	private void goBack()
	{
		// Four cases: inside a non-root folder go to its parent; at a root folder show the roots;
		// on the roots view finish; with no parent but a current path (such as "/") show the
		// roots.
		if (parentPath != null)
		{
			if (!isRootPath(currentPath))
			{
				File parent = new File(parentPath);
				// If the parent is not a directory, Back does nothing and the current listing
				// stays.
				if (parent.isDirectory())
				{
					browseFile(parent);
				}
				return;
			}
		}
		else if (currentPath == null)
		{
			finish();
			return;
		}
		showRoots();
	}
	final void loadStyleFile(String path,String name)
	{
		try
		{
			File f=new File(path);
			// Only an existing regular file is extracted; any failure, including opening the
			// stream, is silently ignored.
			if (f.exists()&&!f.isDirectory())
			{
				StyleFileWriter.extract(name,new FileInputStream(f));
			}
		}
		catch (Exception e)
		{
		}
	}
	@Override
	protected void doLastFill()
	{
		// With no folder browsed yet there is nothing to refill, so the list is left as it is.
		if (lastFill != null)
		{

			listDirectory(lastFill.getParent(), lastFill.getPath(), AppSettings.listBookFiles(lastFill));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate so the layout inflates with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_explorer);
		ExplorerActivityStyle.apply(this,getWindow());
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp.getResourceString(R.string.msg_loading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);

		AppSettings.applyActivitySettings(this,ExplorerActivityStyle.lightStatus);
		// The list must exist before the adapter is built, since the adapter is handed this same
		// list.
		this.fileItems = new ArrayList();
		adapter = new FileListAdapter(this, R.layout.style_item, this.fileItems);
		this.setListAdapter(adapter);
		this.loadRoots();
		pathView = (TextView) this.findViewById(R.id.path_txt);
		TextView lblTitle = (TextView) this.findViewById(R.id.label_title);
		lblTitle.setText(AareadApp.getResourceString(R.string.menu_extend_style_file));
		ImageButton button = (ImageButton) this.findViewById(R.id.btn_back);
		button.setOnClickListener(new FinishClickListener2(this));
		button = (ImageButton) findViewById(R.id.btn_sort);
		button.setOnClickListener(new SortClickListener(this));
		Bundle b = this.getIntent().getExtras();
		// A missing path falls back to the sdcard root, and "/" or a path that no longer exists
		// opens the roots list instead.
		String path = b.getString("filepath");
		if (path == null)
			path = AppSettings.sdcardRoot;
		File file;
		if (!path.equals("/"))
		{
			file = new File(path);
			if (file.exists())
				browseFile(file);
			else
				this.showRoots();
		}
		else
			this.showRoots();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Only the first down event of a press navigates, so holding Back does not climb
				// several levels; Back is always consumed so the activity ends only through
				// goBack.
				if (event.getRepeatCount() == 0)
					this.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Get the item that was clicked
		if (((FileItem) fileItems.get(position)).isHeader && isRootPath(currentPath))
		{
			this.showRoots();
			return;
		}
		try
		{
			File file = new File(((FileItem) fileItems.get(position)).path);
			if (file.isDirectory())
			{
				browseFile(file);
			}
			else
			{
				// Clicking a regular file that is not a zip does nothing.
				if (file.getPath().toLowerCase().endsWith(".zip"))
				{
					this.openStyleZip(file.getPath(), file.getName());
					return;
				}

			}
		}
		catch (Exception ex)
		{
			// Any failure while opening an entry falls back to the roots list.
			this.showRoots();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Activity settings are applied again on every resume, not only at creation.
		AppSettings.applyActivitySettings(this,ExplorerActivityStyle.lightStatus);

	}

}
