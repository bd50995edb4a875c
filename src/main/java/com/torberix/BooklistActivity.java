/*
 * Shows the reader's shelf as a grid and routes the actions taken on its entries. The shared items
 * list holds ListItem entries of three kinds: type 0 function entries (online, local, search),
 * type 1 books listed from the book folder and opened through ChapterActivity, and type 2 favorite
 * text files opened in TxtBookActivity. reloadList empties the grid and starts a RefreshThread,
 * while loadBookList builds a fresh list, swaps it into items on the UI thread and then messages
 * the handler. Context menu choices act on the entry at selectedPosition, and results from the
 * chapter and image screens return through onActivityResult by request code.
 */
package com.torberix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.torberix.config.ImageExplorer;
import com.torberix.download.BookFileUtils;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.BookTool;
import com.torberix.download.BookUpdateListener;
import com.torberix.download.BookUpdater;
import com.torberix.download.ChapterActivity;
import com.torberix.his.BookGridView;
import com.torberix.lbook.FavoriteBook;
import com.torberix.lbook.FavoriteDbHelper;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.readbook.ChapterAdapter;
import com.torberix.readbook.ListItem;
import com.torberix.shu.ShuOnline;
import com.torberix.vipimage.ReaderSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主列表activity，对应R.layout.blist，列表由GridView构成。
 */
