/*
 * Shows the user's books as a grid: an optional online-reading shortcut (item.index 0), book
 * directories found under AppSettings.appPath (index 1) and favorite text files from
 * FavoriteDatabase (index 2). reloadList empties the shared list and starts
 * BooklistRefreshRunnable on the executor. loadItems builds a fresh list through bookShelf and
 * posts it to BooklistHandler as message 1, and refreshList updates the grid afterwards. Clicks,
 * the context menu, the picker dialog and cover selection all act on positions in the static items
 * list, mostly through selectedIndex. onStart reloads or repaints through refreshOnResume, and
 * onStop pauses cover loading.
 */
package com.torberix.fragment;

import android.app.Activity;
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
import com.torberix.cache.BitmapCache;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.config.ImageExplorer;
import com.torberix.download.BookDownloader;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.download.ChapterEventListener;
import com.torberix.his.BookGridView;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.readbook.ChapterAdapter;
import com.torberix.readbook.ListItem;
import com.torberix.util.DateComparator;
import com.torberix.util.Logger;
import com.torberix.util.NameComparator;
import com.torberix.util.ViewUtils;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared by every instance of this fragment. reloadList clears it and the background refresh gathers
 * a new list, which replaces it on the UI thread, so any index taken before a reload may point at a
 * different book afterwards.
 */
public class BooklistFragement extends Fragment implements ChapterEventListener {

	/**
	 * Inflated once and kept, so later onCreateView calls return the same view tree and the grid
	 * keeps its adapter.
	 */
	private View rootView;
	BookGridView gridView = null;
	/**
	 * initGridView hands this same list to the adapter, so any change here shows up once
	 * notifyDataSetChanged runs.
	 */
	static ArrayList<ListItem> items = new ArrayList<ListItem>();

	ChapterAdapter adapter = null;
	/**
	 * The position that the context menu, doPrimaryAction, applyImagePath and refreshList act on;
	 * it starts at 0, which is the online shortcut when that entry is present.
	 */
	int selectedIndex = 0;
	/**
	 * A cached pool, so each reload request gets a thread of its own.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * While true, refreshList shows no empty-shelf hint; onCreateView clears it, and loadItems
	 * sets it when the shelf holds more than one entry.
	 */
	private boolean firstRun = false;
	private BooklistHandler handler;
	private BookShelf bookShelf = new BookShelf();

	/**
	 * When true, reloadList and onTabReselected return without doing anything.
	 */
	boolean loading = false;

	private AdapterView.OnItemClickListener itemClickListener = new BooklistItemClickListener(
			this);

