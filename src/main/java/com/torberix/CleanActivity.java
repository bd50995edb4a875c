/*
 * Lists the site folders under the app directory and lets the user tick which ones to clean.
 * onCreate wires the views and listeners, then posts a CleanLoadRunnable to handler so loading
 * runs after creation. loadSites fills sites, and showList attaches the adapter that shares that
 * same list. Selection changes go through setAllSelected or the SiteInfo flags, after which the
 * confirm button shows the ticked count. postMessage lets other classes send numbered text
 * messages to handler.
 */
package com.torberix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.BookSelectListStyle;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CleanActivity extends BaseActivity {

	/**
	 * Holds SiteInfo items and is the very list the adapter shows, so any change to it needs
	 * notifyDataSetChanged.
	 */
	ArrayList sites = new ArrayList();
	private SiteListAdapter adapter;
	private ListView listView = null;
	private Button confirmButton;
	private TextView headerText;

	final Handler handler = new CleanMessageHandler(this);

	final void refreshSelectedCount() {
		int selectedCount = 0;
		for (int i = 0; i < this.sites.size(); i++) {
			SiteInfo site = (SiteInfo) sites.get(i);
			if (site.inuse) {
				selectedCount++;
			}
		}
		// For example, three ticked sites out of five set the button to its label followed by
		// "(3)", while zero shows the bare label.
		showSelectedCount(selectedCount);
	}

	private void showSelectedCount(int selectedCount) {
		if (selectedCount == 0) {
			confirmButton.setText(AareadApp
					.getResourceString(R.string.buttonConfirmCleanSite));
		} else if (selectedCount > 0) {
			confirmButton.setText(AareadApp
					.getResourceString(R.string.buttonConfirmCleanSite)
					+ "(" + selectedCount + ")");
		}
	}

	/**
	 * Packs the text under "msg" and the id under "msgid" in the message's data bundle; any
	 * failure while sending is dropped.
	 */
	final void postMessage(int msgid, String msg) {
		try {
			if (this.handler != null) {
				Message message = this.handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", msg);
				b.putInt("msgid", msgid);
				message.setData(b);
				this.handler.sendMessage(message);
			}
		} catch (Exception err) {
		}
	}

	// Lets the listener classes of this package reach the private selection method.
	static void selectAll(CleanActivity activity, boolean selected) {
		activity.setAllSelected(selected);
	}

	private void setAllSelected(boolean selected) {
		// Sets every flag first, then makes the header and count follow the new state; the adapter
		// must be told because it renders the same list.
		ArrayList sites = this.sites;
		int size = sites.size();
		for (int i = 0; i < size; ++i) {
			((SiteInfo) sites.get(i)).setInuse(selected);
		}

		if (selected) {
			this.headerText.setText(AareadApp
					.getResourceString(R.string.headerCleanSiteAll));
			this.showSelectedCount(this.sites.size());
		} else {
			this.headerText.setText(AareadApp
					.getResourceString(R.string.headerCleanSiteNone));
			showSelectedCount(0);
		}

		adapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	private void scheduleLoad() {
		// Posting instead of calling directly defers loading until the handler's queue reaches it,
		// after onCreate returns.
		handler.post(new CleanLoadRunnable(this));
	}

	final void loadSites() {
		// Entries are appended without clearing sites first, and any exception stops the scan
		// silently, keeping the sites already added.
		try {
			ArrayList sites = this.sites;
			File dir = new File(AppSettings.appPath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File[] dirList = AppSettings.listBookFiles(dir);
			if (dirList == null) {
				return;
			}

			ArrayList<FileWrapper> list = new ArrayList<FileWrapper>();
			for (int i = 0; i < dirList.length; ++i) {
				// Only visible subfolders are kept, wrapped so that Arrays.sort can order them by
				// FileWrapper's own ordering.
				if (dirList[i].isDirectory() && !dirList[i].isHidden()) {
					list.add(new FileWrapper(dirList[i]));
				}
			}

			FileWrapper[] filewraps = new FileWrapper[list.size()];
			for (int i = 0; i < filewraps.length; ++i) {
				filewraps[i] = (FileWrapper) list.get(i);
			}

			Arrays.sort(filewraps);

			for (int i = 0; i < filewraps.length; ++i) {
				SiteInfo si = new SiteInfo();
				String name = filewraps[i].getFile().getName();

				// Reserved folder names and names starting with a dot are skipped, and a folder
				// that already holds chmBookFile is left out too, so only the remaining folders
				// can be cleaned.
				if (!name.equals("rule") && !name.equals("cache")
						&& !name.equals("shu") && !name.equals("null")
						&& !name.startsWith(".")) {
					si.setName(name);
					File f = new File(filewraps[i].getFile(),
							AppSettings.chmBookFile);
					if (!f.exists()) {
						sites.add(si);
					}
				}
			}

			list.clear();
		} catch (Exception err) {
		}
	}

	final void showList() {
		listView.setAdapter(adapter);
		// Counting after the adapter is attached keeps the button label in step with the loaded
		// flags.
		refreshSelectedCount();
		listView.bringToFront();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fulllist);
		BookSelectListStyle.apply(this, getWindow());

		headerText = (TextView) findViewById(R.id.listHeaderText);

		confirmButton = (Button) findViewById(R.id.btnConfirm);
		confirmButton
				.setOnClickListener(new ChapterManagerClickListener(this));

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new CleanCloseListener(this));

		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		mainTitle.setText("选择文件清理");

		CheckBox checker = (CheckBox) findViewById(R.id.listHeader);
		checker.setOnCheckedChangeListener(new CleanCheckedChangeListener(this));

		adapter = new SiteListAdapter(getLayoutInflater(), sites);
		listView = (ListView) findViewById(R.id.filelist);
		listView.setOnItemClickListener(new CleanItemClickListener(this));

		scheduleLoad();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivitySettings(this, BookSelectListStyle.lightStatus);
	}

}
