/*
 * Shows a book's summary title, a three-button grid and the book's chapter list, which is fetched
 * from the book's site. onCreate fills a BookInfo from the launching Intent's extras and starts a
 * ChapterOverTask with this activity. The package-visible helpers let other classes fill
 * chapterList through the site's PageInterface (loadChapters), attach the list adapter
 * (showChapterList), drive the progress dialog and finish the screen. openChapters hands the same
 * book on to ChapterActivity.
 */
package com.torberix.download;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ChapterOverActivity extends BaseActivity {

	private ListView chapterlist = null;
	private ChapterListAdapter listAdapter;
	private ArrayList chapterList;
	private BookInfo bookInfo;
	private ProgressDialog progressDialog = null;
	private AsyncTask loadTask;
	private GridView gv;
	
	@Override
	/**
	 * 生命周期
	 */
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapter_cover);
		// The activity must be started with extras; the keys read here match the ones openChapters
		// writes.
		Bundle b = getIntent().getExtras();

		bookInfo = new BookInfo();
		// init variable
		bookInfo.bookName = b.getString("bookName");
		bookInfo.bookPath = b.getString("bookPath");
		bookInfo.author = b.getString("bookAuthor");
		bookInfo.lastdate = b.getString("bookLastdate");
		bookInfo.lastupdate = b.getString("bookLastupdate");
		bookInfo.content = b.getString("bookContent");

		// The bookContent extra is what appears after the last-update label.
		String _chaptertitle = "《" + bookInfo.bookName + "》"
				+ AareadApp.getResourceString(R.string.txt_chaptertitle)
				+ AareadApp.getResourceString(R.string.txt_author)
				+ bookInfo.author
				+ AareadApp.getResourceString(R.string.txt_lastupdate)
				+ bookInfo.content;
		// title
		TextView tview = (TextView) findViewById(R.id.chapter_cover_title);
		tview.setText(_chaptertitle);

		chapterList = new ArrayList();

		listAdapter = new ChapterListAdapter(this, R.layout.chapter_list_item,
				chapterList);

		listAdapter.setSelectedName("/cache/tmp");
		listAdapter.setShowCheckBoxes(false);

		chapterlist = (ListView) findViewById(2131558464);
		setupGrid();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage( AareadApp
				.getResourceString(R.string.txt_listprogress));
		
		// From API 11 the task runs on its own cached thread pool, so it is not queued behind
		// other AsyncTasks on the shared serial executor.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			loadTask = new ChapterOverTask(this).executeOnExecutor(Executors.newCachedThreadPool());
		}else{
			loadTask = new ChapterOverTask(this).execute( );
		}
	}

	private PageInterface findPage(String bookpath) {
		return Sitemanager.findPageInterface(bookpath);
	}
	
	/**
	 * Does nothing when no PageInterface matches the book path, leaving the list empty. Otherwise
	 * each fetched ListItem is copied into a fresh ChapterItem appended to chapterList, and the
	 * temporary list is then cleared.
	 */
	final void loadChapters(){
		PageInterface pif = findPage(bookInfo.bookPath);
		if( pif == null )
				return;
		//chapter entity data
		ArrayList chaptersTmp = new ArrayList();
		
		pif.getChapterList(bookInfo, chaptersTmp, null);
		for(int i=0;i<chaptersTmp.size();++i)
		{
			ChapterItem item = new ChapterItem();
			//copy item
			item.loadFrom((ListItem)chaptersTmp.get(i));
			//add the chapter
			chapterList.add(item);
		}
		chaptersTmp.clear();
	}
	
	/**
	 * After the adapter is attached, the list takes focus and is raised above sibling views.
	 */
	final void showChapterList(){
		chapterlist.setAdapter(listAdapter);
		chapterlist.requestFocus();
		chapterlist.bringToFront();
	}

	// lets other classes of the package open the chapter list
	static void startChapters(ChapterOverActivity activity, boolean changUrl) {
		activity.openChapters(changUrl);
	}
	
	/**
	 * Starts ChapterActivity with the book's fields as extras; bookSavePath is set to the book
	 * name, and ischangeurl carries changUrl.
	 */
	void openChapters(boolean changUrl) {
		Intent ic = new Intent();
		ic.setClass(this, ChapterActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("issearchbook", true);
		b.putBoolean("isnewbook", false);
		b.putBoolean("ischangeurl", changUrl);
		b.putString("bookName", bookInfo.bookName);
		b.putString("bookSavePath", bookInfo.bookName);
		b.putString("bookPath", bookInfo.bookPath);
		b.putString("bookAuthor", bookInfo.author);
		b.putString("bookLastdate", bookInfo.lastdate);
		b.putString("bookLastupdate", bookInfo.lastupdate);
		b.putString("bookContent",bookInfo.content);
		ic.putExtras(b);
		startActivity(ic);
	}
	
	final void hideProgress(){
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	final void showProgress(){
		if( progressDialog!=null && !progressDialog.isShowing())
			progressDialog.show();
	}
	
	final void closeActivity(){
		ChapterOverActivity.this.finish();
	}
	
	/**
	 * item_image and item_text are parallel arrays. getMenuAdapter indexes the image array by the
	 * text array's index, so both need the same length, here three, matching the grid's three
	 * columns.
	 */
	int[] item_image = new int[] { R.drawable.btn_chapterlist,
			R.drawable.book_chapter_refresh, R.drawable.btn_playsound };
	String[] item_text = new String[] {
			AareadApp.getResourceString(R.string.txt_chapterlist),
			AareadApp.getResourceString(R.string.txt_chapterlistupdate),
			AareadApp.getResourceString(R.string.txt_bottomtab_reader) };

	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			item.add(map);
		}
		SimpleAdapter sa = new SimpleAdapter(this, item,
				R.layout.grid_item_book_new, new String[] { "itemImage",
						"itemText" },
				new int[] { R.id.gridIcon, R.id.gridText });
		return sa;
	}

	private void setupGrid() {

		gv = (GridView) findViewById(R.id.chapter_gvlist);

		gv.setNumColumns(3);

		gv.setAdapter(getMenuAdapter(item_text, item_image));
		// design gv item listener
		gv.setOnItemClickListener(new ChapterOverItemClickListener(this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AppSettings.applyActivityWindow(this);
		
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled with interruption before the list is cleared and the fields
		// nulled; any error from cancel is ignored.
		if( loadTask != null ){
			try{
				loadTask.cancel(true);
			}catch(Exception ex){
				
			}
			loadTask = null;
		}
		chapterList.clear();
		chapterList = null;
		bookInfo = null;
		chapterlist=null;
		progressDialog=null;
		
		listAdapter=null;
		gv = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; only the first, non-repeated key-down closes the activity, so
		// holding the key does not call finish again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
				closeActivity();
			return true; // consume.
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