	private AdapterView.OnItemSelectedListener itemSelectedListener = new BooklistItemSelectedListener(
			this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new BooklistItemLongClickListener(
			this);

	/**
	 * Created on first use in onTabReselected; removeItemAt refreshes it so it does not go on
	 * listing a removed favorite.
	 */
	private AssortDialog assortDialog;
	/**
	 * Created on first use in showPickerDialog; its entries carry the "position title" labels that
	 * jumpToItem parses.
	 */
	ListPickerDialog pickerDialog;

	/**
	 * 列表图标长按时的处理
	 * 
	 * @param index
	 */
	final void handleItemClick(int index) {

		// An empty list returns here; items with index 0 fall through both branches below and
		// nothing happens.
		if (items == null || items.size() == 0) {
			return;
		}

		ListItem item = items.get(index);
		if (item == null) {
			return;
		}

		// 在线浏览以及相关位置，不处理
		if (item.index == 1) {
			// Directory books are deleted through BookDownloader's confirmation, which reports
			// back through onBookDelete.
			deleteLocalBook(item, index);
		} else if (item.index == 2) {
			// Favorites leave the list and the database, but the file on disk stays;
			// deleteFavoriteAt also deletes the file.
			removeItemAt(item, index);
		}
	}

	/**
	 * 向Handler发送消息
	 * 
	 * @param what
	 * @param obj
	 */
	private void postMessage(int what, Object obj) {
		// handler exists only after onCreateView, so messages posted earlier are dropped silently.
		try {
			if (handler != null) {
				Message msg = handler.obtainMessage(what, obj);
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 根据排序规则排序书籍
	 * 
	 * @param bookSort
	 * @param items
	 */
	private void loadSortedBooks(int bookSort, ArrayList<ListItem> items) {

		try {

			// A missing root directory is created and the method returns with nothing added, since
			// a new directory holds no books.
			File dir = new File(AppSettings.appPath);
			if (!dir.exists()) {
				dir.mkdir();
				return;
			}

			File[] files = AppSettings.listBookFiles(dir);

			if (files == null) {
				return;
			}

			// 按修改日期排序
			if (2 == bookSort) {
				// Any bookSort other than 1 or 2 adds nothing; loadItems sends 0 to loadBookFiles
				// instead.
				Arrays.sort(files, new DateComparator());
			} else if (1 == bookSort) {
				Arrays.sort(files, new NameComparator());
			} else {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				// Only visible subdirectories count as books, and plain files at the top level are
				// ignored.
				if (files[i].isDirectory() && !files[i].isHidden()) {
					String bookName = files[i].getName();

					// 去除排除的文件
					if (bookName == null || bookName.equals("rule")
							|| bookName.equals("shu")
							|| bookName.equals("cache")
							|| bookName.equals("null")
							|| bookName.startsWith(".")) {
						continue;
					}

					// Each entry takes the directory name as its title and the full directory path
					// as its url.
					ListItem item = new ListItem(1);
					item.title = bookName;
					item.url = files[i].getPath();

					// 处理对应的其他图标
					if (new File(files[i], AppSettings.chmBookFile).exists()) {
						// A CHM marker file inside the directory sets secondNumber to 4, which
						// handleItemAction and openItem use to open ChmBookActivity instead of the
						// chapter or image viewers.
						item.secondNumber = 4;
					}

					items.add(item);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The title doubles as the save path; handleItemAction passes open=true, while openItem passes
	 * false.
	 */
	private void openChmBook(int index, boolean open) {

		if (items == null || items.size() == 0) {
			return;
		}

		ListItem item = items.get(index);

		// 打开书籍
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChmBookActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("bookSavePath", item.title);
		bundle.putBoolean("openStart", open);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * 初始化列表
	 * 
	 * @param rootView
	 */
	private void initGridView(View rootView) {
		gridView = (BookGridView) rootView.findViewById(R.id.gridView);
		gridView.label = "list";
		gridView.setDrawingCacheEnabled(false);
		applyGridColumns();

		// BooklistBookStateListenerImpl receives this fragment, so it can call back into it.
		this.adapter = new ChapterAdapter(getActivity(),
				R.layout.book_list_item, items, new BooklistBookStateListenerImpl(this));
		this.adapter.setShowImages(AppSettings.showImages);
		this.gridView.setAdapter(this.adapter);
		this.gridView.setOnItemClickListener(itemClickListener);
		this.gridView.setOnItemSelectedListener(itemSelectedListener);
		this.gridView.setOnItemLongClickListener(itemLongClickListener);
		this.gridView
				.setOnCreateContextMenuListener(new BooklistContextMenuListener(this));

		gridView.setOnScrollListener(new BooklistScrollListener(this));

	}

	/**
	 * 显示和改变收藏的名字
	 * 
	 * @param bookInfo
	 */
	private void showRenameBookDialog(FavoriteRecord bookInfo) {

		// The dialog is filled in with the current favorite name, and the OK listener gets both
		// the edit field and the record to update.
		if (bookInfo == null) {
			return;
		}

		final EditText editText = new EditText(getActivity());

		editText.setText(bookInfo.name);

		new AlertDialog.Builder(getActivity())
				.setTitle(AareadApp.getResourceString(R.string.menu_rename))
				.setView(editText)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.str_ok),
						new BooklistRenameBookListener(this, editText,
								bookInfo))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.str_cancel),
						new BooklistAlertCancelListener(this)).show();
	}

	/**
	 * 确认是否删除图书
	 * 
	 * @param item
	 */
	private void confirmBookDelete(ListItem item) {
		// The book title is passed as both constructor arguments, and registering this fragment
		// makes onBookDelete rebuild the list once the deletion is done.
		BookDownloader bookDownloader = new BookDownloader(item.title,
				item.title);
		bookDownloader.addListener(this);
		bookDownloader.confirmDelete(this.getActivity());
	}

	/**
	 * 删除本地书籍
	 * 
	 * @param item
	 * @param index
	 */
	private void deleteLocalBook(ListItem item, int index) {
		confirmBookDelete(item);
	}

	/**
	 * 跳转到以序号开头的条目并执行默认动作
	 * 
	 * @param value
	 */
	final void jumpToItem(String value) {
		if (value == null) {
			return;
		}
		try {
			// Expects the "position title" format built by showPickerDialog, so "3 Foo" selects
			// position 3 and runs its default action; a bad number or a position outside the list
			// is caught and ignored.
			int index = Integer.parseInt(value.split(" ")[0]);
			gridView.setSelection(index);
			handleItemAction(index);
		} catch (Exception ex) {
		}
	}

	/**
	 * 替换图片
	 * 
	 * @param path
	 * @param item
	 */
	private void replaceCover(String path, ListItem item) {

		File tmpfile = new File(path);

		if (!tmpfile.exists() || !tmpfile.isFile()) {
			return;
		}

		// A directory book's cover is the file book.img inside its own directory.
		String imagePath = AppSettings.appPath + File.separator + item.title
				+ File.separator + "book.img";

		File file = new File(imagePath);

		// The old cover is deleted first so createNewFile can succeed; the copy happens only if
		// creation returns true, and the cache entry keyed by the image path is dropped so the
		// adapter decodes the new picture.
		if (file.exists()) {
			file.delete();
		}

		try {
			if (file.createNewFile()) {
				BookFileUtil.copyFile(tmpfile, file);
				BitmapCache.remove(imagePath);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示消息对话框
	 * 
	 * @param title
	 * @param msg
	 */
	final void showMessage(String title, String msg) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.str_ok),
						new BooklistCancelListener2(this)).create()
				.show();
	}

	/**
	 * 装入收藏列表
	 * 
	 * @param items
	 */
	private synchronized void loadFavorites(ArrayList<ListItem> items) {
		try {
			// The database is closed right after reading, so the file checks below do not hold it
			// open.
			FavoriteDatabase fd = new FavoriteDatabase(this.getActivity());
			List<FavoriteRecord> favorites = fd.getAllFavorites();
			fd.close();

			if (favorites == null || favorites.size() == 0) {
				return;
			}

			final int size = favorites.size();
			FavoriteRecord info = null;
			ListItem item = null;

			for (int i = 0; i < size; i++) {
				info = favorites.get(i);
				item = new ListItem(2);
				item.firstNumber = R.drawable.local_book;
				item.bookInfo = info;

				// A favorite whose file has vanished is left out of the list and also deleted from
				// the database during the load.
				if (new File(info.path).exists()) {
					items.add(item);
				} else {
					removeFavorite(info);
				}

			}

			favorites.clear();

		} catch (Exception ex) {
		}
	}

	/**
	 * 更新书架
	 * 
	 * @param needReload
	 */
	final void refreshShelf(boolean needReload) {
		// The shelf is saved before any reload so that the rebuild in loadItems reads the current
		// state.
		bookShelf.save();
		// needReload=false only saves the shelf, and the grid keeps its current contents.
		if (needReload) {
			refresh();
		}
	}

	/**
	 * 长按时如果不在菜单中选择操作，则执行默认动作
	 * 
	 * @param index
	 */
	final void handleItemAction(int index) {
		// Unlike openItem, a directory book opens its CHM at the start only if the marker is set
		// and hasBookFile confirms the file; otherwise the chapter list opens, not the image
		// viewer.
		ListItem info = items.get(index);
		if (info.index == 1) {
			if (4 == info.secondNumber && hasBookFile(info.title)) {
				openChmBook(index, true);
			} else {
				openChapters(index);
			}
			return;
		} else if (info.index == 0) {
			if (info.secondNumber == 2 || info.secondNumber == 1) {
				// secondNumber 1 or 2 opens the text reader with no file, and 3 opens the search
				// screen with an empty query.
				openTxtBookEmpty();
			} else if (info.secondNumber == 3) {
				openBookSearch("");
			}
			return;
		} else if (info.index == 2) {
			openTxtBook(info);
			return;
		}
	}

	/**
	 * Favorites are removed by record id, with a database connection opened and closed for each
	 * call.
	 */
	private void removeFavorite(FavoriteRecord bookInfo) {
		if (bookInfo != null) {
			FavoriteDatabase fd = new FavoriteDatabase(getActivity());
			fd.removeById(bookInfo.id);
			fd.close();
		}
	}

	private void deleteBookFile(ListItem item) {
		if (item == null || item.bookInfo == null) {
			return;
		}

		try {
			File file = new File(item.bookInfo.path);
			// The return value of delete is ignored, so a failed delete goes unreported.
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The favorite record is deleted only when the shelf contains the item, but the list entry is
	 * removed either way.
	 */
	private void removeItemAt(ListItem item, int index) {
		if (item == null || item.bookInfo == null) {
			return;
		}

		if (bookShelf != null) {
			if (bookShelf.containsItem(item)) {
				removeFavorite(item.bookInfo);
			}
			if (assortDialog != null) {
				assortDialog.refresh();
			}
		}

		// index must still point at item, because the removal goes by position, not by identity.
		items.remove(index);
		adapter.refresh();
		adapter.notifyDataSetChanged();
		try {

			// Saves the shelf and asks for a full rebuild; a host that is not LoginMainActivity,
			// or a failing history refresh, is swallowed here.
			refreshShelf(true);
			((LoginMainActivity) getActivity()).refreshHistory();

		} catch (Exception ex) {

		}
	}

	/**
	 * The OK listener gets the original file name next to the edit field, so it can rename from
	 * the old name to the new one.
	 */
	final void showRenameFileDialog(String fileName) {
		if (fileName == null) {
			return;
		}

		final EditText editText = new EditText(getActivity());

		editText.setText(fileName);

		new AlertDialog.Builder(getActivity())
				.setTitle(AareadApp.getResourceString(R.string.menu_rename_file))
				.setView(editText)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.str_ok),
						new BooklistRenameFileListener(this, editText,
								fileName))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.str_cancel),
						new BooklistPromptCancelListener(this)).show();
	}

	private void updateFavoriteImage(String path, ListItem item) {
		File file = new File(path);
		if (!file.exists() || !file.isFile()) {
			return;
		}

		try {
			FavoriteDatabase fd = new FavoriteDatabase(getActivity());
			// The chosen image path is stored on the favorite record and saved through
			// saveFavorite with false.
			item.bookInfo.imagePath = path;
			fd.saveFavorite(item.bookInfo, false);
			fd.close();
			// Favorite covers are cached under the book path, while replaceCover removes the entry
			// under the image path.
			BitmapCache.remove(item.bookInfo.path);
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Used when bookSort is 0; BookTool.listBookFile fills the list in its own order.
	 */
	private void loadBookFiles(ArrayList<ListItem> items) {

		try {

			File dir = new File(AppSettings.appPath);
			if (!dir.exists()) {
				dir.mkdir();
				return;
			}

			BookTool bookTool = new BookTool();
			bookTool.listBookFile(AppSettings.appPath, items);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	final void openItem(int index) {
		if (items == null || items.size() == 0) {
			return;
		}
		// The quick-open path: CHM books open without the start flag and without the file check,
		// and other directory books open in VipImageActivity; index 0 and 2 items behave as in
		// handleItemAction.
		ListItem item = items.get(index);
		if (item.index == 1) {
			if (4 == item.secondNumber) {
				openChmBook(index, false);
			} else {
				openVipImage(index);
			}
			return;
		} else if (item.index == 0) {
			if (item.secondNumber == 2 || item.secondNumber == 1) {
				openTxtBookEmpty();
			} else if (item.secondNumber == 3) {
				openBookSearch("");
			}
			return;
		} else if (item.index == 2) {
			openTxtBook(item);
			return;
		}
	}

	private void openTxtBook(ListItem info) {
		Intent intent = new Intent();

		Bundle pathBundle = new Bundle();

		// With no favorite record the extras stay empty, which gives the same request as
		// openTxtBookEmpty.
		if (info != null && info.bookInfo != null) {
			pathBundle.putString("txtpath", info.bookInfo.path);
			pathBundle.putLong("position", info.bookInfo.position);
		}
		intent.putExtras(pathBundle);

		intent.setClass(getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	private boolean hasBookFile(String index) {
		String path = AppSettings.appPath + "/" + index + "/"
				+ AppSettings.chmBookFile;
		// The file counts as present unless BookTool.dostate returns -1 for its path.
		return BookTool.dostate(path) != -1;
	}

	final void deleteFavoriteAt(int index) {

		if (items == null || items.size() == 0) {
			return;
		}

		ListItem item = items.get(index);
		if (item == null) {
			return;
		}

		// Only favorites take this path; the item was fetched before removal, so deleteBookFile
		// still has its path after the list entry is gone.
		if (item.index == 2) {
			removeItemAt(item, index);
			deleteBookFile(item);
		}
	}

	private void openBookSearch(String bookKey) {
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), BookSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchName", bookKey);
		intent.putExtras(bundle);

		getActivity().startActivity(intent);
	}

	/**
	 * The position is fixed when the dialog opens and passed to BooklistDeleteConfirmListener.
	 */
	private void confirmDeleteAt(final int index) {
		new AlertDialog.Builder(getActivity())
				.setTitle(AareadApp.getResourceString(R.string.menu_delete))
				.setMessage(AareadApp.getResourceString(R.string.operation_msg))
				.setPositiveButton(
						AareadApp.getResourceString(R.string.str_ok),
						new BooklistDeleteConfirmListener(this, index))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.str_cancel),
						new BooklistCancelListener(this)).show();
	}

	private void applyImagePath(String imagePath) {

		if (items == null) {
			return;
		}

		try {
			// selectedIndex is read when the picker result arrives, and a position past the end is
			// caught below.
			ListItem item = items.get(selectedIndex);
			if (item == null) {
				return;
			}

			if (item.index == 1) {
				replaceCover(imagePath, item);
			} else if (item.index == 2) {
				updateFavoriteImage(imagePath, item);
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Opens ChapterActivity for a directory book with isAuto false; openVipImage below sends
	 * isAuto true.
	 */
	private void openChapters(int index) {

		if (items == null || items.size() == 0) {
			return;
		}

		ListItem item = items.get(index);

		Intent intent = new Intent();
		intent.setClass(getActivity(), ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", item.title);
		bundle.putString("bookSavePath", item.title);
		bundle.putBoolean("isAuto", false);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	private void openVipImage(int index) {

		if (items == null || items.size() == 0) {
			return;
		}

		ListItem item = items.get(index);

		Intent intent = new Intent();
		intent.setClass(getActivity(), VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", item.title);
		bundle.putString("bookSavePath", item.title);
		bundle.putBoolean("isAuto", true);
		bundle.putBoolean("isfromchapter", false);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * 打开图片浏览器选择封面
	 * 
	 * @param index
	 */
	final void openImageExplorer(int index) {

		// Unlike the other open methods, there is no empty-list check here.
		ListItem item = items.get(index);
		if (item == null) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(getActivity(), ImageExplorer.class);
		Bundle bundle = new Bundle();
		bundle.putString("filepath", Environment.getExternalStorageDirectory()
				.getPath());
		bundle.putString("bookName", item.title);
		bundle.putString("bookSavePath", item.title);
		intent.putExtras(bundle);
		// Clearing updateOnStart stops refreshOnResume from reloading the list on return, so
		// selectedIndex still points at the same book when onActivityResult applies the chosen
		// image.
		AppSettings.updateOnStart = false;
		refreshMainActivity();
		// Request code 3 is the one onActivityResult looks for.
		startActivityForResult(intent, 3);
	}

	private void applyGridColumns() {
		gridView.layoutColumns(getActivity(), AppSettings.bookIcons);
	}

	private void createAssortDialog() {
		// fullShown picks the full or partial dialog style; createPickerDialog makes the same
		// choice.
		assortDialog = new AssortDialog(this.getActivity(),
				AppSettings.fullShown ? R.style.roots_dialog
						: R.style.roots_dialog_part);
		assortDialog.setOnDismissListener(new BooklistDismissListener(this));
	}

	private void createPickerDialog() {
		pickerDialog = new ListPickerDialog(this.getActivity(),
				AppSettings.fullShown ? R.style.roots_dialog
						: R.style.roots_dialog_part);
		pickerDialog.setOnDismissListener(new BooklistDismissListener2(this));
	}

	final void refreshLoginMain() {
		((LoginMainActivity) getActivity()).refreshAll();
	}

	private void openTxtBookEmpty() {
		Intent intent = new Intent();
		intent.putExtras(new Bundle());
		intent.setClass(this.getActivity(), TxtBookActivity.class);
		this.getActivity().startActivity(intent);
	}

	private void refreshMainActivity() {
		((LoginMainActivity) getActivity()).setStartingActivity(true);
	}

	/**
	 * Synchronized on the fragment, as loadItems is. The adapter is detached before items is
	 * emptied and attached again afterwards, and the background load starts only after that.
	 */
	public synchronized void reloadList() {
		try {

			if (this.loading) {
				return;
			}

			this.adapter.setShowImages(AppSettings.showImages);

			this.gridView.setAdapter(null);

			this.gridView.postInvalidate();

			if (items.size() > 0) {
				items.clear();
			}

			adapter.notifyDataSetChanged();

			adapter.clear();

			adapter.refresh();

			gridView.setAdapter(adapter);

			loadInBackground();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadInBackground() {
		executor.execute(new BooklistRefreshRunnable(this));
	}

	/**
	 * 增加网络阅读提示
	 */
	private synchronized void addOnlineItem(ArrayList<ListItem> items) {
		try {
			// Only ink-screen mode adds the shortcut; its secondNumber 2 makes a tap open the text
			// reader with no file.
			if (AppSettings.inkScreen) {
				ListItem item = new ListItem(0);
				item.title = "在线阅读";
				item.summary = "精品小说在线阅读";
				item.secondNumber = 2;
				item.firstNumber = R.drawable.online_book;
				items.add(item);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Order matters here. The online shortcut is added first so it sits at position 0. Disk and
	 * favorite entries go into the shelf's own list. collectInAssort copies the arranged result
	 * into a new list. Message 1 hands that list to the UI thread, which puts it in items and then
	 * calls refreshList.
	 */
	final synchronized void loadItems() {
		ArrayList<ListItem> loaded = new ArrayList<ListItem>();
		addOnlineItem(loaded);
		// The shelf is emptied before the disk and favorite scans, so repeated loads do not stack
		// duplicates.
		bookShelf.clear();
		try {

			// bookSort 0 keeps BookTool's listing order; 1 sorts by name and 2 by date in
			// loadSortedBooks.
			if (AppSettings.bookSort == 0) {
				loadBookFiles(bookShelf.getListItems());
			} else {
				loadSortedBooks(AppSettings.bookSort, bookShelf.getListItems());
			}

		} catch (Exception ex) {

		}

		try {
			loadFavorites(bookShelf.getListItems());

		} catch (Exception ex) {
		}

		// Runs after the shelf's list has been filled by both scans.
		bookShelf.load();

		JsonObject current = bookShelf.getCurrentBook();
		// 装入重新分类后对应的内容
		bookShelf.collectInAssort(current, loaded);

		// With more than one shelf entry, the "no local books" hint is skipped in refreshList.
		if (bookShelf.getListItems().size() > 1) {
			firstRun = true;
		}

		// Handed to the handler; if onCreateView has not run yet, the loaded list is dropped.
		postMessage(1, loaded);
	}

	public void refreshList() {
		// Repaints the grid and restores the selection before deciding whether to show the hint.
		if (gridView != null && adapter != null) {
			adapter.notifyDataSetChanged();
			gridView.requestFocus();
			gridView.bringToFront();
			gridView.setSelection(selectedIndex);
			gridView.postInvalidate();
		}

		if (firstRun) {
			return;
		}

		firstRun = true;

		int resId;

		// Only the online shortcut, or nothing, gives message_no_local; directory books skip the
		// hint; favorites alone give message_no_local2. The hint goes to the handler as message
		// -9.
		if (!hasNonEmptyItem()) {
			resId = R.string.message_no_local;
		} else if (hasLocalItems()) {
			return;
		} else {
			resId = R.string.message_no_local2;
		}

		postMessage(-9, AareadApp.getResourceString(resId));

	}

	/**
	 * True as soon as any entry other than the online shortcut exists.
	 */
	private boolean hasNonEmptyItem() {

		if (items == null) {
			return false;
		}

		ArrayList<ListItem> tmps = items;
		final int size = tmps.size();
		for (int i = 0; i < size; i++) {
			if (tmps.get(i).index != 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when at least one directory book (index 1) is listed.
	 */
	private boolean hasLocalItems() {

		if (items == null) {
			return false;
		}

		ArrayList<ListItem> tmps = items;
		final int size = tmps.size();
		for (int i = 0; i < size; i++) {
			if (tmps.get(i).index == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Message 3: the book list could not be read.
	 */
	final void showLoadError() {
		showMessage(AareadApp.getResourceString(R.string.comment_error),
				AareadApp.getResourceString(R.string.message_load_error));
	}

	final void refreshGrid() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// gridView is used without a null check, so this requires onCreateView to have run.
		gridView.postInvalidate();
	}

	public void renameItem(String name, String newName, String path,
			String newPath, int index) {
		if (bookShelf != null) {
			if (bookShelf.renameItem(name, newName, path, newPath, index)) {
				// The shelf is saved only when its rename succeeds, and the list is rebuilt unless
				// index is 1.
				refreshShelf(index != 1);
			}
		}
	}

	/** The toolbar's action on this tab: open the selected book. */
	public void doPrimaryAction() {
		openItem(selectedIndex);
	}

	public boolean toggleGridMode() {
		if (adapter == null) {
			return false;
		}

		// Flips the global icon setting and lays the grid out again; the new value is returned so
		// callers can show the current mode.
		AppSettings.bookIcons = !AppSettings.bookIcons;
		adapter.refresh();
		applyGridColumns();
		adapter.notifyDataSetChanged();
		return AppSettings.bookIcons;
	}

	@Override
	public void beforeBookDelete() {
	}

	public void pageDown() {
		// Scrolls by the grid's visible height, so each call moves about one screen; pageUp passes
		// the negative height.
		int height = gridView.getHeight();
		ViewUtils.scrollList(gridView, height);
		gridView.postInvalidate();
	}

	public void pageUp() {
		int height = gridView.getHeight();
		ViewUtils.scrollList(gridView, -height);
		gridView.postInvalidate();
	}

	public void onTabReselected() {

		if (loading) {
			return;
		}

		// Reselecting the tab opens the assort dialog on the current shelf, and does nothing while
		// loading is set.
		if (assortDialog == null) {
			createAssortDialog();
		}
		assortDialog.open(bookShelf);
	}

	public void showPickerDialog() {
		if (pickerDialog == null) {
			createPickerDialog();
		}

		// The local array shadows the field. Each label is "position title" (favorites use their
		// record name), so a favorite at position 5 named Novel becomes "5 Novel"; an unknown
		// index leaves that slot null.
		String items[] = new String[this.items.size()];

		for (int i = 0; i < items.length; i++) {
			ListItem item = this.items.get(i);
			switch (item.index) {
			case 0:
				items[i] = i + " " + item.title;
				break;
			case 1:
				items[i] = i + " " + item.title;
				break;
			case 2:
				items[i] = i + " " + item.bookInfo.name;
				break;
			default:
				break;
			}
		}

		pickerDialog.open(items);
	}

	public void refresh() {
		// A reload request posted as message 2; BooklistHandler decides what it does.
		postMessage(2, "initlist");
	}

	public void refreshOnResume() {

		try {

			AareadApp app = (AareadApp) getActivity().getApplicationContext();

			// Style preferences are loaded once, and never when forceNook is set.
			if (!app.forceNook && !app.styleInitialized) {
				Logger.log("doResume  check not init  ,try initStyle, now path="
						+ AppSettings.appPath);
				app.loadStylePreferences();
			}

			if (!app.forceNook) {

				if (!AppSettings.isAppPath(app)) {
					AppSettings.isAppPath(app);
				}
			}

			// Cover loading runs while the fragment is visible and is paused again in onStop.
			this.adapter.setImageLoadingPaused(false);

			this.adapter.notifyDataSetChanged();

			AppSettings.loadAllPreferences(this.getActivity());

			// onCreateView sets updateOnStart for a new view, so the first start reloads; after
			// that the list reloads only when it is empty, and otherwise it is just repainted.
			if (AppSettings.updateOnStart) {
				AppSettings.updateOnStart = false;
				this.reloadList();
			} else {
				AppSettings.showTips = false;

				try {

					if (this.items.size() == 0) {
						this.reloadList();
					} else {
						this.adapter.notifyDataSetChanged();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 改变显示样式
		// 改变显示类型时,让它强制刷新
		if (gridView != null
				&& AppSettings.bookIcons != gridView.isMultiColumn()) {
			if (adapter != null) {
				adapter.refresh();
			}

			gridView.layoutColumns(getActivity(), AppSettings.bookIcons);

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}

	}

	public void release() {
		if (adapter != null) {
			// Clears the adapter's image cache; the adapter itself stays attached.
			this.adapter.clearImageCache();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only the cover picker started by openImageExplorer is handled; its result extra
		// "imagepath" goes to the book at selectedIndex.
		if (3 == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}

			this.applyImagePath(bundle.getString("imagepath"));
		}
	}

	@Override
	public void onBookDelete() {
		// After BookDownloader deletes a book, the list is rebuilt and the host's history
		// refreshed; a host of another type is ignored.
		refresh();
		try {
			((LoginMainActivity) getActivity()).refreshHistory();
		} catch (Exception ex) {

		}
	}

	@Override
	public void onChapterFresh() {

	}

	@Override
	public void onChapterUpdate() {

	}

	@Override
	public void onChapterUpdateAndOpen() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only icon mode depends on screen width, so only it needs new columns after a rotation or
		// resize.
		if (gridView != null) {
			if (AppSettings.bookIcons) {
				applyGridColumns();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

		// Only group 1 menus belong to this grid. Item ids mean different things depending on
		// item.index: for directory books 2 renames the file and 3 deletes through BookDownloader,
		// for favorites 2 removes the entry and 3 asks before deleting.
		if (item.getGroupId() != 1) {
			return false;
		}

		ListItem info = items.get(selectedIndex);
		if (info == null) {
			return true;
		}

		if (info.index == 1) {
			switch (item.getItemId()) {

			// run default action
			case 0:
				handleItemAction(selectedIndex);
				break;

			case 1:
				openItem(selectedIndex);
				break;

			case 2:
				showRenameFileDialog(info.title);
				break;

			case 3:
				handleItemClick(selectedIndex);
				break;

			case 4:
				openImageExplorer(selectedIndex);
				break;

			case 5:
				toggleGridMode();
				break;

			case 6:
				showPickerDialog();
				break;
			}
		} else if (info.index == 0) {
			switch (item.getItemId()) {
			case 0:
				handleItemAction(selectedIndex);
				break;

			case 1:
				toggleGridMode();
				break;

			case 2:
				showPickerDialog();
				break;
			}
		}

		else if (info.index == 2) {
			switch (item.getItemId()) {

			// run default action
			case 0:
				handleItemAction(selectedIndex);
				break;

			case 1:
				showRenameBookDialog(info.bookInfo);
				break;

			case 2:
				handleItemClick(selectedIndex);
				break;

			case 3:
				confirmDeleteAt(selectedIndex);
				break;

			case 4:
				openImageExplorer(selectedIndex);
				break;

			case 5:
				toggleGridMode();
				break;

			case 6:
				showPickerDialog();
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Lets refreshList show the empty-shelf hint again for this view.
		this.firstRun = false;

		// A View can have only one parent, so the reused tree is detached from the old container
		// before being returned.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.booklist_fragment, container,
					false);
			// The handler is created together with the view, so postMessage does nothing before
			// the first onCreateView.
			handler = new BooklistHandler(this);

			initGridView(rootView);

			// Makes the next refreshOnResume reload the list for the new view.
			AppSettings.updateOnStart = true;
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start goes through refreshOnResume, which also turns cover loading back on.
		this.refreshOnResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adapter != null) {
			// Pauses cover loading while the fragment is not visible.
			this.adapter.setImageLoadingPaused(true);
		}
	}

	@Override
	public void onTrancate() {

	}
}
