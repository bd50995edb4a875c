/*
 * Shows a reading-history grid built from one static list, hisList, which mixes three kinds of
 * BookHis entry: type 0 is the fixed online-reading entry, type 1 is a downloaded book from the
 * application's history, and type 2 is a local text book joined from the favorite and history
 * databases. initList empties and refills that list in that order, then reattaches the adapter;
 * the adapter is built over the same list, so each change is followed by notifyDataSetChanged.
 * Requests to refresh, finish a first load or auto-open are posted to BookHisHandler as message
 * codes 0, 2 and 3 instead of running inline. Context-menu ids and the jump list resolve to a list
 * position, and activateItem or openItem turn that position into an intent for the reader that
 * matches the entry's type and funId.
 */
package com.torberix.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.config.ImageExplorer;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.his.BookGridView;
import com.torberix.his.BookHis;
import com.torberix.his.BookHisAdapter;
import com.torberix.cache.BitmapCache;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.lbook.HistoryDatabase;
import com.torberix.lbook.HistoryItem;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.util.Logger;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookHisFragement extends Fragment {
	private View rootView;
	/**
	 * Static, so every instance of this fragment and its adapter share one list; it is a raw list
	 * of BookHis, cast on each read.
	 */
	static ArrayList hisList = new ArrayList();

	private BookHisHandler handler;

	ListPickerDialog listDialog;
	BookGridView gridView = null;

	BookHisAdapter adapter = null;

	/**
	 * Cleared by the first completed initList, which then posts message 2 once.
	 */
	public boolean firstLoad = true;
	/**
	 * Position that doPrimaryAction, the context menu and onImagePicked act on; it must still
	 * index hisList when they run.
	 */
	int selectedPosition = 0;
	/**
	 * Set when a picture book is opened and saved under isBookOpen in onSaveInstanceState.
	 */
	private boolean bookOpened = false;
	/**
	 * Together with AppSettings.showPageNumber, makes initList request an open after every
	 * rebuild, not only on the first run.
	 */
	public boolean forceReload = false;
	/**
	 * Background loaders run here; a cached pool starts a new thread when none is idle.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private boolean firstRun = true;
	private AdapterView.OnItemClickListener itemClickListener = new BookHisItemClickListener(this);
	private AdapterView.OnItemSelectedListener itemSelectedListener = new BookHisItemSelectedListener(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new BookHisItemLongClickListener(this);

	/**
	 * Assumes gridView is already set by onCreateView; only the adapter is null-checked.
	 */
	final void refreshView() {
		if (this.adapter != null)
			this.adapter.notifyDataSetChanged();
		this.gridView.postInvalidate();
	}

	/**
	 * Linear search by id; returns null when no record matches, which loadBookRecords treats as an
	 * orphaned history row.
	 */
	private FavoriteRecord findRecord(int id, ArrayList records) {
		int num = records.size();
		for (int i = 0; i < num; i++) {
			FavoriteRecord r = (FavoriteRecord) records.get(i);
			if (id == r.id) {
				return r;
			}
		}
		return null;
	}

	private boolean isBookDownloaded(String bookname) {
		String path = AppSettings.appPath + "/" + bookname + "/"
				+ AppSettings.chmBookFile;
		// A dostate result of -1 means the book's chm file is absent; any other value counts as
		// downloaded.
		return !(BookTool.dostate(path) == -1);
	}

	private void openChmBook(BookHis hit, boolean opentoc) {
		if (hit == null)
			return;
		Intent intent = new Intent();

		intent.setClass(getActivity(), ChmBookActivity.class);
		Bundle bundle = new Bundle();
		// The title doubles as the save path, as in the other book intents here; openStart carries
		// opentoc, true from openItem and false from activateItem.
		bundle.putString("bookSavePath", hit.title);
		bundle.putBoolean("openStart", opentoc);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	private void openTxtReader() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	private void openTxtChapter(BookHis hit) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if ((hit != null) && (hit.record != null)) {
			bundle.putString("txtpath", hit.record.path);
			bundle.putLong("position", hit.record.position);
			bundle.putBoolean("showchapter", true);
		}
		intent.putExtras(bundle);
		intent.setClass(getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	final void callLoginInit() {
		((LoginMainActivity) getActivity()).refreshHistory();
	}

	final void delegateToLogin(String uid, String pass, String time,
			String verifycode, int pid) {
		// Any exception from the activity, including a failed cast, is swallowed.
		try {
			((LoginMainActivity) getActivity()).handleLoginDelegate(uid, pass, time, verifycode,
					pid);
		} catch (Exception localException) {
		}
	}

	private void setLoginBusy() {
		// Called before startActivityForResult so the hosting activity is flagged as starting a
		// child activity.
		LoginMainActivity main = (LoginMainActivity) getActivity();
		main.setStartingActivity(true);
	}

	/**
	 * Writes the application history back only when hisList holds fewer type 1 entries than the
	 * app list. Example: the app has 3 books and removeHistory dropped one, so hc is 2 and ch is
	 * 3, and the app list is rebuilt and saved; with hc equal to ch it returns without writing.
	 */
	private void saveHistory() {
		AareadApp app = (AareadApp) getActivity().getApplicationContext();

		ArrayList mList = hisList;
	
		int num = mList.size();
		int hc = 0;
		for (int i = 0; i < num; i++) {
			BookHis bh = (BookHis) mList.get(i);
			if (bh.type == 1) {
				hc++;
			}
		}
		int ch = app.getHistoryList().size();
		if (ch <= hc) {
			return;
		}
		app.clearHistoryList();
		// Walks from last to first because loadAppHistory added the app list in reverse, so this
		// restores the app's order.
		for (int i = num; i > 0; i--) {
			BookHis hb = (BookHis) mList.get(i - 1);
			app.addHistory(hb);
		}
		// A failed write is only logged; the in-memory app list has already been replaced.
		try {
			BookFileUtil.saveBookHisXml(app.getHistoryList());
		} catch (Exception localIOException) {
			localIOException.printStackTrace();
		}
	}

	private void refreshGridStyle() {
		gridView.layoutColumns(getActivity(), AppSettings.hisIcons);
	}

	/** Rebuilds the list, as refresh() does. */
	public void reloadList() {
		refresh();
	}

	final void reloadHistory() {
		loadInBackground();
	}

	private void loadInBackground() {
		// BookHisRefreshTask runs on the executor, off the calling thread.
		executor.execute(new BookHisRefreshTask(this));
	}
	
	final void runSyncTask() {
		// Runs OnlineConfigLoader on the same pool as the history refresh.
		executor.execute(new OnlineConfigLoader(this));
	}

	private void triggerOpen() {
		requestOpen();
	}
	
	
	/**
	 * Rebuilds hisList from scratch and then decides whether to request opening the last book;
	 * every exception ends here and only logs.
	 */
	final void initList() {
		try {
			Logger.debug("yywview", "begin bookhis  initlist");
			// Re-entry guard: a call made while a rebuild runs returns at once; the flag is
			// cleared at the end and also in the catch block, so one failure does not block later
			// rebuilds.
			if (this.loading)
				return;
			Logger.debug("yywview", "new bookhis  initlist");

			this.loading = true;
			if (hisList.size() > 0) {
				hisList.clear();
				if (this.adapter != null)
					this.adapter.notifyDataSetChanged();
			}
			// The adapter is detached here and reattached after loading, so the grid binds again
			// only once the list is refilled.
			if ((this.gridView != null) && (this.adapter != null)) {
				this.gridView.setAdapter(null);
				this.gridView.postInvalidate();
				this.adapter.clear();

				this.adapter.clearCache();

				this.adapter.setShowImages(AppSettings.showImages);
			}
			// Fill order fixes the list order before any sort: default entry, then downloaded
			// books, then local text books.
			addDefaultEntry();

			// Each source fails on its own; an exception in one is swallowed and the next still
			// loads.
			try {
				loadAppHistory();
			} catch (Exception localException1) {
			}

			try {
				loadBookRecords();
			} catch (Exception localException2) {
			}
			if ((this.gridView != null) && (this.adapter != null)) {
				this.gridView.setAdapter(this.adapter);
			}
			this.loading = false;

			if (this.firstLoad) {
				this.firstLoad = false;

				postMessage(2, "load");
			}
			// Two cases: with forceReload and showPageNumber both true an open is requested on
			// every rebuild; otherwise only when autoOpenLast is on and this is the first run.
			// firstRun is cleared either way.
			if ((!this.forceReload) || (!AppSettings.showPageNumber)) {
				if ((AppSettings.autoOpenLast) && (this.firstRun)) {
					this.firstRun = false;

					triggerOpen();
				}
			} else {
				triggerOpen();
			}
			this.firstRun = false;
		} catch (Exception e) {
			e.printStackTrace();
			this.loading = false;
		}
	}

	/**
	 * Messages are dropped while handler is null, before onCreateView has made it; an exception is
	 * only logged.
	 */
	private void postMessage(int action, Object obj) {
		try {
			if (this.handler != null) {
				Message message = this.handler.obtainMessage(action, obj);
				this.handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean loading = false;

	private void loadAppHistory() {
		AareadApp app = (AareadApp) getActivity().getApplicationContext();
		// When the stored history file needs reloading, the app's list is reset before it is read.
		if (BookFileUtil.checkHisNeedReload() == true) {
			Logger.info("HisNeedReload-------");

			app.resetHistory();

		}
		ArrayList sel = app.getHistoryList();
		// Iterates from the end, so hisList gets these entries in reverse of the app list; only
		// books whose folder under appPath gives a dostate of 0 or more are shown, and the rest
		// stay in the app list.
		for (int i = sel.size(); i > 0; i--) {
			BookHis hb = (BookHis) sel.get(i - 1);
			int f = BookTool.dostate(AppSettings.appPath + File.separator
					+ hb.title);
			if (f >= 0) {
				hisList.add(hb);
				Logger.debug("yywview", "add his " + hb.title);
				if (this.adapter != null) {
					this.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Only on ink-screen devices is the fixed type 0 entry added; its funId of 2 makes
	 * activateItem and openItem open the text reader.
	 */
	private synchronized void addDefaultEntry() {
		try {
			if (AppSettings.inkScreen) {
				BookHis entry = new BookHis(0);
				entry.title = "在线阅读";
				entry.desc = "精品小说在线阅读";
				entry.funId = 2;
				entry.iconRes = 2130837651;
				hisList.add(entry);
			}
			if (this.adapter != null)
				this.adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Skipped entirely unless AppSettings.showLocal is on; otherwise joins history rows to
	 * favorite records and appends one type 2 entry per match.
	 */
	private void loadBookRecords() {
		if (!AppSettings.showLocal)
			return;
		FavoriteDatabase fdb = new FavoriteDatabase(getActivity());
		ArrayList records = fdb.getAllFavorites(true);
		fdb.close();
		if (records.size() == 0)
			return;
		int fnum = records.size();
		// Favorite rows whose file no longer exists are removed from the database; the loaded
		// records list is left as is.
		for (int j = 0; j < fnum; j++) {
			FavoriteRecord c = (FavoriteRecord) records.get(j);
			File f = new File(c.path);
			if (!f.exists()) {
				deleteBookRecord(c);
			}
		}
		HistoryDatabase hdb = new HistoryDatabase(getActivity());
		ArrayList stored = hdb.loadHistory();
		hdb.close();
		int n = stored.size();
		// Each history row is matched to its favorite record by bookId; a row with no record is
		// deleted from the history database, the others become type 2 entries.
		for (int i = 0; i < n; i++) {
			HistoryItem hi = (HistoryItem) stored.get(i);
			FavoriteRecord c = findRecord(hi.bookId, records);
			if (c == null) {
				removeFromStore(hi.bookId);
			} else {
				BookHis hb = new BookHis(2);
				hb.iconRes = 2130837619;
				hb.record = c;
				hisList.add(hb);
				if (this.adapter != null)
					this.adapter.notifyDataSetChanged();
			}
		}
		hdb.close();
		// Sorts only when text entries were found and other entries are present too. Example: one
		// default entry, two downloaded books and three history rows give 6 against 3, so the
		// whole list is sorted.
		if ((stored.size() > 0) && (hisList.size() > stored.size())) {
			Collections.sort(hisList, new BookHisComparator(this));
		}
		stored.clear();
		records.clear();
	}

	private void removeFromStore(int id) {
		HistoryDatabase db = new HistoryDatabase(getActivity());
		db.removeHistory(id);
		db.close();
	}

	private void deleteBookRecord(FavoriteRecord c) {
		if (c == null)
			return;
		FavoriteDatabase favoritedb = new FavoriteDatabase(getActivity());
		favoritedb.removeById(c.id);
		favoritedb.close();
	}

	/**
	 * Re-syncs the grid with settings that may have changed while hidden, restarts image loading,
	 * reloads preferences and posts a refresh.
	 */
	final void doResume() {
		if (this.gridView != null) {
			// The cache is cleared and the layout redone only when the icon setting no longer
			// matches the grid's current column mode.
			if (AppSettings.hisIcons != this.gridView.isMultiColumn()) {

				if (this.adapter != null) {
					this.adapter.clearCache();
				}
				this.gridView.layoutColumns(getActivity(),
						AppSettings.hisIcons);
			}
			if (this.adapter != null) {

				this.adapter.setImageLoadingPaused(false);
				this.adapter.notifyDataSetChanged();
			}
		}
		// Any exception from here on is swallowed and also skips the refresh at the end.
		try {
			AareadApp app = (AareadApp) getActivity().getApplicationContext();

			if ((!app.forceNook) && (!app.styleInitialized)) {
				Logger.info("doResume  check not init  ,try initStyle, now path="
						+ AppSettings.appPath);

				app.loadStylePreferences();
			}
			if ((!app.forceNook) && (!AppSettings.isAppPath(app))) {
				AppSettings.isAppPath(app);
			}
			AppSettings.loadAllPreferences(getActivity()
					.getApplicationContext());
			refresh();
		} catch (Exception localException) {
		}
	}

	public boolean hasHistory() {
		return (hisList != null) && (hisList.size() >= 1);
	}

	/**
	 * Builds jump-list labels for every entry and opens the dialog, creating it on first use.
	 */
	public void showListDialog() {
		if (this.listDialog == null) {
			createListDialog();
		}
		int num = hisList.size();
		String[] filenames = new String[num];
		for (int i = 0; i < num; i++) {
			BookHis hb = (BookHis) hisList.get(i);
			// Labels start with the list index and a space, which selectItem parses back; an entry
			// of any other type gets a null label.
			switch (hb.type) {
			default:
				break;
			case 0:
				filenames[i] = i + " " + hb.title;
				break;
			case 1:
				filenames[i] = i + " " + hb.title;
				break;
			case 2:
				filenames[i] = i + " " + hb.record.name;
			}
		}
		this.listDialog.open(filenames);
	}

	private void createListDialog() {
		// One of two resource ids is chosen by AppSettings.fullShown.
		this.listDialog = new ListPickerDialog(getActivity(),
				AppSettings.fullShown ? 2131296264 : 2131296263);

		// BookHisDismissListener receives control when the dialog closes.
		this.listDialog.setOnDismissListener(new BookHisDismissListener(this));
	}

	/**
	 * Opens the image browser at the external storage root with request code 3, which
	 * onActivityResult matches.
	 */
	final void openImageExplorer(int pos) {
		if ((hisList == null) || (hisList.size() == 0))
			return;
		BookHis his = (BookHis) hisList.get(pos);
		if (his == null)
			return;
		Intent intent = new Intent();

		intent.setClass(getActivity(), ImageExplorer.class);
		Bundle bundle = new Bundle();
		bundle.putString("filepath", Environment.getExternalStorageDirectory()
				.getPath());

		bundle.putString("bookName", his.title);
		bundle.putString("bookSavePath", his.title);
		intent.putExtras(bundle);
		setLoginBusy();
		startActivityForResult(intent, 3);
	}

	/**
	 * Acts on selectedPosition, so the picture goes to whichever entry is selected when the
	 * browser returns; type 1 gets a copied cover file, type 2 gets the picked path stored in its
	 * record.
	 */
	private void onImagePicked(String imgpath) {
		if (hisList == null) {
			return;
		}
		BookHis sel = (BookHis) hisList.get(this.selectedPosition);
		if (sel == null) {
			return;
		}
		if (sel.type == 1)
			installCover(imgpath, sel);
		else if (sel.type == 2)
			updateBookPath(imgpath, sel);
	}

	private void updateBookPath(String path, BookHis his) {
		File imd = new File(path);
		if (!imd.exists())
			return;
		if (!imd.isFile())
			return;
		try {
			FavoriteDatabase fdb = new FavoriteDatabase(getActivity());
			his.record.imagePath = path;
			fdb.saveFavorite(his.record, false);
			fdb.close();
			// Evicting the cached bitmap under the book's path makes the adapter load the new
			// image.
			BitmapCache.remove(his.record.path);
			this.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void installCover(String path, BookHis his) {
		File imd = new File(path);
		if (!imd.exists())
			return;
		if (!imd.isFile()) {
			return;
		}
		// Cover file for a downloaded book is book.img inside its folder, e.g.
		// appPath/Title/book.img.
		String tofilename = AppSettings.appPath + File.separator + his.title
				+ File.separator + "book.img";
		File tofile = new File(tofilename);
		// Any old cover is deleted first; the copy runs only if createNewFile then succeeds.
		if (tofile.exists()) {
			tofile.delete();
		}
		try {
			boolean ok = tofile.createNewFile();
			if (ok) {
				BookFileUtil.copyFile(imd, tofile);
				BitmapCache.remove(tofilename);
				this.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an entry for reading: type 1 with funId 3 goes to the chm reader, other type 1 to the
	 * picture viewer, type 2 to the text reader at its saved position, and type 0 with funId 1 or
	 * 2 to the plain text reader; other type 0 entries do nothing.
	 */
	public void activateItem(int position) {
		if ((hisList == null) || (hisList.size() == 0))
			return;
		BookHis hb = (BookHis) hisList.get(position);
		if (hb == null)
			return;
		if (hb.type == 1) {
			if (hb.funId == 3) {
				openChmBook(hb, false);
			} else {
				openVipImage(hb);
			}
		} else if (hb.type == 2) {
			openTxtBook(hb);
		} else if ((hb.type == 0)
				&& ((hb.funId == 2) || (hb.funId == 1))) {
			openTxtReader();
		}
	}

	private void openVipImage(BookHis his) {
		Intent intent = new Intent();

		intent.setClass(getActivity(), VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", his.title);
		bundle.putString("bookSavePath", his.title);
		try {
			// index is held as a string; a null or non-numeric value opens at position 0.
			bundle.putInt("position", Integer.parseInt(his.index));
		} catch (Exception ex) {
			bundle.putInt("position", 0);
		}
		bundle.putBoolean("isAuto", true);
		bundle.putBoolean("isfromchapter", false);
		intent.putExtras(bundle);
		this.bookOpened = true;
		getActivity().startActivity(intent);
	}

	/**
	 * Opens the chapter list with isAuto false, unlike openVipImage.
	 */
	private void openChapter(BookHis his) {
		Intent intent = new Intent();

		intent.setClass(getActivity(), ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", his.title);
		bundle.putString("bookSavePath", his.title);
		bundle.putBoolean("isAuto", false);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	private void openTxtBook(BookHis his) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if ((his != null) && (his.record != null)) {
			bundle.putString("txtpath", his.record.path);
			bundle.putLong("position", his.record.position);
		}
		intent.putExtras(bundle);
		intent.setClass(getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Scans for the first type 2 entry and stops there; with an empty list letHis stays null and
	 * the plain reader opens instead.
	 */
	final void openLastTxtBook() {
		ArrayList hisArray = hisList;
		int num = hisArray.size();
		BookHis letHis = null;
		for (int i = 0; i < num; i++) {
			letHis = (BookHis) hisArray.get(i);
			if (letHis.type == 2)
				break;
		}
		if (letHis != null)
			openTxtBook(letHis);
		else
			openTxtReader();
	}

	/**
	 * Scrolls up by one grid height; pageDown uses the same distance downwards.
	 */
	public void pageUp() {
		if (this.gridView != null) {
			int h = this.gridView.getHeight();
			ViewUtils.scrollList(this.gridView, -h);
			this.gridView.postInvalidate();
		}
	}

	public void pageDown() {
		if (this.gridView != null) {
			int h = this.gridView.getHeight();
			ViewUtils.scrollList(this.gridView, h);
			this.gridView.postInvalidate();
		}
	}

	/**
	 * Only posts message 0; the work happens when BookHisHandler handles it.
	 */
	public void refresh() {
		postMessage(0, "refresh");
	}

	/** The toolbar's action on this tab: open the selected book. */
	public void doPrimaryAction() {
		activateItem(this.selectedPosition);
	}

	/** A second tap on the tab opens the jump list. */
	public void onTabReselected() {
		showListDialog();
	}

	/**
	 * Flips between icon and list mode, clears cached images and relays the grid; returns the new
	 * mode, or false without toggling when no adapter exists.
	 */
	public boolean toggleStyle() {
		if (this.adapter == null)
			return false;
		AppSettings.hisIcons = (!AppSettings.hisIcons);
		this.adapter.clearCache();
		refreshGridStyle();
		this.adapter.notifyDataSetChanged();
		return AppSettings.hisIcons;
	}

	public void requestOpen() {
		// Posts message 3; initList reaches this through triggerOpen.
		postMessage(3, "open");
	}

	public void release() {
		if (this.adapter != null)
			this.adapter.clearCache();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled results and other request codes are ignored.
		if ((3 == requestCode) && (-1 == resultCode)) {
			Bundle bd = data.getExtras();
			if (bd != null) {
				String uri = bd.getString("imagepath");
				onImagePicked(uri);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the icon layout is recomputed after a configuration change; list mode is left
		// alone.
		if ((this.gridView != null) && (AppSettings.hisIcons)) {
			refreshGridStyle();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
	
		// Items outside group 0 are left to other handlers by returning false.
		if (item.getGroupId() != 0)
			return false;
		
		ArrayList hisList = BookHisFragement.hisList;
		
		BookHis sel = (BookHis) hisList.get(this.selectedPosition);
		if (sel == null)
			return true;
		// The same item id means a different action for each entry type, so the menu shown for an
		// entry must number its items the same way.
		if (sel.type == 1) {
			int id = item.getItemId();
			switch (id) {
			case 0:
				activateItem(this.selectedPosition);
				break;
			case 1:
				openItem(this.selectedPosition);
				break;
			case 2:
				showNameDialog(sel.title);
				break;
			case 3:
				confirmDelete(this.selectedPosition);
				break;
			case 4:
				openImageExplorer(this.selectedPosition);
				break;
			case 5:
				toggleStyle();
				break;
			case 6:
				showListDialog();
				break;
			}
		} else if (sel.type == 0) {
			int id = item.getItemId();
			switch (id) {
			case 0:
				activateItem(this.selectedPosition);
				break;
			case 1:
				toggleStyle();
				break;
			case 2:
				showListDialog();
				break;
			}
		} else if (sel.type == 2) { 	//表示txt书籍
			int id = item.getItemId();
			switch (id) {
			case 0:
				activateItem(this.selectedPosition);
				break;
			case 1:
				showRenameDialog(sel.record);
				break;
			case 2:
				confirmDelete(this.selectedPosition);
				break;
			case 3:
				openImageExplorer(this.selectedPosition);
				break;
			case 4:
				toggleStyle();
				break;
			case 5:
				showListDialog();
				break;
			}
		}
		return true;
	}

	/**
	 * BookFileRenameListener receives the edit field and the old name and carries out the rename
	 * on OK.
	 */
	final void showNameDialog(String name) {
		if (name == null) {
			return;
		}
		EditText inp = new EditText(getActivity());
		inp.setText(name);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AareadApp.getResourceString(R.string.menu_rename_file))
				.setView(inp)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.str_ok),
						new BookFileRenameListener(this,inp,name))
				.setNegativeButton(AareadApp.getResourceString(R.string.str_cancel),
						new BookHisPromptCancelListener(this)).show();
	}

	final void showMessage(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(AareadApp.getResourceString(R.string.str_ok),
						new BookHisNegativeListener(this)).create().show();
	}

	final void confirmDelete(int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AareadApp.getResourceString(R.string.menu_delete))
				.setMessage(AareadApp.getResourceString(R.string.msg_delete_history_item))
				.setPositiveButton(
						AareadApp.getResourceString(R.string.str_ok),
						new BookHisDeleteListener(this,position))
				.setNegativeButton(AareadApp.getResourceString(R.string.str_cancel),
						new BookHisCancelListener(this)).show();
	}

	/**
	 * Returns the date string used as the sort key; type 2 entries take it from their favorite
	 * record.
	 */
	private static String displayName(BookHis his) {
		switch (his.type) {
		case 0:
			return his.date;
		case 1:
			return his.date;
		case 2:
			return his.record.date;
		}
		return his.date;
	}

	/**
	 * Compares dates with a Chinese collator, second argument against first, so sorting is
	 * descending. Example: if date a collates before date b, compareHis(a, b) is positive and b is
	 * placed first.
	 */
	static int compareHis(BookHis r1, BookHis r2) {
		String s1 = displayName(r1);
		String s2 = displayName(r2);
		Collator keyCollator = Collator.getInstance(Locale.CHINESE);
		return keyCollator.compare(s2, s1);
	}

	/**
	 * Parses the index prefix of a jump-list label, e.g. "4 My Book" gives 4, then selects and
	 * opens that row; a malformed label or bad index is swallowed.
	 */
	final void selectItem(String name) {
		if (name == null) {
			return;
		}
		try {
			String parts[] = name.split(" ");
			int index = Integer.parseInt(parts[0]);
			this.gridView.setSelection(index);
			activateItem(index);
		} catch (Exception localException) {
		}
	}

	private void showRenameDialog(FavoriteRecord r) {
		if (r == null) {
			return;
		}
		EditText inp = new EditText(getActivity());
		inp.setText(r.name);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(AareadApp.getResourceString(R.string.menu_rename)).setView(inp)
				.setPositiveButton(AareadApp.getResourceString(R.string.str_ok),new BookRenameListener(this,inp,r))
				.setNegativeButton(AareadApp.getResourceString(R.string.str_cancel), new BookHisDialogCancelListener(this)).show();
	}


	/**
	 * Type 1 entries leave the app history file; type 2 entries lose only their history row; type
	 * 0 entries cannot be removed.
	 */
	final void removeAt(int position) {
		if ((hisList == null) || (hisList.size() == 0))
			return;
		BookHis hb = (BookHis) hisList.get(position);
		if (hb == null)
			return;
		if (hb.type == 1)
			removeHistory(hb,position);
		else if (hb.type == 2)
			deleteHistory(hb,position);
	}

	/**
	 * Opens an entry's contents rather than its reading position: a downloaded chm book opens at
	 * its start, other type 1 books open the chapter list, and type 2 opens the text reader with
	 * its chapter list shown.
	 */
	final void openItem(int position) {
		if ((hisList == null) || (hisList.size() == 0))
			return;
		BookHis hb = (BookHis) hisList.get(position);
		if (hb.type == 1) {
			if ((hb.funId == 3)
					&& (isBookDownloaded(hb.title)))
				openChmBook(hb, true);
			else
				openChapter(hb);
		} else if (hb.type == 2) {
			openTxtChapter(hb);
		} else if ((hb.type == 0)
				&& ((hb.funId == 2) || (hb.funId == 1))) {
			openTxtReader();
		}
	}

	private void removeHistory(BookHis his, int pos) {
		// Removing the list entry first lets saveHistory see one type 1 entry fewer, which
		// triggers the rewrite.
		hisList.remove(pos);
		this.adapter.clearCache();
		this.adapter.notifyDataSetChanged();
		saveHistory();
	}

	private void deleteHistory(BookHis his, int pos) {	
		// Deletes the history row for the record's id; the favorite record and its file stay, and
		// nothing is written to the app history.
		removeFromStore(his.record.id);
		hisList.remove(pos);
		this.adapter.clearCache();
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	      // The inflated view is kept across calls and detached from its previous parent before
	      // being returned, since Android refuses to add a view that already has a parent.
	      if (rootView != null) {
	            ViewGroup parent = (ViewGroup) rootView.getParent();
	            if (parent != null) parent.removeView(rootView);
	            return rootView;
	        }
		
		rootView = inflater.inflate(R.layout.geekery, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();   
        if (parent != null) parent.removeView(rootView);
		
		// The handler exists only from the first view onwards, so postMessage drops messages
		// before that.
		handler = new BookHisHandler(this);	
		
		gridView = (BookGridView) ((View) rootView
				.findViewById(R.id.myhistory));
		
		gridView.label = "his";
		gridView.setDrawingCacheEnabled(false);
		refreshGridStyle();
		// The adapter is built over the static hisList, so edits to that list appear after
		// notifyDataSetChanged.
		this.adapter = new BookHisAdapter(getActivity(),
				R.layout.his_item, hisList,new BookHisCacheListener(this));
		this.adapter.setShowImages(AppSettings.showImages);
		gridView.setAdapter(this.adapter);

		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemSelectedListener(itemSelectedListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setOnCreateContextMenuListener(new BookHisContextMenuListener(this));
		gridView.setOnScrollListener(new BookHisScrollListener(this));

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the opened flag is saved; the list itself is rebuilt from storage.
		outState.putBoolean("isBookOpen", this.bookOpened);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start re-checks layout and preferences and posts a refresh through doResume.
		doResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Image loading pauses while stopped; doResume turns it back on.
		if (this.adapter != null)
			this.adapter.setImageLoadingPaused(true);
	}
}