public class BooklistActivity extends BaseActivity implements BookUpdateListener{
	/** 主列表容器及其adapter */
	GridView gridView = null;
	ChapterAdapter adapter = null;
	/**
	 * Backing list of the adapter, holding ListItem objects; it is final so the adapter and every
	 * method share the same instance, and loadBookList only replaces its contents on the UI
	 * thread.
	 */
	final ArrayList items = new ArrayList();
	/** 当前选中条目的位置 */
	int selectedPosition = 0;
    /**
     * Listeners are built at field initialisation with this activity, so they exist before
     * initViews attaches them to the grid.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
    /**
     * Created in onCreate; any call to sendHandlerMessage before that would fail on a null
     * handler.
     */
    private MessageHandler handler;
    /**
     * Acts on the entry at position: a type 1 book is updated through BookUpdater, a type 2
     * favorite is removed, and type 0 entries are ignored.
     */
    private void handleItemClick(int position){
		if(items == null || items.size() == 0)
			return;
		ListItem item = (ListItem)items.get(position);
		if(item != null){
			if (item.type == 1){
				downloadItemAt(item, position);
			}else if (item.type == 2){
				removeFavoriteItem(item, position);
			}
		}
	}
	/**
	 * Wraps what and the payload into a Message from the handler's pool; what 1, 2 and -9 are the
	 * codes used elsewhere in this class.
	 */
	private void sendHandlerMessage(int what,Object message){
    	Message msg = handler.obtainMessage(what,message);
    	handler.sendMessage(msg);
    }
    /**
     * The rename dialog is prefilled with the current title; the confirm listener gets both the
     * EditText and the FavoriteBook it edits.
     */
    private void showRenameDialog(FavoriteBook favdata){
    	if(favdata != null){
	    	final EditText editText = new EditText(BooklistActivity.this);
			editText.setText(favdata.title);
			new AlertDialog.Builder(BooklistActivity.this).setTitle("重命名本地小说").setView(editText)
					.setPositiveButton("确定", new RenameConfirmListener(this, editText, favdata))
					.setNegativeButton("取消",new RenameCancelListener(this)).show();
    	}
    }
    private void downloadBook(ListItem item){
		// The book name serves as both the book name and its save path.
		BookUpdater bookloader = new BookUpdater(item.name, item.name);
		bookloader.setListener((BookUpdateListener) this);
		bookloader.update(this);
	}
	private void downloadItemAt(ListItem item,int position){
		downloadBook(item);
	}
 	/**
 	 * An empty bookname opens the search screen with no preset query; request code 0 is not
 	 * handled in onActivityResult.
 	 */
 	private void openBookSearch(String bookname){
		Intent intent = new Intent();
		intent.setClass(BooklistActivity.this, BookSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchName", bookname);
		intent.putExtras(bundle);
		startActivityForResult(intent,0);
	}
 	@Override
 	public void onUpdateStarted() {
 	}
 	/**
 	 * Copies the chosen image over the book's cover file, e.g. folder "/books" and name "A" give
 	 * "/books/A/book.img". The old file is deleted first so createNewFile succeeds, and the list
 	 * is refreshed only after a successful copy.
 	 */
 	private void replaceBookImage(String sourceimagepath,ListItem item){
 		File imagefile = new File(sourceimagepath);
		if(imagefile != null && imagefile.exists() && imagefile.isFile()){
			String filename = ReaderSettings.bookDirectory + File.separator + item.name + File.separator + "book.img";
			File desfile = new File(filename);
			if(desfile.exists())
				desfile.delete();
			try{
				if(desfile.createNewFile()){
					BookFileUtils.copyFile(imagefile, desfile);
					requestListRefresh();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
 	}
 	private void showAlert(String title,String message){
    	AlertDialog alertDialog = new AlertDialog.Builder(BooklistActivity.this).setTitle(title).setMessage(message).create();
    	alertDialog.setButton("确定",new AlertButtonListener(this));
    	alertDialog.show(); 
	}
 	/**
 	 * 打开一个指定列表条目
 	 * @param position 指定的条目索引
 	 */
	private void openItemAt(int position){
		ListItem item = (ListItem)items.get(position);
		if(item.type == 1){
			openChapters(position);				
		}else if (item.type == 0){//功能条目
			if(item.fun_id == 2)//在线阅读
				openOnlineBooks();
			else if(item.fun_id == 1)//本地阅读
				openLocalBooks();
			else if(item.fun_id == 3)//小说搜索
				openBookSearch("");
		}else if(item.type == 2){//txt文件
			openTxtBook(item);
		}
	}
	/**
	 * Opens a short-lived database helper, deletes by the record id and closes it again.
	 */
	private void deleteBookRecord(FavoriteBook favdata){
		if(favdata != null){
			FavoriteDbHelper db = new FavoriteDbHelper(getApplicationContext());
			db.deleteBook(favdata.id);
			db.close();
		}
	}
	/**
	 * When the item has favorite data, the text path and saved reading position are passed so the
	 * reader resumes there; otherwise an empty bundle is sent.
	 */
	private void openTxtBook(ListItem item){
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(item != null && item.favdata != null){
        	bundle.putString("txtpath", item.favdata.path);
        	bundle.putLong("position", item.favdata.position);
        }
		intent.putExtras(bundle);
		intent.setClass(BooklistActivity.this, TxtBookActivity.class);			
		startActivity(intent);	
	}
	/**
	 * The database record is deleted before the list entry, then the adapter cache is cleared so
	 * no view drawn for the removed position is reused.
	 */
	private void removeFavoriteItem(ListItem item,int position){
		if(item != null && item.favdata != null){
			deleteBookRecord(item.favdata);
			items.remove(position);
			adapter.clearCache();
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Called with the image chosen in the explorer; it relies on selectedPosition still pointing
	 * at the entry the explorer was opened for. Type 1 books get a copied cover file, type 2
	 * favorites get the path stored in their record.
	 */
	private void applyBookPath(String imagepath){
		if(items != null){
			ListItem item = (ListItem) items.get(selectedPosition);
			if(item != null){
				if (item.type == 1){
					replaceBookImage(imagepath, item);
				}else if (item.type == 2){
					updateFavoritePath(imagepath, item);
				}
			}
		}
	}
	/**
	 * Stores the image path itself in the favorite record instead of copying the file; nothing
	 * happens when the path is not an existing regular file.
	 */
	private void updateFavoritePath(String imagepath,ListItem item){
		File imagefile = new File(imagepath);
		if(imagefile != null && imagefile.exists() && imagefile.isFile()){
			try{
				FavoriteDbHelper favdb = new FavoriteDbHelper(BooklistActivity.this.getApplicationContext());				
				item.favdata.imagePath = imagepath;
				favdb.saveBook(item.favdata, false);
				favdb.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
 	 * 打开一个指定列表条目，书籍条目以isAuto = true方式打开章节列表。
 	 * @param position 指定的条目索引
 	 */
	private void openItemAutoAt(int position){
		ListItem item = (ListItem)items.get(position);
		if(item.type == 1){
			openChaptersAuto(position);				
		}else if (item.type == 0){//功能条目
			if(item.fun_id == 2)//在线阅读
				openOnlineBooks();
			else if(item.fun_id == 1)//本地阅读
				openLocalBooks();
			else if(item.fun_id == 3)//小说搜索
				openBookSearch("");
		}else if(item.type == 2){//txt文件
			openTxtBook(item);
		}
	}
	/**
	 * Fix and delete actions each receive the book name; cancel only closes the dialog.
	 */
	private void showRepairDialog(final String bookname){
		new AlertDialog.Builder(BooklistActivity.this)
        .setTitle("请确定")
        .setMessage("小说《"+bookname+"》出现错误，是否通过重新搜索来修复？")
        .setPositiveButton("修复", new RepairFixListener(this, bookname))
        .setNegativeButton("删除", new RepairDeleteListener(this, bookname))
        .setNeutralButton("取消", new RepairCancelListener(this))
        .show();
		
	}
	/**
	 * Request code 1 lets onActivityResult catch result code 9 from the chapter screen and offer a
	 * repair; the save path equals the book name.
	 */
	private void openChapters(int position){
		if(items == null || items.size() == 0)
			return;
		ListItem item = (ListItem)items.get(position);
		Intent intent = new Intent();
		intent.setClass(BooklistActivity.this, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", item.name);
		bundle.putString("bookSavePath", item.name);
		bundle.putBoolean("isAuto", false);
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}
	/**
	 * Unlike downloadBook, it also calls download() right after update().
	 */
	private void downloadBookNow(final String bookname){
		BookUpdater bookloader = new BookUpdater(bookname, bookname);
		bookloader.setListener((BookUpdateListener) this);
		bookloader.update(this);
		bookloader.download();
	}
	/**
	 * Same as openChapters except that isAuto is true.
	 */
	private void openChaptersAuto(int position){
		if(items == null || items.size() == 0)
			return;
		ListItem item = (ListItem)items.get(position);
		Intent intent = new Intent();
		intent.setClass(BooklistActivity.this, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", item.name);
		bundle.putString("bookSavePath", item.name);
		bundle.putBoolean("isAuto", true);
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}
	private void applyGridStyle(){
		((BookGridView)gridView).setGridStyle(this,ReaderSettings.gridStyle);
	}
	/**
	 * The adapter is created over the shared items list, so later changes to items show up after
	 * notifyDataSetChanged.
	 */
	private void initViews(){
		gridView = (GridView) findViewById(R.id.gridView1);
		applyGridStyle();
		adapter = new ChapterAdapter(BooklistActivity.this,R.layout.gbrowser,items);
		adapter.setItemStyle(ReaderSettings.itemStyle);
		gridView.setAdapter(adapter);
	    gridView.setOnItemClickListener(itemClickListener);
	    gridView.setOnItemSelectedListener(itemSelectedListener);
	    gridView.setOnItemLongClickListener(itemLongClickListener);
	    gridView.setOnCreateContextMenuListener(new ContextMenuListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Result code 9 from the chapter screen means the book reported an error; its save path
		// drives the repair dialog.
		if(requestCode == 1 && resultCode == 9 && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				String bookname = bundle.getString("booksavepath");
				showRepairDialog(bookname);
			}
		}
		// Request code 3 with RESULT_OK (-1) returns the image picked in ImageExplorer.
		if(3 == requestCode && -1 == resultCode){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				String imagepath = bundle.getString("imagepath");
				applyBookPath(imagepath);
			}
		}
	}
	/**
	 * An empty bundle gives TxtBookActivity no txtpath.
	 */
	private void openLocalBooks(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		
		intent.setClass(BooklistActivity.this, TxtBookActivity.class);			
		startActivity(intent);
	}
	private void openOnlineBooks(){
		Intent intent = new Intent();
		intent.setClass(BooklistActivity.this, ShuOnline.class);			
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private void openImageExplorer(){
		Intent intent = new Intent();
		intent.setClass(BooklistActivity.this, ImageExplorer.class);			
		Bundle bundle = new Bundle();
		// The explorer starts at the root of external storage.
		bundle.putString("filepath", Environment.getExternalStorageDirectory().getPath());
		intent.putExtras(bundle);
		startActivityForResult(intent,3);
	}
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(gridView != null){
			// Style is reapplied only in grid mode.
			if(ReaderSettings.gridStyle == true){
				applyGridStyle();				
			}
		}
	}
    /**
     * Clears the list and adapter cache on the calling thread, then starts a RefreshThread to
     * rebuild it; any exception here is dropped, leaving the list empty.
     */
    final void reloadList() {

		try {
			Log.d("booklistview","new booklist  initlist");
			adapter.setItemStyle(ReaderSettings.itemStyle);
			if(items.size() > 0)
				items.clear();
			adapter.notifyDataSetChanged();
			gridView.postInvalidate();
			adapter.clearCache();
			gridView.postInvalidate();
			RefreshThread performThread = new RefreshThread(this);
			performThread.start();
		} catch (Exception ex) {
		}
	}
    /**
     * Adds one type 2 entry per favorite whose file still exists; a record whose file is gone is
     * deleted from the database instead. E.g. three records with one missing file give two entries
     * and one deletion. Nothing is added when favorites are turned off or the query returns
     * nothing.
     */
    private synchronized void loadFavorites(ArrayList items){
    	if(ReaderSettings.favoritesEnabled){
    		List list = null;
    		try{
    			FavoriteDbHelper db = new FavoriteDbHelper(getApplicationContext());
    			list = db.queryBooks();
    			db.close();    			
    			if(list != null && list.size() != 0){
					int size = list.size();
					ArrayList thisList = items;
					for (int i = 0; i < size; i++) {
						FavoriteBook favdata = (FavoriteBook) list.get(i);
						ListItem item = new ListItem(2);
						item.icon_id = (R.drawable.book);
						item.favdata = favdata;
						File bookfile = new File(favdata.path);
						if(bookfile.exists())
							thisList.add(item);
						else
							deleteBookRecord(favdata);
					}
					
					list.clear();   				
    			}    			
    		}catch(Exception de){}
    	}
    }
    /**
     * Adds the online-reading function entry (fun_id 2) only when the setting allows it.
     */
    private synchronized void addOnlineEntry(ArrayList items){
    	try{
    		if(ReaderSettings.addOnlineEntryEnabled){
    			ListItem item = new ListItem(0);
    			item.name = "在线阅读";
    			item.content = "精品小说在线阅读";
    			item.fun_id = 2;
    			item.icon_id = R.drawable.cusum;
    			items.add(item);    			
    		}    		
    	}catch(Exception de){}    	
    }

	/**
	 * Runs off the UI thread and gathers a new list, which replaces the shared items list on the UI
	 * thread. The online entry is added first, so it always comes before books and favorites.
	 */
	final synchronized void loadBookList() {
		final ArrayList loaded = new ArrayList();
		addOnlineEntry(loaded);
		
		BookTool bookTool = null;
		ArrayList tmpList = null;
		try {
			File fpath = new File(ReaderSettings.bookDirectory);
			// A missing book folder is created and the method returns without posting any list or
			// message, so favorites are not loaded on that pass and items keeps its current
			// contents.
			if (!fpath.exists()) {
				fpath.mkdir();
				return;
			}

			bookTool = new BookTool();
			tmpList = loaded;
			bookTool.listfile(ReaderSettings.bookDirectory, tmpList);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		// Favorites are appended after the books found in the folder.
		loadFavorites(loaded);
		runOnUiThread(new Runnable() {
			public void run() {
				items.clear();
				items.addAll(loaded);
			}
		});
		// Posted after the swap, so the handler is told a new list is ready.
		sendHandlerMessage(1,"freshlist");
	}
	/**
	 * Restores the selection and, when no book or favorite is present, sends message -9 with the
	 * empty-shelf hint.
	 */
	final void refreshEmptyState(){
		if(gridView != null && adapter != null){
	    	adapter.notifyDataSetChanged();
			gridView.postInvalidate();
			gridView.requestFocus();
			gridView.setSelection(selectedPosition);
			gridView.bringToFront();
		}
		if(!hasBooks()){
			sendHandlerMessage(-9,"\n\n您现在没有一本书。\n请通过“搜书”或者“站点导航”来下载小说。\n也可以通过“本地”来阅读本地小说。");
		}
	}
	/**
	 * True as soon as any entry has a type other than 0, so a list of only function entries counts
	 * as empty.
	 */
	private boolean hasBooks(){
		if(items != null){
			ArrayList thisList = items;
			int size = thisList.size();
			for(int i = 0;i < size;i++){
				ListItem item = (ListItem) thisList.get(i);
				if(item.type != 0){
					return true;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Flips the global grid style and returns the new value, or false when the adapter is not
	 * ready yet; the cache is cleared first so views in the old style are not reused.
	 */
	public boolean toggleGridStyle(){
		if(adapter != null){
			ReaderSettings.gridStyle = !ReaderSettings.gridStyle;
			adapter.clearCache();
			applyGridStyle();
			adapter.notifyDataSetChanged();
			return ReaderSettings.gridStyle;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindDrawables is given the root view with id aa.
		unbindDrawables(this.findViewById(R.id.aa));
		if(items.size() > 0){
			items.clear();
			adapter.notifyDataSetChanged();
			gridView.postInvalidate();			
		}
		if(adapter != null)
			adapter.clearCache();
	}
	
	/**
	 * Uses the same message code 2 as onBookUpdated.
	 */
	public void requestListRefresh() {
		sendHandlerMessage(2,"initlist");
		
	}

	@Override
	public void onUpdateProgress() {}

	@Override
	public void onBookUpdated() {
		sendHandlerMessage(2,"");
	}
	/**
	 * Menu ids mean different actions per entry type: for type 1, 0 open, 1 open auto, 2 update, 3
	 * pick cover, 4 toggle style; for type 0, 0 open, 1 toggle style; for type 2, 0 open, 1
	 * rename, 2 remove, 3 pick cover, 4 toggle style. It always reports the event as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		super.onContextItemSelected(menuItem);
		ListItem item = (ListItem)items.get(selectedPosition);
		if(item != null){
			if(item.type == 1){
				switch(menuItem.getItemId()){
				case 0:
					openItemAt(selectedPosition);
					break;
				case 1:
					openItemAutoAt(selectedPosition);
					break;
				case 2:
					handleItemClick(selectedPosition);
					break;
				case 3:
					openImageExplorer();
					break;					
				case 4:
					toggleGridStyle();
					break;
				}
			}else if (item.type == 0){
				switch(menuItem.getItemId()){
				case 0:
					openItemAt(selectedPosition);
					break;
				case 1:
					toggleGridStyle();
					break;
				}
			}else if (item.type == 2){
				switch(menuItem.getItemId()){
				case 0:
					openItemAt(selectedPosition);
					break;								
				case 1:
					showRenameDialog(item.favdata);
					break;								
				case 2:
					handleItemClick(selectedPosition);
					break;
				case 3:
					openImageExplorer();
					break;	
				case 4:
					toggleGridStyle();
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		Log.d("booklistview", "onPause "+this.getLocalClassName());
		super.onPause();
	}
	@Override
	public void onUpdateFailed() {}
	@Override
	public void onUpdateCancelled() {}
	@Override
	public void onUpdateFinished() {}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window win = getWindow();
		// Keeps the screen on while this activity is shown.
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.blist);
		handler = new MessageHandler(this);
		initViews();
	}

	@Override
	protected void onResume() {
		Log.d("booklistview", "onresume "+this.getLocalClassName());
		super.onResume();
		try{
			// Settings are reloaded on every resume so flags changed by other screens take effect
			// here.
			ReaderSettings.loadSettings(this);
			ReaderSettings.applySettings(this);
			// A pending reload is cleared before reloadList runs, so it happens once per request.
			if(ReaderSettings.reloadPending){
				ReaderSettings.reloadPending = false;
				reloadList();
			}else{
				ReaderSettings.refreshPending = false;
				try {
					ArrayList thisList = items;
					int thisSize = thisList.size();
					// Unread counts are recomputed only for type 1 books; an empty list triggers a
					// full reload instead of a redraw.
					for (int i = 0; i < thisSize; i++) {
						ListItem item = (ListItem)thisList.get(i);
						if(item !=  null && item.type == 1)
							item.unread = BookFileUtils.countUnread(item.name);
					}				
					if(thisList.size() == 0)
						reloadList();
					else
						adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Brings the grid back in line when the stored style differs from what the view shows,
		// clearing the cache so items are redrawn in the new style.
		if(gridView != null && ReaderSettings.gridStyle != (((BookGridView)gridView).isGridStyle())){
			if(adapter != null)
				adapter.clearCache();
			((BookGridView)gridView).setGridStyle(this,ReaderSettings.gridStyle);
			if(adapter != null){
				adapter.notifyDataSetChanged();		
			}
		}
	}
}
