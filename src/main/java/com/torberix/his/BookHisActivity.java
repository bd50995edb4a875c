/*
 * Shows reading history as a grid built from up to three sources: an online-reading entry when
 * AppSettings.inkScreen is set, image-book history held by AareadApp, and local text books found
 * by joining HistoryDatabase position records with FavoriteDatabase. Each BookHis type decides how
 * an entry opens and which context-menu ids mean what: 0 online or reader entry, 1 image book, 2
 * local text book. Reloads are requested by posting messages to HisHandler. The first completed
 * reload posts message 2. bookOpen is saved with the instance state and read back as autoOpen,
 * which lets a recreated activity reopen the last image book from preferences.
 */
package com.torberix.his;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.config.ImageExplorer;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterActivity;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.lbook.HistoryDatabase;
import com.torberix.lbook.HistoryItem;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.shu.ShuOnline;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.util.ArrayList;

public class BookHisActivity extends BaseActivity {

	/**
	 * Created in onCreate; sendToHandler depends on it, so nothing may post before onCreate has
	 * run.
	 */
	private HisHandler handlerRef;

	GridView gridView = null;
	BookHisAdapter adapter = null;
	/**
	 * The same list object is handed to BookHisAdapter, so it must only change in place, never be
	 * replaced.
	 */
	ArrayList hisList = new ArrayList();
	/**
	 * Makes reloadList post message 2 "load" after the first reload only.
	 */
	private boolean firstLoad = true;
	int selectedIndex = 0;

	/**
	 * Set to true when the image reader is started, and saved as "isBookOpen" in
	 * onSaveInstanceState.
	 */
	private boolean bookOpen = false;
	/**
	 * Restored from "isBookOpen" in onCreate; when true and AppSettings.autoOpenLast is set,
	 * reloadList calls restoreLastBook, which clears it again so the reopen happens once.
	 */
	private boolean autoOpen = false;

	private AdapterView.OnItemClickListener itemClickListener = new HisGridClickListener(
			this);

