/*
 * Manages site rule definitions in a screen with two tabs: sites already installed, and sites
 * offered in remote lists that are either new or newer than the installed ones. Installed rules
 * come from SiteRuleManager, and only non-asset ones are listed. Candidates come from two JSON
 * site lists: one is read from an online config value and the other is downloaded over HTTP. Both
 * lists are shared fields that back two RuleAdapter instances, and collection posts messages 0 or
 * 1 to ConfigMessageHandler as items arrive. The checked flags on installed items drive the edit
 * and delete buttons. Deleting removes the rule files and then reloads through LoadRulesTask.
 */
package com.torberix.rule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.style.UiStyle;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfigRuleActivity extends BaseActivity
		implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Created in onCreate and null until then, so postMessage drops anything sent before it
	 * exists.
	 */
	private ConfigMessageHandler messageHandler = null;

	private CheckBox selectAllCheck = null;
	private TextView selectAllText = null;
	private Button addButton = null;
	private Button editButton = null;
	private Button deleteButton = null;
	private ImageView newRuleBadge = null;

	/**
	 * Installed non-asset sites. Their checked flags drive the select-all, edit and delete
	 * controls.
	 */
	ArrayList<SiteItem> downloadedSites = new ArrayList<SiteItem>();
	/**
	 * Sites from the remote lists whose siteindex is missing locally or whose version is higher
	 * than the local one.
	 */
	ArrayList<SiteItem> undownloadedSites = new ArrayList<SiteItem>();
	ListView listView = null;
	RuleAdapter downloadedAdapter;
	RuleAdapter undownloadedAdapter;

	RadioButton downloadedRadio;
	RadioButton undownloadedRadio;
	RuleEditDialog editDialog;
	/**
	 * Position in downloadedSites that editSelectedSite opens. It defaults to the first entry.
	 */
	int selectedIndex = 0;
	/**
	 * Set by the tab radio buttons. It is true while the downloaded tab is active.
	 */
	boolean showDownloaded = true;

	private ProgressDialog progressDialog = null;

	/**
	 * Counts the checked items in downloadedSites and passes that count on to set the button
	 * states.
	 */
	void refreshSelectionCount() {
		int selectedCount = 0;
		for (int i = 0; i < downloadedSites.size(); i++) {
			if (downloadedSites.get(i).checked) {
				selectedCount++;
			}
		}
		setDeleteButtonState(selectedCount);
	}

	/**
	 * Edit is enabled only when exactly one item is selected, since it opens a single rule. Delete
	 * is enabled for one or more items and shows the count, so three checked items give 删除(3). A
	 * negative count matches no branch and leaves the buttons as they were.
	 */
	private void setDeleteButtonState(int selectedCount) {
		if (selectedCount == 0) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			deleteButton.setText("删除");
		}
		else if (selectedCount == 1) {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteButton.setText("删除(1)");
		}
		else if (selectedCount > 1) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(true);
			deleteButton.setText("删除(" + selectedCount + ")");
		}
	}

	/**
	 * With no handler yet, or if obtaining or sending the message throws, the message is silently
	 * dropped, so callers cannot rely on delivery.
	 */
	private void postMessage(int what, Object obj) {
		try {
			if (messageHandler != null) {
				Message msg = messageHandler.obtainMessage(what, obj);
				messageHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 显示下载确认对话框
	 */
	void showDownloadDialog(SiteItem item) {
		// The chosen item goes only to the confirm listener. Cancelling passes just the activity.
		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceString(R.string.notice))
				.setMessage("是否下载站点" + item.site.sitename + "?")
				.setPositiveButton(
						AareadApp.getResourceString(R.string.downloadnow),
						new DownloadConfirmListener(this, item))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.downloadcancel),
						new DownloadCancelListener(this)).show();
	}

	/**
	 * Sets every downloaded item's checked flag, refreshes the list and flips the select-all
	 * label. When selecting, the full list size becomes the count, so a list of one item also
	 * enables edit.
	 */
	void setAllChecked(boolean isChecked) {
		for (int i = 0; i < downloadedSites.size(); i++) {
			downloadedSites.get(i).checked = isChecked;
		}
		downloadedAdapter.notifyDataSetChanged();
		listView.postInvalidate();
		if (isChecked) {
			selectAllText.setText(AareadApp
					.getResourceString(R.string.force_deselect));
			setDeleteButtonState(downloadedSites.size());
		} else {
			selectAllText.setText(AareadApp
					.getResourceString(R.string.force_select));
			setDeleteButtonState(0);
		}
	}

	/**
	 * Appends to the shared lists and never clears them here. Each non-asset rule goes to
	 * downloadedSites and posts message 0. The remote lists are queried only when the network
	 * check passes, so while offline nothing is added to undownloadedSites.
	 */
	final void loadSiteList() {
		ArrayList<SiteDefine> sites = SiteRuleManager.getSiteDefines();
		Iterator it = sites.iterator();
		// 添加已下载站点
		while (it.hasNext()) {
			SiteDefine site = (SiteDefine) it.next();
			SiteItem item = new SiteItem(this);
			item.site = site;
			item.installed = true;
			if (!site.isasset) {
				downloadedSites.add(item);
				postMessage(0, "");
			}
		}
		boolean connectted = BookFileUtil.checkNetwork(getApplicationContext());
		if (connectted) {
			// 添加未下载站点
			collectIndexSites(sites);
			collectPluginSites(sites);
		}
	}

	/**
	 * An index outside downloadedSites throws here. The exception is caught and printed, and no
	 * dialog opens.
	 */
	final void editSelectedSite() {
		try {
			SiteItem item = (SiteItem) this.downloadedSites.get(selectedIndex);
			if (item != null) {
				this.editDialog.showRule(item.site);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the editor on a fresh non-asset SiteDefine. The SiteItem that wraps it is not added to
	 * either list.
	 */
	final void addSite() {
		try {
			SiteItem item = new SiteItem(this);
			item.site = new SiteDefine();
			item.site.isasset = false;
			this.editDialog.showRule(item.site);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEditDialog() {
		this.editDialog = new RuleEditDialog(this, R.style.search_dialog);
		// Closing the editor is handled by EditDialogDismissListener.
		this.editDialog.setOnDismissListener(new EditDialogDismissListener(
				this));
	}

	/**
	 * For each checked non-asset item, deletes the file at its loadPath and resets
	 * SiteRuleManager's last-modified marker, then reloads. Asset rules are skipped even when they
	 * are checked.
	 */
	final void deleteSelected() {
		Iterator it = this.downloadedSites.iterator();
		while (it.hasNext()) {
			SiteItem item = (SiteItem) it.next();
			if (item.checked && !item.site.isasset) {
				BookFileUtil.deleteBook(item.site.loadPath);
				SiteRuleManager.resetLastModified();
			}
		}
		fetchSiteList();
	}

	final void fetchSiteList() {
		boolean connectted = BookFileUtil.checkNetwork(getApplicationContext());
		// Being offline only shows a toast. LoadRulesTask is still started in either case.
		if (!connectted) {
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}
		new LoadRulesTask(this).execute();
	}

	/**
	 * Both progress helpers ignore a null dialog and avoid showing or dismissing it twice, so
	 * repeated calls are harmless.
	 */
	final void showProgress() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	final void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	final void setItemSelection(int index) {
		listView.setSelection(index);
	}

	final void updateDownloadedTab() {
		// The label embeds the list size, so five installed sites give 已下载(5).
		downloadedRadio.setText("已下载(" + downloadedSites.size() + ")");
		downloadedAdapter.notifyDataSetChanged();
	}

	final void updateUndownloadedTab() {
		undownloadedRadio.setText("未下载(" + undownloadedSites.size() + ")");
		undownloadedAdapter.notifyDataSetChanged();
	}

	/**
	 * The config value itself is parsed as JSON, and nothing is downloaded here. Each entry needs
	 * siteindex, sitename, siteurl and version, and siteurl is stored as searchurl. An entry is
	 * kept when no local rule shares its siteindex, or when its version is higher: a local version
	 * of 3 keeps a remote 4 and drops a remote 3. Any parse error ends the loop, and the count
	 * kept so far is returned.
	 */
	public int collectIndexSites(ArrayList<SiteDefine> sites) {
		int count = 0;
		try {
			MobclickAgent.updateOnlineConfig(this);
			String sitelistUrl = MobclickAgent.getConfigParams(this, "ruleindex");
			JsonObject ruleobj = new JsonObject(sitelistUrl);
			JsonArray sitelist = ruleobj.getJsonArray("sitelist");
			if (sitelist == null)
				return 0;
			int sitecount = sitelist.length();
			for (int i = 0; i < sitecount; i++) {
				JsonObject siteobj = sitelist.getJsonObject(i);
				SiteDefine newItem = new SiteDefine();
				newItem.siteindex = siteobj.getString("siteindex");
				newItem.sitename = siteobj.getString("sitename");
				newItem.searchurl = siteobj.getString("siteurl");
				newItem.version = siteobj.getInt("version");
				newItem.isasset = false;
				// 检查是否需要下载
				boolean downloadSite = true;
				for (int j = 0; j < sites.size(); j++) {
					SiteDefine site = sites.get(j);
					if (site.siteindex.equals(newItem.siteindex)) {
						if (newItem.version <= site.version) {
							downloadSite = false;
						}
						break;
					}
				}
				if (downloadSite) {
					count++;
					SiteItem item = new SiteItem(this);
					item.site = newItem;
					item.installed = false;
					undownloadedSites.add(item);
					postMessage(1, "");
				}
			}
			sitelist.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	public int collectPluginSites(ArrayList<SiteDefine> sites) {
		int count = 0;
		try {
			JsonObject siteobj = null;		
			String sitelistUrl;			
			try {						
				// The default URL is used when the config value is null or blank, or when reading
				// it throws.
				MobclickAgent.updateOnlineConfig(this);			
				sitelistUrl = MobclickAgent.getConfigParams(this, "ruleplug");
				if (sitelistUrl == null || sitelistUrl.trim().length() == 0) {
					sitelistUrl = "https://www.sitelist.example/site/sitelist.txt";
				}
			} catch (Exception e) {
				e.printStackTrace();
				sitelistUrl = "https://www.sitelist.example/site/sitelist.txt";
			}
			// If this download or parse fails, the URL falls back to the default. The next attempt
			// then tries the default, or otherwise the same URL again, and whichever parse
			// succeeds last fills siteobj.
			try {				
				String website = BookFileUtil.downloadText(sitelistUrl);
				siteobj = new JsonObject(website);				
			} catch (Exception e) {
				e.printStackTrace();
				sitelistUrl = "https://www.sitelist.example/site/sitelist.txt";
			}
			// 再次下载，首次失败时改用默认地址
			try {
				String website = BookFileUtil.downloadText(sitelistUrl);
				siteobj = new JsonObject(website);
			} catch (Exception e) {
				e.printStackTrace();
			}
			JsonArray sitelist = siteobj.getJsonArray("sitelist");
			if (sitelist == null)
				return 0;
			int sitecount = sitelist.length();
			for (int i = 0; i < sitecount; i++) {
				JsonObject siteItem = sitelist.getJsonObject(i);
				SiteDefine newItem = new SiteDefine();
				newItem.siteindex = siteItem.getString("siteindex");
				newItem.sitename = siteItem.getString("sitename");
				newItem.searchurl = siteItem.getString("siteurl");
				newItem.version = siteItem.getInt("version");
				newItem.isasset = false;
				// 检查是否需要下载
				boolean downloadSite = true;
				// Same rule as collectIndexSites: an entry is offered only for a new siteindex or
				// a strictly higher remote version.
				for (int j = 0; j < sites.size(); j++) {
					SiteDefine site = sites.get(j);
					if (site.siteindex.equals(newItem.siteindex)) {
						if (newItem.version <= site.version) {
							downloadSite = false;
						}
						break;
					}
				}
				if (downloadSite) {
					count++;
					SiteItem item = new SiteItem(this);
					item.site = newItem;
					item.installed = false;
					undownloadedSites.add(item);
					postMessage(1, "");
				}
			}
			sitelist.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean checked) {
		// Only the radio that became checked is handled, so the unchecking event from the other
		// tab is ignored.
		if (!checked)
			return;
		switch (arg0.getId()) {
		case R.id.radio_downloaded:
			showDownloaded = true;
			selectAllCheck.setVisibility(View.VISIBLE);
			selectAllText.setVisibility(View.VISIBLE);
			break;
		case R.id.radio_undownloaded:
			// Opening this tab while onlineMode is set clears the stored shownewrule flag, turns
			// onlineMode off and hides the badge, so the badge does not return on the next resume.
			if (checked && AppSettings.onlineMode) {
				SharedPreferences config = getSharedPreferences("ruleconfig", 0);
				config.edit().putBoolean("shownewrule", false).commit();
				AppSettings.onlineMode = false;	
				newRuleBadge.setVisibility(View.GONE);
			}
			showDownloaded = false;
			// Select-all is hidden here because only checked flags in downloadedSites are ever
			// counted.
			selectAllCheck.setVisibility(View.INVISIBLE);
			selectAllText.setVisibility(View.INVISIBLE);
			break;
		default:
			return;
		}
		// Both known tabs end by reloading the lists. Unknown ids return earlier without a reload.
		fetchSiteList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and before the layout is set.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ruleconfig);
		JsonObject cfg = UiStyle.loadUiWindow(this, getWindow(), R.id.back_layout, R.id.toolbar_layout,
				R.id.bookListTitle, R.id.delete_list, R.id.delete_list_layout);		
		UiStyle.applyButtonWindow(this, getWindow(), cfg, UiStyle.returnButtonKey, R.id.closeConfigBySiteList);
		UiStyle.applyButtonWindow(this, getWindow(), cfg, UiStyle.removeButtonKey, R.id.deleteSite);
		UiStyle.applyButtonWindow(this, getWindow(), cfg, UiStyle.addButtonKey, R.id.addsite);
		UiStyle.applyButtonWindow(this, getWindow(), cfg, UiStyle.listButtonKey, R.id.editbutton);		

		newRuleBadge = (ImageView) findViewById(R.id.badge_image);
		newRuleBadge.setVisibility(View.GONE);
		
		initEditDialog();

		// The handler is created before fetchSiteList runs at the end, so list updates posted
		// during loading have somewhere to go.
		messageHandler = new ConfigMessageHandler(this);
		addButton = (Button) this.findViewById(R.id.addsite);
		addButton.setOnClickListener(new AddSiteClickListener(this));

		editButton = (Button) this.findViewById(R.id.editbutton);
		deleteButton = (Button) this.findViewById(R.id.deleteSite);

		editButton.setOnClickListener(new EditClickListener(this));
		// When rule editing is turned off, only delete stays available.
		if (!AppSettings.showRuleModify) {
			addButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		}

		deleteButton.setOnClickListener(new DeleteClickListener(this));

		((Button) this.findViewById(R.id.closeConfigBySiteList))
				.setOnClickListener(new CloseClickListener(this));
		selectAllText = (TextView) this.findViewById(R.id.selectAllText);
		CharSequence title = "扩展站点管理";
		((TextView) this.findViewById(R.id.bookListTitle)).setText(title);
		selectAllCheck = (CheckBox) this.findViewById(R.id.selectAllCheck);
		selectAllCheck.setOnCheckedChangeListener(new SelectAllListener(this));

		downloadedRadio = (RadioButton) this.findViewById(R.id.radio_downloaded);
		undownloadedRadio = (RadioButton) this.findViewById(R.id.radio_undownloaded);
		downloadedRadio.setOnCheckedChangeListener(this);
		undownloadedRadio.setOnCheckedChangeListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage("正在下载");

		// The adapters wrap the shared lists directly, so adding to a list and notifying its
		// adapter is enough to refresh it. The list view starts on the downloaded adapter.
		downloadedAdapter = new RuleAdapter(getLayoutInflater(), downloadedSites);
		undownloadedAdapter = new RuleAdapter(getLayoutInflater(), undownloadedSites);
		listView = (ListView) this.findViewById(R.id.delete_list);
		listView.setAdapter(downloadedAdapter);
		listView.bringToFront();
		listView.setOnItemClickListener(new SiteItemClickListener(this));
		fetchSiteList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivitySettings(this,UiStyle.lightStatusOn);
		// The badge follows AppSettings.onlineMode on every resume, so it reappears if the flag
		// was set while the screen was away.
		if (AppSettings.onlineMode) {
			newRuleBadge.setVisibility(View.VISIBLE);
		} else {
			newRuleBadge.setVisibility(View.GONE);
		}		
	}

}
