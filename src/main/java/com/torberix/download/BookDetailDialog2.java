/*
 * Shows a full-screen book detail dialog that lists the book's chapters and, once the user
 * confirms a start chapter, opens ChapterActivity. showBook makes bookStore over cachePath with
 * this dialog as listener and starts a truncate task. onTrancate and onChapterUpdate both call
 * loadChapters, which first opens chapterStore under the book's own name and runs ChapterLoadTask,
 * ending in setupChapterList. That fills the list and starts bookStore's refresh, and
 * onChapterFresh highlights the row matching the saved chapter and asks for confirmation.
 * Confirming hands the listener over to chapterStore, so the next loadChapters call opens the
 * reader.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.style.ChapterActivityStyle;
import com.torberix.vipimage.AppSettings;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class BookDetailDialog2 extends FullScreenDialog implements ChapterEventListener  {
	private TextView bookNameView;
	private TextView authorView;
	private TextView chapterCountView;
	private TextView siteView;
	private TextView hiddenTextView;
	private TextView lastUpdateView;
	private CheckBox hiddenCheckBox;
	private ListView chapterList;
	/**
	 * Chapter list taken from bookStore in setupChapterList and shared with the adapter; null
	 * until then and again after showBook resets it.
	 */
	private ArrayList chapters=null;
	private ChapterListAdapter chapterAdapter=null;
	/**
	 * Relative folder under AppSettings.appPath holding bookStore's files and the cover image; it
	 * is also given to the adapter as the selected name and checked by refreshInfoViews.
	 */
	private String cachePath="cache/temp";
	private ImageView coverView;
	private SiteInfo siteInfo=null;
	private Bitmap coverBitmap=null;
	private BookInfo bookInfo;
	private AsyncTask loadTask;
	/**
	 * Downloader for the book being viewed, stored under cachePath; each showBook call releases it
	 * and makes a new one.
	 */
	private BookDownloader bookStore=null;
	/**
	 * Created lazily in loadChapters; once it is non-null, loadChapters opens the reader instead
	 * of loading. Package-private so ChapterLoadTask can reload it and read its chapters.
	 */
	BookDownloader chapterStore = null;
	/**
	 * Saved reading chapter from chapterStore, set and clamped into range by ChapterLoadTask.
	 */
	int currentIndex = 0;
	private int selectedChapter = 0;
	/**
	 * When true, downloadFromChapter calls startTruncateTask instead of marking chapters one by
	 * one; it is also passed to ChapterActivity as the isdownall flag.
	 */
	boolean downloadAll = false;
	public BookDetailDialog2(Context context,int theme){
		super(context,theme);

	}
	/**
	 * Tapping a chapter row asks for confirmation before downloading from that position.
	 */
	private AdapterView.OnItemClickListener chapterClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			showConfirmDialog(position);
		}
	};
	/**
	 * Builds a confirm dialog that compares the saved chapter (chapterStore at currentIndex) with
	 * the tapped one; it does nothing until chapterStore exists. The checkbox starts ticked, so
	 * downloadAll stays false unless the user unticks it.
	 */
	private void showConfirmDialog(final int chapterIndex) {
		selectedChapter = chapterIndex;
		if (chapterStore == null){
			return;
		}
			
		ChapterItem item = (ChapterItem)chapterStore.getChapters().get(currentIndex);
		ChapterItem item1 = (ChapterItem) chapters.get(chapterIndex);
		
		final AlertDialog dlg= new AlertDialog.Builder(activity).create();		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.confirm, null);
		TextView text=(TextView)layout.findViewById(R.id.confirm_ptomoptiontitle);
		CheckBox hideview=(CheckBox)layout.findViewById(R.id.promo_neverview);
		Button confirm=(Button)layout.findViewById(R.id.confirm_confirm);
		Button btnhide=(Button)layout.findViewById(R.id.promo_never_hide);
		Button cancel =(Button)layout.findViewById(R.id.clostwindow);
		
		text.setText(AareadApp.getResourceString(R.string.current_chapter)+"  "+ item.title+"\n\n\n"+
				AareadApp.getResourceString(R.string.select_chapter)+"  "+item1.title );
		hideview.setChecked(true);
		hideview.setText(AareadApp.getResourceString(R.string.download_confirm));
		btnhide.setVisibility(View.GONE);
		confirm.setText(AareadApp.getResourceString(R.string.confirm));
		confirm.setOnClickListener(new  android.view.View.OnClickListener(){		
			public void onClick(View arg0) {		
				
				dlg.cancel();
				downloadFromChapter(chapterIndex);
			}});
		
	
		
		cancel.setOnClickListener(new android.view.View.OnClickListener(){

			public void onClick(View arg0) {
				dlg.cancel();
			}});
		
		hideview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton arg0, boolean sel) {
				if(sel)
				{
					downloadAll = false;
				}
				else{
					downloadAll = true;
				}
				
			}});

		
		
		dlg.setView(layout);
		// The box was ticked before its listener was attached, so this reset keeps downloadAll in
		// step with the ticked box for each new dialog.
		downloadAll = false;
		dlg.show();
	}
	/**
	 * Fills the header views from bookInfo; any exception is printed and leaves the views after
	 * the failing one unchanged.
	 */
	private void refreshInfoViews() {
		BookInfo info=bookInfo;
		if (info==null)
			return;
		try{

			String s;
			// With the default "cache/temp" the book name is shown; a cachePath outside the cache
			// folder is shown in its place.
			if(cachePath!=null&&!cachePath.startsWith("cache"))
			{
				bookNameView.setText(cachePath);
			}
			else{
				bookNameView.setText(info.bookName);
			}

			// The author falls back to the placeholder when it is empty, missing or the literal
			// text "null".
			s="未知";
			if (info.author!=null && info.author.length()>0){
				s=info.author;
				if (s.equals("null"))
					s="未知";
			}
			authorView.setText("作者："+s);

			// chapters must already be set, which setupChapterList does before calling here.
			chapterCountView.setText("章节：共"+chapters.size());
			if (siteInfo==null)
			{
				// Site info is looked up once from the book path and kept until showBook clears
				// it.
				siteInfo=Sitemanager.findSiteInfo(info.bookPath);
			}
			String sitename;
			if (siteInfo!=null){
				sitename=siteInfo.getName();
				siteView.setText("站点："+sitename);
				String address=siteInfo.getAddress();			
				// For five fixed site addresses, a long toast warns that VIP chapters from those
				// sites cannot be downloaded.
				if(address.equals("www.qidian.com")||address.equals("www.17k.com")
						||address.equals("book.zongheng.com")
						||address.equals("vip.book.sina.com.cn")
						||address.equals("chuangshi.qq.com")){
					Toast msg = Toast.makeText(activity, "提示：该站点小说的VIP章节无法下载。",Toast.LENGTH_LONG);
					msg.show();
				}
			}
			else{
				sitename="未知";
				siteView.setText("站点："+sitename);
			}

			lastUpdateView.setText("最新："+info.lastupdate);

			// The cover is book.img in the cache folder, for example appPath/cache/temp/book.img.
			// It is decoded only when no usable bitmap is held, and the empty-cover drawable is
			// used if decoding fails.
			String filename=AppSettings.appPath+File.separator+cachePath+File.separator+"book.img";
			if(coverBitmap==null||coverBitmap.isRecycled())
			{
				coverBitmap = BookFileUtil.decodeBitmapFile(filename,2,Bitmap.Config.RGB_565);
			}

			if(coverBitmap==null||coverBitmap.isRecycled())
			{
				coverView.setImageResource(R.drawable.cover_empty);
			}
			else coverView.setImageBitmap(coverBitmap);

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepares chapterStore to download from index: bookStore stops notifying this dialog and
	 * takes chapterStore's book id, and the reading position is reset to the start of that
	 * chapter.
	 */
	final void downloadFromChapter(int index) {
		bookStore.removeListener(this);
		bookStore.setBookId(chapterStore.getBookId());		
		BookInfo bki= bookStore.getBookInfo();
		bki.currentchapter = index;
		bki.currentchapterindex = 0;
		bki.currentchapterline = 0;
		bki.currentposition = 0;
		// From here on, chapterStore's callbacks drive this dialog, so a later loadChapters call
		// finds chapterStore set and opens the reader.
		chapterStore.addListener(this);
		
		if(downloadAll)
		{
			chapterStore.startTruncateTask(activity);
		}
		else
		{
			// Chapters up to index are marked unfinished and pass their page data to the matching
			// entry in chapters; the rest are marked finished. For example, with 10 chapters and
			// index 3, items 0–3 become unfinished and 4–9 finished. An index of 15 is first
			// clamped to 9.
			ArrayList aryChapter = chapterStore.getChapters();
			int maxIndex = aryChapter.size()-1;
			if(index>maxIndex)
				index = maxIndex;
			for(int i=0;i<=maxIndex;i++){
				ChapterItem item = (ChapterItem)aryChapter.get(i);
				if(i<=index){
					item.finished = false;
					ChapterItem sitem = (ChapterItem)chapters.get(i);
					sitem.pageFiles =  item.pageFiles;					
					sitem.pageIndex = item.pageIndex;
				}
				else item.finished = true;
			}
			chapterStore.startTruncate( activity );
		}
	}
	/**
	 * The first call creates chapterStore and loads it in the background; any later call opens the
	 * reader.
	 */
	private void loadChapters() {
		if(chapterStore==null)
		{
			chapterStore = new BookDownloader(bookInfo.bookName,bookInfo.bookName);
			// executeOnExecutor exists only from API 11, so older versions fall back to execute.
			if (Build.VERSION.SDK_INT >= 11)
			{
				loadTask = new ChapterLoadTask(this).executeOnExecutor(Executors
						.newCachedThreadPool(), new String[0]);
			}
			else
				loadTask = new ChapterLoadTask(this).execute(new String[0]);
		}
		else
		{
			openChapterActivity();
		}
		
	}
	/**
	 * Saves the book and its reading history, then starts ChapterActivity with the book name as
	 * both name and save path, and closes this dialog and its host activity. A failure saving
	 * history is printed and does not stop the launch.
	 */
	private void openChapterActivity(){

		bookStore.saveBook();
		// 保存阅读历史
		try {
			BookFileUtil.saveBookHistory(bookStore.getBookId(),
					bookStore.getBookInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		BookInfo bk = bookStore.getBookInfo();
		Intent intent = new Intent();
		intent.setClass(activity, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", true);
		bundle.putBoolean("isnewbook", true);
		bundle.putBoolean("isoverchapter", true);
		bundle.putBoolean("isdownall", downloadAll);
		bundle.putString("bookName", bk.bookName);
		bundle.putString("bookSavePath", bk.bookName);

		intent.putExtras(bundle);
		activity.startActivity(intent);
		this.cancel();
		activity.finish();
	}
	/**
	 * Runs on the UI thread after ChapterLoadTask finishes. It resets bookInfo to chapter 0 with
	 * version "2.0", saves it through bookStore, binds bookStore's chapter list to the list view,
	 * then starts the refresh.
	 */
	final void setupChapterList(){
		BookInfo info=bookInfo;


		BookFileUtil.saveModifyTime(cachePath,info,0L);
		info.version = "2.0";
		
		info.currentchapter = 0;
		bookStore.setBook(info);
		bookStore.saveBook();
		
		chapters = bookStore.getChapters();

		chapterAdapter=new ChapterListAdapter(activity,R.layout.chapter_listitem2,chapters);
		chapterAdapter.setSelectedName(cachePath);
		chapterList.setAdapter(chapterAdapter);

		refreshInfoViews();//将刷新数据放到开始线程前

		bookStore.startRefresh(activity);

	}

	/**
	 * Drops any earlier bookStore and chapter list, then starts a truncate task for info with this
	 * dialog as listener.
	 */
	public void showBook(BookInfo info) {
		if (bookStore != null) {
			bookStore.release();
			bookStore = null;
		}
		siteInfo = null;
		if (chapters != null) {
			chapters.clear();
			chapterList.setAdapter(null);
			chapterAdapter = null;
			chapters = null;
		}
		// show() comes before the new store is made, so onCreate has built the views before any
		// callback can use them.
		show();
		bookInfo = info;
		bookStore = new BookDownloader(cachePath, info.bookName);
		bookStore.addListener(this);
		bookStore.startTruncateTask(activity);
	}

	@Override
	public void beforeBookDelete() {
		
	}


	@Override
	public void onBookDelete() {
		
	}


	/**
	 * Selects the row whose title matches the saved chapter, searching from the end so the last
	 * matching title wins. It is ignored until chapterStore exists, and any lookup error leaves
	 * the selection at 0.
	 */
	@Override
	public void onChapterFresh() {
		if (chapterStore == null)
			return;
		int selidx = 0;
		ChapterItem strbookItem = null;
		// From here on, bookStore no longer calls this dialog.
		bookStore.removeListener(this);
		try{
			ArrayList truchapters = chapterStore.getChapters();
			strbookItem = (ChapterItem)truchapters.get(currentIndex);	
			
			for(int i=chapters.size()-1;i>=0;i--){
				ChapterItem item = (ChapterItem)chapters.get(i);				
				if(item.title.equals(strbookItem.title))
				{
					selidx = i;
					break;
				}					
				
			}
		}catch(Exception ex){}
		chapterList.setSelected(true);
		chapterList.requestFocus();
		chapterList.bringToFront();
		chapterList.setSelection(selidx);
		// The adapter highlights the same row and is redrawn so the mark shows.
		chapterAdapter.setSelectedPosition(selidx);
		chapterAdapter.notifyDataSetChanged();
		chapterList.postInvalidate();
		
		// No saved chapter could be read, so no dialog follows.
		if(strbookItem==null)return ;
		// A selection of 0 while currentIndex is not 0 is taken as no match, so only an
		// information dialog is shown and the user picks a chapter by tapping.
		if(selidx==0 && selidx!=currentIndex)
		{
			AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setTitle(
					AareadApp.getResourceString(2131361937)).setMessage(
					AareadApp.getResourceString(R.string.current_chapter)
					+ "  " + strbookItem.title 	+ 
					AareadApp.getResourceString(R.string.select_chapter_download)).setCancelable(true)
					.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		else
		{
			showConfirmDialog(selidx);
		}
		
	}


	/**
	 * Updates and truncation both go to loadChapters, whose action depends on whether chapterStore
	 * exists yet.
	 */
	@Override
	public void onChapterUpdate() {
		loadChapters();
		
	}


	@Override
	public void onChapterUpdateAndOpen() {
		
	}


	@Override
	public void onTrancate() {
		loadChapters();
	}


	
	/**
	 * Builds the views once: the hidden text and checkbox are hidden, the download, addfavate and
	 * clostwindow buttons are disabled, and both the readbook button and the Back key just dismiss
	 * the dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail2);
		this.setFullScreen();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
			ChapterActivityStyle.apply(getContext(), getWindow());
		
		chapterList=(ListView)findViewById(R.id.detail_chapterlist);
		bookNameView=(TextView)findViewById(R.id.detail_bookname);
		authorView=(TextView)findViewById(R.id.detail_author);
		chapterCountView=(TextView)findViewById(R.id.detail_chapters);
		siteView=(TextView)findViewById(R.id.detail_site);
		hiddenTextView=(TextView)findViewById(R.id.detail_hiddentext);
		lastUpdateView=(TextView)findViewById(R.id.detail_lastupdate);
		coverView=(ImageView)findViewById(R.id.detail_cover);

		hiddenCheckBox=(CheckBox)findViewById(R.id.detail_hiddencheckbox);
		
		hiddenTextView.setVisibility(View.GONE);
		hiddenCheckBox.setVisibility(View.GONE);

		// 按钮事件
		Button button = (Button) findViewById(R.id.readbook);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					dismiss();
				
			}
		});
		this.setOnKeyListener(new DialogInterface.OnKeyListener(){		
			public boolean onKey (DialogInterface dialog,int keyCode, KeyEvent event ){
					switch(keyCode){
					case KeyEvent.KEYCODE_BACK:
						dismiss();						
						return true;
					}
					return false;
			}
		}); 
		button = (Button) findViewById(R.id.download);
		button.setEnabled(false);
		button = (Button) findViewById(R.id.addfavate);
		button.setEnabled(false);	
		
		button = (Button) findViewById(R.id.clostwindow);
		button.setEnabled(false);
		
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		
		chapterList.setOnItemClickListener(chapterClickListener);
	
	}


	
}