	private AdapterView.OnItemSelectedListener itemSelectedListener = new HisItemSelectedListener(
			this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new HisItemLongClickListener(
			this);

	/**
	 * Keeps a second reloadList call from running while one is under way; it is cleared both at
	 * the end and in the catch block.
	 */
	private boolean loading = false;

	/**
	 * Linear search by id that returns the first match, or null. For example, with records whose
	 * ids are 3 and 7, an id of 7 returns the second record and an id of 5 returns null.
	 */
	private FavoriteRecord findLocalBook(int id, ArrayList localBooks) {
		int count = localBooks.size();
		FavoriteRecord lb = null;
		for (int i = 0; i < count; i++) {
			lb = (FavoriteRecord) localBooks.get(i);
			if (id == lb.id) {
				return lb;
			}
		}
		return null;
	}

	/**
	 * Unlike openItemAt, an image book here opens its chapter list instead of the reader. For type
	 * 0, funId 2 opens online reading and funId 1 opens the text reader; other values do nothing.
	 */
	private void openItem(int index) {
		if (hisList == null || hisList.size() == 0) {
			return;
		}
		BookHis bookhis = (BookHis) hisList.get(index);
		// type 1: image book, 2: local text book, 0: online entry
		if (bookhis.type == 1) {
			openChapter(bookhis);
		} else if (bookhis.type == 2) {
			openTxt(bookhis);
		} else if (bookhis.type == 0) {
			if (bookhis.funId == 2) {
				openOnline();
			} else if (bookhis.funId == 1) {
				openTxtReader();
			}
		}
	}

	private void sendToHandler(int type, Object parameter) {
		Message m = handlerRef.obtainMessage(type, parameter);
		handlerRef.sendMessage(m);
	}

	/**
	 * Request code 4 with isAuto false, so the chapter screen does not jump straight into reading.
	 */
	private void openChapter(BookHis bookhis) {
		Intent mIntent = new Intent();
		mIntent.setClass(this, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", bookhis.title);
		bundle.putString("bookSavePath", bookhis.title);
		bundle.putBoolean("isAuto", false);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 4);

		return;
	}

	/**
	 * The adapter cache is cleared before notifying so stale cells are not reused. saveToApp then
	 * stores the shortened history.
	 */
	private void removeHis(BookHis bookhis, int position) {
		hisList.remove(position);
		adapter.clearCache();
		adapter.notifyDataSetChanged();
		saveToApp();
	}
	/**
	 * A null record does nothing. The dialog's listeners receive the edit field and the record to
	 * carry out the rename.
	 */
	private void renameLocalBook(FavoriteRecord localBook) {
		if(localBook!=null){
			
			final EditText bookNameText = new EditText(this);
			bookNameText.setText(localBook.name);
			new AlertDialog.Builder(this).setTitle("重命名本地小说").setView(
					bookNameText).setPositiveButton("确定",
					new RenameConfirmListener(this,bookNameText, localBook)).setNegativeButton(
					"取消", new RenameCancelListener(this)).show();
		}
	}
	
	/**
	 * Applies the picked file to the entry at selectedIndex: image books get it copied as their
	 * cover, text books record it as imagePath. Type 0 entries are ignored.
	 */
	private void setCoverImage(String fileName) {
		if (hisList == null) {
			return;
		}
		BookHis bookhis = (BookHis) hisList.get(selectedIndex);
		if (bookhis == null) {
			return;
		}
		if (bookhis.type == 1) {
			copyCover(fileName,bookhis);
		} else if (bookhis.type == 2) {
			attachTxtFile(fileName,bookhis);
		}
	}

	/**
	 * The cover goes to appPath/<title>/book.img; with title "Foo" that is appPath +
	 * "/Foo/book.img". An existing cover is deleted first, and if the file cannot be created (for
	 * example because the book directory is missing) nothing is copied and the error is only
	 * printed.
	 */
	private void copyCover(String fileName,BookHis bookhis){

		File from = new File(fileName);
		if (!from.exists() || !from.isFile()) {
			return;
		}

		String bookDir = AppSettings.appPath
				+ File.separator + bookhis.title;
		String path = bookDir + File.separator + "book.img";
		File to = new File(path);
		if (to != null && to.exists()) {
			to.delete();
		}
		try {
			boolean success = to.createNewFile();
			if (success) {
				BookFileUtil.copyFile(from, to);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	
	}
	/**
	 * Image books are removed through removeHis and text books through removeLocal; type 0 entries
	 * cannot be removed.
	 */
	private void removeAt(int position) {
		if (hisList == null || hisList.size() == 0) {
			return;
		}
		BookHis bookhis = (BookHis) hisList.get(position);
		if (bookhis == null) {
			return;
		}
		if (bookhis.type == 1) {
			removeHis(bookhis, position);
		} else if (bookhis.type == 2) {
			removeLocal(bookhis, position);
		}
	}

	private void openTxt(BookHis bookhis) {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();

		// A missing record leaves the bundle empty, so the reader starts with no path and no
		// position.
		if (bookhis != null && bookhis.record != null) {
			bundle.putString("txtpath", bookhis.record.path);
			bundle.putLong("position", bookhis.record.position);
		}
		mIntent.putExtras(bundle);

		mIntent.setClass(this, TxtBookActivity.class);

		// Started without a request code, so no result comes back from the text reader.
		startActivity(mIntent);
	}

	/**
	 * Only the position record goes; the FavoriteDatabase entry and the file stay. The history is not
	 * rewritten because local entries are rebuilt from HistoryDatabase on every reload.
	 */
	private void removeLocal(BookHis bookhis, int position) {
		deleteLocalPosition( bookhis.record.id);
		hisList.remove(position);
		adapter.clearCache();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Removes only the database row, not the book file.
	 */
	private void deleteLocalBook(FavoriteRecord book) {
		if (book == null) {
			return;
		}
		FavoriteDatabase bookdb = new FavoriteDatabase(this.getApplicationContext());
		bookdb.removeById(book.id);
		bookdb.close();
	}

	/**
	 * Changes the record held by the entry in memory and then saves it, so the grid and the
	 * database agree without a reload. A missing or non-regular file is ignored.
	 */
	private void attachTxtFile(String fileName,BookHis bookhis) {
		File fromfile = new File(fileName);
		if (!fromfile.exists() || !fromfile.isFile()) {
			return;
		}

		try{
		FavoriteDatabase bookdb = new FavoriteDatabase(this.getApplicationContext());

			FavoriteRecord lb = bookhis.record;
			lb.imagePath = fileName;
			bookdb.saveFavorite(lb,false);
			bookdb.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Called with a book title, so it tests whether an entry named after the book exists directly
	 * under appPath, not the cover image itself.
	 */
	private boolean hasCoverFile( String filename){
		
		File f = new File(AppSettings.appPath, filename);
		return f.exists();
	}
	private void deleteLocalPosition( int id){
		HistoryDatabase positiondb = new HistoryDatabase(
				this.getApplicationContext());
		positiondb.removeHistory( id);
		positiondb.close();
	}

	/**
	 * Opens the reader directly at the stored index; index must parse as a decimal int. bookOpen
	 * is set before starting so that a save of the instance state while reading records it.
	 */
	private void openVipImage(BookHis bookhis) {
		Intent mIntent = new Intent();
		mIntent.setClass(BookHisActivity.this, VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", bookhis.title);
		bundle.putString("bookSavePath", bookhis.title);
		bundle.putInt("position", Integer.parseInt(bookhis.index));

		bundle.putBoolean("isAuto", true);
		bundle.putBoolean("isfromchapter", false);

		mIntent.putExtras(bundle);

		bookOpen = true;
	
		startActivityForResult(mIntent, 1);
	}

	/**
	 * Handles a direct open: image books go straight to the reader. Other types follow the same
	 * rules as openItem.
	 */
	final void openItemAt(int currentIndex) {
		if (hisList == null || hisList.size() == 0) {
			return;
		}
		BookHis bookhis = (BookHis) hisList.get(currentIndex);
		if (bookhis == null) {
			return;
		}
		if (bookhis.type == 1) {
			openVipImage(bookhis);
		} else if (bookhis.type == 2) {
			openTxt(bookhis);
		} else if (bookhis.type == 0) {
			if (bookhis.funId == 2) {
				openOnline();
			} else if (bookhis.funId == 1) {
				openTxtReader();
			}
		}
	}

	/**
	 * The view found as R.id.listview must be a BookGridView, or this cast throws.
	 */
	private void refreshGrid() {
		((BookGridView) gridView)
				.layoutColumns( this,AppSettings.hisIcons);
	}

	/**
	 * Loading runs on a HisLoadThread, not on the calling thread.
	 */
	final void startLoad (){
		Thread thread = new  HisLoadThread(this);
		thread.start();
		
	}

	/**
	 * Opens the first type-2 entry found. With a non-empty list bh is never null after the loop,
	 * so openTxtReader runs only when the list is empty.
	 */
	final void openLastBook() {
		
		ArrayList localBooks = hisList;
		int count = localBooks.size();
		BookHis bh = null;
		for (int i = 0; i < count; i++) {
			 bh = (BookHis) localBooks.get(i);
			if (bh.type == 2) {
				break;
			}
		}

		if (bh != null) {
			openTxt(bh);
		} else {
			openTxtReader();
		}

	}

	private void openTxtReader() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		mIntent.setClass(this, TxtBookActivity.class);
		startActivity(mIntent);
	}

	private void openOnline() {
		Intent mIntent = new Intent();
		mIntent.setClass(this, ShuOnline.class);
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		return;
	}

	/**
	 * Request code 3 is the one onActivityResult checks; browsing starts at the external storage
	 * root.
	 */
	final void openImageExplorer() {
		Intent mIntent = new Intent();
		mIntent.setClass(this, ImageExplorer.class);
		Bundle bundle = new Bundle();
		bundle.putString("filepath", Environment
				.getExternalStorageDirectory().getPath());
		mIntent.putExtras(bundle);
		this.startActivityForResult(mIntent, 3);
	}
	
	
	
	private void restoreLastBook() {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = this.getSharedPreferences("aareaderconfig", 0);
		String bookname = prefs.getString("bookName", "001");
		// "001" means no book was saved
		if (bookname.compareTo("001") == 0) {
			return;
		}
		// Without a saved position the reader starts at 0.
		int pos  = prefs.getInt("position", 0);
			Intent mIntent = new Intent();
			mIntent.setClass(this, VipImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("issearchbook", false);
			bundle.putString("bookName", bookname);
			bundle.putString("bookSavePath", bookname);

			bundle.putInt("position", pos);
			bundle.putBoolean("isAuto", true);
			bundle.putBoolean("isfromchapter", false);
			mIntent.putExtras(bundle);

			bookOpen = true;
			// Cleared so a later reload does not open the book again.
			autoOpen = false;
			startActivityForResult(mIntent, 1);
	}

	/**
	 * The grid is rebuilt in a fixed order: the online entry first, then image-book history newest
	 * first, then local text books. The first-load message and the automatic reopen run only after
	 * the list is complete.
	 */
	final void reloadList() {
		try {
		if(!loading){
			Log.d("yywview", "new bookhis  initlist");
			loading  = true;
			int count = hisList.size();
			if (count > 0) {
			hisList.clear();
			adapter.notifyDataSetChanged();
				gridView.postInvalidate();
		}
			// Cleared even when the list was already empty, so no cached cell survives the reload.
			adapter.clearCache();
				addOnlineEntry() ;
			loadFromApp();
			loadLocalBooks();
			gridView.postInvalidate();
			loading = false;

			if (firstLoad) {
				firstLoad = false;
				sendToHandler(2, "load");
			}

			if (autoOpen) {
				if(AppSettings.autoOpenLast){
					restoreLastBook();
				}
			}
		}
		} catch (Exception e) {
			loading = false;
			e.printStackTrace();
		}

	}

	/**
	 * Walks the app's history from the end so the newest entry comes first; with 3 entries it
	 * reads indices 2, 1, 0. Entries whose title has nothing under appPath are skipped.
	 */
	private void loadFromApp(){
		AareadApp app = (AareadApp)this.getApplicationContext();
		ArrayList apphis  = app.getHistoryList();
		int count = apphis.size();
		for(int i = count ; i>0; i--){
			BookHis his =(BookHis) apphis.get(i-1);
			if(hasCoverFile(his.title)){
			hisList.add(his);
			adapter.notifyDataSetChanged();
		}
		}
	}
	
	
	/**
	 * Adds the entry only when inkScreen is set. Errors are printed and do not stop the reload.
	 */
	private synchronized void addOnlineEntry() {
		try {
			if (AppSettings.inkScreen) {
			BookHis bookhis = new BookHis(0);
			bookhis.title = "在线阅读";
			bookhis.desc = "精品小说在线阅读";
			bookhis.funId = 2;
			bookhis.iconRes = R.drawable.online;
			hisList.add(bookhis);
				}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * First deletes FavoriteDatabase rows whose file no longer exists. It then makes one grid
	 * entry per position record whose bookId matches a loaded favourite, in HistoryDatabase order.
	 * Nothing is added when showLocal is off or there are no favourites.
	 */
	private void loadLocalBooks() {
		if(AppSettings.showLocal){
		FavoriteDatabase bookdb = new FavoriteDatabase(this);
		ArrayList localbooks = bookdb.getAllFavorites();
		bookdb.close();
		if(localbooks.size()==0){
			return;
		}
		int localcount = localbooks.size();
		for (int i = 0; i < localcount; i++) {
			FavoriteRecord lb = (FavoriteRecord) localbooks.get(i);
			String bookfile = lb.path;
			File file = new File(bookfile);
			// Books whose file no longer exists are deleted from FavoriteDatabase.
			if (!file.exists()) {
				deleteLocalBook(lb);
			}
		}

		HistoryDatabase positiondb = new HistoryDatabase(this);
		ArrayList positionhis = positiondb.loadHistory();
		positiondb.close();
		int count = positionhis.size();
		for (int i = 0; i < count; i++) {
			HistoryItem mindpos = (HistoryItem) positionhis.get(i);
			// Local books appear only through position records. A record whose book id is not in
			// FavoriteDatabase is deleted.
			FavoriteRecord localbook = findLocalBook(mindpos.bookId, localbooks);
			if (localbook == null) {
				deleteLocalPosition( mindpos.bookId);
			} else {
				BookHis bookhis = new BookHis(2);
				bookhis.iconRes = R.drawable.textbook;
				bookhis.record = localbook;
				hisList.add(bookhis);
				adapter.notifyDataSetChanged();
			}
		}
		positiondb.close();
		positionhis.clear();
		localbooks.clear();
		}
	}

	/**
	 * Counts image-book entries in the grid. For example, with 5 stored entries and 4 left after a
	 * removal, 5 > 4, so the app list is rebuilt by walking hisList backwards, which undoes the
	 * newest-first order from loadFromApp, and the XML is rewritten.
	 */
	private void saveToApp(){
		AareadApp app = (AareadApp)this.getApplicationContext();
		ArrayList apphis  = app.getHistoryList();
		ArrayList localhis = this.hisList;
		int localcount = localhis.size();
		int count = 0;
		for(int i = localcount ; i>0; i--){
			BookHis his =(BookHis) localhis.get(i-1);
			if(his.type==1)
				count++;
		}
		// rewrite the stored history only when entries were removed
		if(apphis.size()>count){
			app.clearHistoryList();
			for(int i = localcount ; i>0; i--){
			app.addHistory((BookHis) localhis.get(i-1));
			}
			BookFileUtil.saveBookHisXml(app.getHistoryList());
		}
	}
	
	/**
	 * Flips the global icon setting and lays out the columns again; it returns the new setting, or
	 * false without changing anything when no adapter exists yet.
	 */
	public boolean toggleGrid() {
		if (adapter != null) {
			AppSettings.hisIcons = !AppSettings.hisIcons;
			adapter.clearCache();
			refreshGrid();
			adapter.notifyDataSetChanged();
			return AppSettings.hisIcons;
		} else {
			return false;
		}
	}

	/**
	 * Message 0 is the refresh request; the handler does the reload later.
	 */
	public void refreshList() {
		sendToHandler(0, "refresh");
	}

	/**
	 * True only for two or more entries.
	 */
	public boolean hasMultipleItems() {
		if (hisList == null || hisList.size() <= 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Message 3 asks the handler to open the picker.
	 */
	public void openImagePicker() {
		sendToHandler(3, "open");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result from the image explorer (request 3) is used; all other results
		// are ignored.
		if (3 == requestCode && RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if(bundle!=null){
				String fileName = bundle.getString("imagepath");
			setCoverImage(fileName);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Columns are laid out again only in icon mode.
		if ((gridView != null) && (AppSettings.hisIcons)) {
			refreshGrid();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// Each type gives the same item ids different meanings: for type 1, 0 reads, 1 shows
		// chapters, 2 removes, 3 picks a cover and 4 toggles the grid; for type 0, 0 opens and 1
		// toggles; for type 2, 0 reads, 1 renames, 2 removes, 3 picks an image and 4 toggles.
		BookHis book = (BookHis) hisList.get(selectedIndex);
		if (book == null)
			return true;
		if (book.type == 1) {
			switch (item.getItemId()) {
			case 0:
				openItemAt(selectedIndex);
				break;

			case 1:
				openItem(selectedIndex);
				break;

			case 2:
				removeAt(selectedIndex);
				break;
			case 3:
				openImageExplorer();
				break;
			case 4:
				toggleGrid();
				break;
			default:
				break;
			}
		} else if (book.type == 0) {
			switch (item.getItemId()) {
			case 0:
				openItemAt(selectedIndex);
				break;
			case 1:
				toggleGrid();
				break;
			default:
				break;
			}
		} else if (book.type == 2) {
			switch (item.getItemId()) {
			case 0:
				openItemAt(selectedIndex);
				break;
			case 1:
				renameLocalBook(book.record);
				break;
			case 2:
				removeAt(selectedIndex);
				break;
			case 3:
				openImageExplorer();
				break;
			case 4:
				toggleGrid();
				break;
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.bookhishtclayout);

		// Must exist before anything can post a message, including the refresh from onResume.
		handlerRef = new HisHandler(this);

		gridView = (GridView) findViewById(R.id.listview);

			// Columns are laid out before the adapter is attached, so the first cells use the
			// current icon mode.
			refreshGrid();
		adapter = new BookHisAdapter(this, R.layout.bookhisitemrowlayout,
				hisList, null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemSelectedListener(itemSelectedListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setOnCreateContextMenuListener(new HisContextMenuListener(
				this));
		// A saved "isBookOpen" means the reader was open when the activity was destroyed, so the
		// next reload may reopen it.
		if (savedInstanceState != null) {
			autoOpen = savedInstanceState.getBoolean("isBookOpen", false);
			Log.d("yywview", "bookhisactivity oncreate  isAutoOpenFromSave="
					+ autoOpen);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.XMLID));
	}
	@Override
	protected void onPause() {
		Log.d("yywview", "onPause " + getLocalClassName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		Log.d("yywview", "onresume "+this.getLocalClassName());
		super.onResume();
		try{
		// Preferences are read again on every resume so changes made elsewhere take effect; any
		// failure here is ignored and the column check below still runs.
		AppSettings.loadAllPreferences(this);
		AppSettings.applyActivityWindow(this);
		refreshList();
		}catch(Exception e){
			
		}
		// The grid is laid out again only when the icon setting no longer matches the grid's
		// current column mode.
		if ((gridView != null)
				&& (AppSettings.hisIcons != ((BookGridView) gridView).isMultiColumn())) {
			if (adapter != null) {
				adapter.clearCache();
			}
			((BookGridView) gridView)
					.layoutColumns( this,AppSettings.hisIcons);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("yywview", "bookhisactivity onSaveInstanceState  isBookOpen="
				+ bookOpen);
		// Becomes autoOpen when onCreate runs again with this state.
		outState.putBoolean("isBookOpen", bookOpen);
	}
}
