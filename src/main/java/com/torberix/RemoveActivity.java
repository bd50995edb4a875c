/*
 * Lets the user pick book folders under AppSettings.appPath for deletion. onCreate builds the list
 * UI, attaches the listeners and posts a LoadSitesRunnable to the handler. loadSites fills
 * siteList with one SiteInfo per kept subdirectory, and showList binds the adapter and refreshes
 * the confirm count. Each SiteInfo's inuse flag holds its selection state, which selectAll,
 * updateSelectedCount and the listeners share.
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

public class RemoveActivity extends BaseActivity {
	/**
	 * One list for the activity's whole lifetime. The adapter is built over it, so loadSites
	 * clears and refills it in place.
	 */
	ArrayList<SiteInfo> siteList = new ArrayList<SiteInfo>();
	final Handler handler = new RemoveHandler(this);

	private SiteListAdapter adapter;
	private ListView listView = null;

	private TextView titleView;
	private Button confirmButton;

	public RemoveActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_list_win);

		BookSelectListStyle.apply(this, getWindow());

		titleView = (TextView) findViewById(R.id.statustips);

		confirmButton = (Button) findViewById(R.id.btnconfirm);

		confirmButton.setOnClickListener(new DeleteClickListener(this));

		Button cancel = (Button) findViewById(R.id.btncancel);
		cancel.setOnClickListener(new CancelClickListener(this));
		TextView titleView = (TextView) findViewById(R.id.txttitle);
		titleView.setText("选择文件删除");
		
		CheckBox selectall = (CheckBox) findViewById(R.id.selctall);

		selectall.setOnCheckedChangeListener(new SelectAllListener(this));

		adapter = new SiteListAdapter(this.getLayoutInflater(), siteList);

		listView = (ListView) findViewById(R.id.sites);
		listView.setOnItemClickListener(new SiteItemClickListener(this));

		// Loading is posted to the handler rather than run inline, so it happens after onCreate
		// returns.
		postLoadSites();
	}

	/**
	 * Uses the same msgid and msg bundle keys as MsgActivity; any error is swallowed.
	 */
	final void sendMessage(int msgid, String s) {
		try {
			Handler h = handler;
			if (h != null) {
				Message msg = h.obtainMessage();
				Bundle bd = new Bundle();
				bd.putString("msg", s);
				bd.putInt("msgid", msgid);
				msg.setData(bd);
				h.sendMessage(msg);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets every site's inuse flag, then updates the title and the confirm text. Selecting all
	 * shows the full count, so 5 sites gives confirm(5), while deselecting shows the bare label.
	 * The adapter is then notified so the checkboxes redraw.
	 */
	void selectAll(boolean isSelect) {
		ArrayList<SiteInfo> sites = siteList;
		int len = sites.size();
		for (int i = 0; i < len; i++) {
			SiteInfo info = sites.get(i);
			info.setInuse(isSelect);
		}

		if (isSelect) {
			titleView.setText(AareadApp
					.getResourceString(R.string.sites_all_selected));
			updateConfirmText(sites.size());
		} else {
			titleView.setText(AareadApp
					.getResourceString(R.string.sites_curr_selected));
			updateConfirmText(0);
		}

		adapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	public void postLoadSites() {
		handler.post(new LoadSitesRunnable(this));
	}

	/**
	 * Creates appPath if it is missing, then keeps only the non-hidden directories from
	 * listBookFiles and sorts them. A null listing leaves the list empty, and an exception leaves
	 * it holding whatever was added before the failure.
	 */
	final void loadSites() {
		try {
			ArrayList<SiteInfo> sites = this.siteList;
			sites.clear();
			File app = new File(AppSettings.appPath);
			if (!app.exists()) {
				app.mkdir();
			}

			File[] files = AppSettings.listBookFiles(app);
			if (files == null) {
				return;
			}

			int filesLen = files.length;
			ArrayList<FileWrapper> siteFiles = new ArrayList<FileWrapper>();
			for (int i = 0; i < filesLen; i++) {
				File f = files[i];
				if (f.isDirectory() && !f.isHidden()) {
					FileWrapper wrapper = new FileWrapper(f);
					siteFiles.add(wrapper);
				}
			}

			// Arrays.sort on objects uses their natural ordering, so FileWrapper's compareTo
			// decides the list order.
			FileWrapper[] items = new FileWrapper[siteFiles.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = siteFiles.get(i);
			}

			Arrays.sort(items);

			int len = items.length;
			for (int i = 0; i < len; i++) {
				SiteInfo site = new SiteInfo();
				String sitename = items[i].getFile().getName();
				// Reserved folder names and dot-prefixed names are skipped after sorting, so they
				// never reach siteList.
				if (sitename.equals("rule") || sitename.equals("cache")
						|| sitename.equals("shu") || sitename.equals("null")
						|| sitename.startsWith(".")) {
					continue;
				}

				site.setName(sitename);

				sites.add(site);
			}
			siteFiles.clear();

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * The adapter is bound only here, after loading, and the selection is recounted so the confirm
	 * label matches the current inuse flags.
	 */
	final void showList() {

		listView.setAdapter(adapter);

		updateSelectedCount();

		listView.bringToFront();
	}

	final void updateSelectedCount() {
		int selectedCount = 0;
		for (int i = 0; i < siteList.size(); i++) {
			SiteInfo info = siteList.get(i);

			if (info.inuse) {
				selectedCount++;
			}
		}
		updateConfirmText(selectedCount);
	}

	/**
	 * Zero gives the bare confirm label, and a positive count is appended in parentheses, so 3
	 * gives confirm(3). A negative count leaves the text unchanged.
	 */
	private void updateConfirmText(int selectedCount) {
		if (selectedCount == 0) {
			confirmButton.setText(AareadApp.getResourceString(R.string.btn_confirm));
		} else if (selectedCount > 0) {
			String str = AareadApp.getResourceString(R.string.btn_confirm) + "("
					+ selectedCount + ")";
			confirmButton.setText(str);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppSettings.applyActivitySettings(this,
				BookSelectListStyle.lightStatus);
	}
}
