/*
 * Lets the user choose which downloaded site folders take part in updates, then saves those
 * choices or queues update or removal tasks on an UpdateService. A worker thread started from
 * onCreate fills sites through loadSites, marking a site selected when its stored status is 0;
 * applySiteStates writes the same codes back. onResume starts and binds the service on first use
 * and, once downloadService is set, registers serviceCallback. onPause drops only the callback,
 * while onDestroy also unbinds. The modified flag and the adapter's filtering state decide whether
 * leaving asks to save.
 */
package com.torberix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.BookFileUtil;
import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.service.DownloadControl;
import com.torberix.download.service.TaskCallback;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.style.UiStyle;
import com.torberix.util.NameComparator;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ConfigUpdateActivity extends BaseActivity {
	/**
	 * Shared by the loader thread, the adapter and the selection methods; entries are SiteInfo.
	 */
	ArrayList sites = new ArrayList();

	private ListView listView = null;

	private SiteListAdapter adapter;
	private Button confirmButton;
	private TextView headerText;
	/**
	 * Set by the bulk selection methods; together with the adapter's filtering state it makes
	 * confirmExit ask before leaving.
	 */
	boolean modified = false;

	final Handler handler = new ConfigUpdateHandler(this);

	/**
	 * Tracks whether serviceCallback is registered, so it is unregistered at most once and
	 * onResume reconnects after each pause.
	 */
	boolean callbackRegistered = false;

	private void showSelectedCount(int selectedCount) {
		// For example, selectedCount 2 shows the update label followed by "(2)"; a negative count
		// leaves the text as it was.
		if (selectedCount == 0) {
			confirmButton.setText(AareadApp
					.getResourceString(R.string.buttonConfirmUpdateSite));
		} else if (selectedCount > 0) {
			confirmButton.setText(AareadApp
					.getResourceString(R.string.buttonConfirmUpdateSite)
					+ "(" + selectedCount + ")");
		}
	}

	/**
	 * Bundles the id as "msgid" and the text as "msg" for the handler; send failures are ignored.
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

	final void setAllSelected(boolean selected) {
		modified = true;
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

	final void refreshSelectedCount() {
		int selectedCount = 0;
		for (int i = 0; i < this.sites.size(); i++) {
			SiteInfo site = (SiteInfo) sites.get(i);
			if (site.isInuse()) {
				selectedCount++;
			}
		}
		showSelectedCount(selectedCount);
	}

	private void disconnectService(boolean disconnectService) {
		// Unregisters only while registered; a RemoteException is logged and the flag is still
		// cleared.
		if (callbackRegistered) {
			try {
				if (downloadService != null) {
					downloadService.unregisterCallback(serviceCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			callbackRegistered = false;
		}
		
		// onPause passes false to keep the binding across a pause; only onDestroy unbinds and
		// forgets the service.
		if (disconnectService) {
			this.unbindService(serviceConnection);
			downloadService = null;
		}
	}

	private void startLoadThread() {
		(new Thread(new ConfigInitRunnable(this))).start();
	}

	final void loadSites() {
		ArrayList sites = this.sites;
		try {
			File dir = new File(AppSettings.appPath);
			if (!dir.exists()) {
				File f = new File(AppSettings.appPath);
				f.mkdir();
			}
			File[] filelist = AppSettings.listBookFiles(dir);
			if (filelist == null) {
				return;
			}
			
			// Folders are sorted with NameComparator before filtering, so the list keeps that
			// order.
			Arrays.sort(filelist, new NameComparator());

			for (int i = 0; i < filelist.length; ++i) {
				if (filelist[i].isDirectory() && !filelist[i].isHidden()) {
					SiteInfo si = new SiteInfo();
					String name = filelist[i].getName();

					if (!name.equals("rule") && !name.equals("cache")
							&& !name.equals("shu") && !name.equals("null")
							&& !name.startsWith(".")) {
						si.setName(name);
						int status = BookFileUtil.readBookStatus(name);
						// Status 0 means selected; applySiteStates writes 0 for selected and 1
						// otherwise, so load and save stay in step.
						if (status == 0) {
							si.setInuse(true);
						} else {
							si.setInuse(false);
						}

						// Folders marked with localFlagFile or holding chmBookFile are not listed,
						// so only the other site folders can be updated.
						File f = new File(filelist[i], AppSettings.localFlagFile);
						if (!f.exists()) {
							f = new File(filelist[i], AppSettings.chmBookFile);
							if (!f.exists()) {
								sites.add(si);
							}
						}
					}
				}
			}
		} catch (Exception err) {
		}
	}
	
	/**
	 * connectService uses null here to choose between starting and binding the service and
	 * registering the callback on it.
	 */
	DownloadControl downloadService = null;

	TaskCallback serviceCallback = new ConfigUpdateServiceCallback(this);

	private ServiceConnection serviceConnection = new ConfigUpdateServiceConnection(this);

	final void applySiteStates() {
		ArrayList sites = this.sites;
		int size = sites.size();

		for (int i = 0; i < size; i++) {
			SiteInfo site = (SiteInfo) sites.get(i);

			// Each site is saved on its own, so a failing write is logged and the remaining sites
			// are still saved.
			try {
				if (site.isInuse()) {
					BookFileUtil.saveBookState(site.getName(), 0);
				} else {
					BookFileUtil.saveBookState(site.getName(), 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void removeSelectedSites() {
		ArrayList sites = this.sites;
		int size = sites.size();

		for (int i = 0; i < size; i++) {
			SiteInfo site = (SiteInfo) sites.get(i);
			try {
				if (site.isInuse()) {
					// Each selected site gets one task with its name as both arguments plus fixed
					// options; the service is then started once and the activity finishes.
					downloadService.addTaskWithOptions(site.getName(), site.getName(), null, 4, 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			downloadService.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		finish();
	}

	final void updateSelectedSites() {
		ArrayList sites = this.sites;
		int size = sites.size();

		for (int i = 0; i < size; i++) {
			SiteInfo site = (SiteInfo) sites.get(i);
			try {
				if (site.isInuse()) {
					// Same flow as removeSelectedSites, but with a plain addTask for each selected
					// site.
					downloadService.addTask(site.getName(), site.getName(), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			downloadService.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		finish();
	}


	final void confirmExit() {
		// Leaves at once when nothing changed and no filter is active; otherwise the dialog offers
		// exit, save or cancel through its listeners.
		if (!adapter.isFiltering() && !modified) {
			finish();
			return;
		}
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
				.setTitle(
						AareadApp
								.getResourceString(R.string.messageItemDownloadTitle))
				.setMessage("是否保存修改。")
				.setNeutralButton("退出",
						new ConfigUpdateExitListener(this))
				.setPositiveButton("保存", new ConfigUpdateConfirmListener(this))
				.setNegativeButton(
						AareadApp
								.getResourceString(R.string.messageCancelDownload),
						new ConfigUpdateCancelListener(this)).show();
	}

	final void showList() {
		listView.setAdapter(adapter);
		refreshSelectedCount();
		listView.bringToFront();
	}

	private void connectService() {
		if (downloadService == null) {
			Intent intent = new Intent();
			intent.setClass(this, UpdateService.class);
			// From Android 8.0 a service started from the app must be started as a foreground
			// service, so startForegroundService is used there; binding follows in both cases.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} else {
			// With the service already set, the callback is registered and shutdown is called; on
			// a RemoteException the flag stays false, so the next resume tries again.
			try {
				downloadService.registerCallback(serviceCallback);
				callbackRegistered = true;

				downloadService.shutdown();
			} catch (RemoteException e) {
				callbackRegistered = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears every flag, then for each history entry ticks the first site whose name equals its
	 * title; titles with no matching folder are ignored. With history titles A and C and sites A,
	 * B and C, sites A and C end up selected and the count shows 2.
	 */
	public void selectHistorySites() {
		ArrayList sites = this.sites;
		int size = sites.size();
		modified = true;

		for (int i = 0; i < size; ++i) {
			SiteInfo site = (SiteInfo) sites.get(i);
			site.setInuse(false);
		}

		ArrayList historyList = ((AareadApp) getApplicationContext())
				.getHistoryList();
		int hisLen = historyList.size();
		for (int i = 0; i < hisLen; ++i) {
			BookHis his = (BookHis) historyList.get(i);

			for (int j = 0; j < size; ++j) {
				SiteInfo site = (SiteInfo) sites.get(j);
				if (site.getName().equals(his.title)) {
					site.setInuse(true);
					break;
				}
			}
		}

		adapter.notifyDataSetChanged();
		listView.postInvalidate();
		refreshSelectedCount();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views pick
		// it up.
		AppSettings.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatesilent);

		JsonObject ui = UiStyle.loadUiWindow(this, getWindow(),
				R.id.listFooterPanel, R.id.listHeaderPanel, R.id.mainTitle, R.id.filelist, R.id.listHeaderBar);
		UiStyle.applyButtonWindow(this, getWindow(), ui, UiStyle.returnButtonKey, R.id.btnReturn);
		UiStyle.applyButtonWindow(this, getWindow(), ui, UiStyle.okButtonKey, R.id.btnConfirm);
		UiStyle.applyButtonWindow(this, getWindow(), ui, UiStyle.downloadButtonKey, R.id.btnDownload);
		UiStyle.applyButtonWindow(this, getWindow(), ui, UiStyle.updateBlankButtonKey, R.id.btnUpdateBlank);
		UiStyle.applyButtonWindow(this, getWindow(), ui, UiStyle.listButtonKey, R.id.btnCancel);

		headerText = (TextView) findViewById(R.id.listHeaderText);

		confirmButton = (Button) findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(new ConfigUpdateClickListener(this));

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new ConfigUpdateStartListener(this));
		
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new ConfigFinishListener(this));
		
		Button btnDownload = (Button) findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new ConfigRefreshListener(this));

		Button btnUpdateBlank = (Button) findViewById(R.id.btnUpdateBlank);
		btnUpdateBlank.setOnClickListener(new ConfigActionListener(this));

		TextView mainTitle = (TextView) findViewById(R.id.mainTitle);
		mainTitle.setText(AareadApp
				.getResourceString(R.string.mainTitleUpdateSite));

		CheckBox checker = (CheckBox) findViewById(R.id.listHeader);
		checker.setOnCheckedChangeListener(new ConfigCheckedChangeListener(this));
		headerText.setOnClickListener(new ConfigCheckBoxClickListener(this, checker));

		adapter = new SiteListAdapter(getLayoutInflater(), sites);
		listView = (ListView) findViewById(R.id.filelist);
		listView.setOnItemClickListener(new ConfigSiteItemClickListener(this));

		// Loading starts on a worker thread, so sites stays empty until the loader finishes and
		// showList runs.
		startLoadThread();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		disconnectService(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back opens the confirm dialog; repeated events from a held key
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		disconnectService(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivitySettings(this, UiStyle.lightStatusOn);
		
		try {
			// Connects only while no callback is registered, and any exception from connecting is
			// ignored.
			if (!callbackRegistered) {
				connectService();
			}
		} catch (Exception e) {
		}
	}
}
