/*
 * Full-screen dialog that loads another copy of the book being read and lets the user replace the
 * reader's current chapter with a chapter from it. showBook creates a BookDownloader on the temp
 * directory, registers this dialog as its listener and starts a truncate task. onTrancate calls
 * loadChapters, which saves the book, binds the list and starts a refresh. onChapterFresh selects
 * the row whose title matches the reader's chapter and asks for confirmation; selectChapter starts
 * the update, and onChapterUpdateAndOpen copies the new pages into the reader's book and opens the
 * image reader. setReaderBook must come first, or the prompt and replacement steps return early.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.style.ChapterActivityStyle;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.util.ArrayList;

public class ChapterDownloadDialog extends FullScreenDialog implements ChapterEventListener{

	private ListView chapterList;   // 章节列表
	private ImageView coverView;    // 封面查看
	private TextView nameView;      // 小说名称
	private TextView authorView;   // 小说作者
	private TextView countView;    // 章节数
	private TextView siteView;     // 下载的网站
	private TextView updateView;   // 更新时间
	
	private TextView tipView;      // 提示信息
	private CheckBox checkBox;     // 选中查看
	private BookInfo bookInfo;
	/**
	 * Chapter list of bookDownloader, bound to the list view; null until loadChapters runs, and
	 * null again after showBook resets it.
	 */
	private ArrayList chapters = null;
	private ChapterListAdapter chapterAdapter = null;
	/**
	 * Directory relative to AppSettings.appPath that holds the other copy's page files and its
	 * book.img cover.
	 */
	private String tempDir = "cache/temp";
	private SiteInfo siteInfo = null;
	/**
	 * Cover decoded from the temp directory; it is kept across refreshes and recycled only by
	 * clearCover.
	 */
	private Bitmap cover = null;
	// 正在刷新的下载器
	private BookDownloader bookDownloader = null;
	// 当前正在读的小说下载
	private BookDownloader sourceBook = null;
	private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener2(
			this);

	/**
	 * The row is stored even when sourceBook is null, and onChapterUpdateAndOpen later copies from
	 * exactly this row. The message names the candidate row's title, then the title of the
	 * reader's chapter at chapterIndex.
	 */
	void showChapterConfirm(int index) {
		this.selectedChapter = index;
		if (sourceBook == null)
			return;
		ChapterItem specified = (ChapterItem) sourceBook.getChapters().get(
				chapterIndex);
		ChapterItem current = (ChapterItem) chapters.get(index);
		AlertDialog dlg = new AlertDialog.Builder(activity)
		.setTitle(AareadApp.getResourceString(R.string.confirm))
		.setMessage(
						AareadApp.getResourceString(R.string.chapter_replace_message)
						+ "  " + current.title + "  "
								+ AareadApp.getResourceString(R.string.chapter_replace_message2)
								+ "  " + specified.title).create();

		dlg.setButton(AlertDialog.BUTTON_POSITIVE,AareadApp.getResourceString(R.string.confirm), 
				new ChapterConfirmListener(this,current));
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, 
				AareadApp.getResourceString(R.string.cancel), 
				new CancelDialogListener(this));
		dlg.show();
	}

	

	/**
	 * Position, in sourceBook's chapters, of the reader's chapter that is to be replaced; set by
	 * showBook.
	 */
	private int chapterIndex = 0;
	/**
	 * Row of this dialog's list last offered for replacement.
	 */
	private int selectedChapter = 0;
	public ChapterDownloadDialog(Context context, int ThemeId) {
		super(context, ThemeId);
	}

	

	/**
	 * Every row's finished flag is cleared first, so only the confirmed chapter is marked when the
	 * update starts.
	 */
	void selectChapter(ChapterItem item) {
		int size = chapters.size();
		for (int i = 0; i < size; i++) {
			ChapterItem chapter = (ChapterItem) chapters.get(i);
			chapter.finished = false;
		}
		item.finished = true;
		bookDownloader.startUpdateAndOpen(activity);

	}

	/**
	 * Hands the reader's book to VipImageActivity at chapterIndex. The reader downloader is
	 * released before the activity starts, and then this dialog and its host activity are closed.
	 */
	private void openVipImage(ChapterItem item) {
		if (sourceBook == null)
			return;

		BookDownloader down = sourceBook;
		int index = chapterIndex;
		Intent i = new Intent();
		i.setClass(activity, VipImageActivity.class);

		Bundle toReader = new Bundle();
		toReader.putBoolean("issearchbook", false);
		toReader.putString("bookName", down.getBookInfo().bookName);
		toReader.putString("bookSavePath", down.getBookId());
		toReader.putInt("position", index);
		toReader.putBoolean("isAuto", true);
		toReader.putBoolean("isfromchapter", false);

		i.putExtras(toReader);
		down.release();
		activity.startActivity(i);
		dismiss();
		activity.finish();
	}

	private void refreshInfo() {
		BookInfo info = this.bookInfo;
		if (info == null)
			return;
		try {
			if (tempDir != null && !tempDir.startsWith("cache"))
				this.nameView.setText(tempDir);
			else
				this.nameView.setText(info.bookName);
			// A missing author, an empty one, or the literal text null all display the same
			// fallback text.
			String author = "未知";
			if (info.author != null && info.author.length() > 0) {
				author = info.author;
				if (author.equals("null"))
					author = "未知";
			}
			authorView.setText("作者：" + author);
			countView.setText("章节：共" + chapters.size());

			// The site is looked up by book path only once per showBook, because showBook resets
			// siteInfo.
			if (siteInfo == null)
				siteInfo = Sitemanager.findSiteInfo(info.bookPath);
			if (siteInfo != null) {
				siteView.setText("站点：" + siteInfo.getName());
				String address = siteInfo.getAddress();
				// For these site addresses a long toast warns that VIP chapters cannot be
				// downloaded; it appears on each refreshInfo call.
				if (address.equals("www.qidian.com")
						|| address.equals("www.17k.com")
						|| address.equals("book.zongheng.com")
						|| address.equals("vip.book.sina.com.cn")
						|| address.equals("chuangshi.qq.com")) {
					Toast.makeText(activity,
							"提示：该站点小说的VIP章节无法下载。",
							Toast.LENGTH_LONG).show();
				}
			} else {
				siteView.setText("站点：未知");
			}
			updateView.setText("最新：" + info.lastupdate);
			String cfile = AppSettings.appPath + File.separator + tempDir
					+ File.separator + "book.img";
			// An existing bitmap is reused unless it was recycled; if decoding yields nothing, the
			// default no-cover image is shown.
			if(cover==null || cover.isRecycled())
				cover = BookFileUtil.decodeBitmapFile(cfile, 2, Bitmap.Config.RGB_565);
			if (cover != null && !cover.isRecycled())
				coverView.setImageBitmap(cover);
			else
				coverView.setImageResource(R.drawable.imagenohead);
		} catch (Exception e) {
			// Any failure only prints the trace and can leave the header partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * Needs bookInfo and bookDownloader from showBook. The modify time and the current chapter are
	 * reset to 0 before saving, and the adapter is bound before startRefresh so the list already
	 * exists when refresh callbacks arrive.
	 */
	private void loadChapters() {
		BookInfo info = this.bookInfo;

		BookFileUtil.saveModifyTime(this.tempDir, info, 0L);
		info.version = "2.0";
		info.currentchapter = 0;

		BookDownloader downloader = this.bookDownloader;
		downloader.setBook(info);
		downloader.saveBook();

		this.chapters = downloader.getChapters();
		this.chapterAdapter = new ChapterListAdapter(this.activity,
				R.layout.listitem_text, this.chapters);
		this.chapterAdapter.setSelectedName(this.tempDir);
		this.chapterList.setAdapter(this.chapterAdapter);
		this.refreshInfo();
		bookDownloader.startRefresh(this.activity);

	}

	public void showBook(BookInfo book, int index) {
		// The previous downloader is released and the list emptied, so the old book's chapters
		// never show for the new one.
		if (this.bookDownloader != null) {
			this.bookDownloader.release();
			this.bookDownloader = null;
		}
		siteInfo = null;
		if (this.chapters != null) {
			this.chapters.clear();
			this.chapterList.setAdapter(null);
			this.chapterAdapter = null;
			chapters= null;
		}
		this.chapterIndex = index;
		// show() runs before the downloader is created; the first show calls onCreate, so the
		// views exist before any listener callback touches them.
		this.show();
		this.bookInfo = book;
		this.bookDownloader = new BookDownloader(tempDir, book.bookName);
		this.bookDownloader.addListener(this);
		bookDownloader.startTruncateTask(activity);
	}

	public void setReaderBook(BookDownloader down) {
		this.sourceBook = down;
	}

	/**
	 * chapterAdapter may still be null while a downloader exists, until loadChapters has run.
	 */
	public void clearDownloader() {
		if (this.bookDownloader != null) {
			this.bookDownloader.release();
			this.bookDownloader = null;
			if (this.chapterAdapter != null)
				this.chapterAdapter.clear();
		}
		// With sourceBook dropped, the prompt and the replacement do nothing until setReaderBook
		// is called again.
		siteInfo=null;
		sourceBook=null;
	}


	@Override
	public void beforeBookDelete() {

	}

	/**
	 * Frees the cover bitmap and empties the chapter list; loadChapters sets chapters and
	 * chapterAdapter together, so the adapter is there to notify.
	 */
	public void clearCover() {
		if(coverView!=null)
			coverView.setImageBitmap(null);
		if(cover!=null && !cover.isRecycled()){
			 cover.recycle(); 
		}
		cover=null;
		if(chapters!=null)
		{
			chapters.clear();
			chapterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBookDelete() {

	}

	@Override
	public void onChapterFresh() {
		// 刷新完毕，显示章节列表
		BookDownloader downloader = this.sourceBook;
		if (downloader == null)
			return;
		this.refreshInfo();
		int selected = 0;
		try {
			ChapterItem current = (ChapterItem) downloader.getChapters()
					.get(this.chapterIndex);

			// Scans from the last row backward, so with duplicate titles the later row wins; with
			// no match, or an exception such as chapterIndex out of range, row 0 stays selected.
			for (int i = chapters.size() - 1; i >= 0; i--) {
				ChapterItem chapter = (ChapterItem) chapters.get(i);
				if (chapter.title.equals(current.title)) {
					selected = i;
					break;
				}
			}

		} catch (Exception e) {

		}
		this.chapterList.setSelected(true);
		this.chapterList.requestFocus();
		this.chapterList.bringToFront();
		this.chapterList.setSelection(selected);
		chapterAdapter.setSelectedPosition(selected);
		chapterAdapter.notifyDataSetChanged();
		this.chapterList.postInvalidate();
		if (selected != 0 || selected == chapterIndex) {
			this.showChapterConfirm(selected);
		}
	}

	@Override
	public void onChapterUpdate() {

	}

	@Override
	public void onChapterUpdateAndOpen() {
		// The list is redrawn before the early returns, so new download state shows even when
		// nothing is replaced.
		this.chapterAdapter.notifyDataSetChanged();
		this.chapterList.postInvalidate();
		// 更新当前章节，将章节及其文件从临时目录复制到当前目录，保存，并关闭
		BookDownloader downloader = this.sourceBook;
		if (downloader == null)
			return;
		ChapterItem current = (ChapterItem) downloader.getChapters().get(
				this.chapterIndex);
		ChapterItem temp = (ChapterItem) this.chapters.get(this.selectedChapter);
		int count=temp.getPageCount();
		// With no downloaded pages the reader's chapter is left as it was.
		if (count <= 0)
			return;
		ChapterItem dest=current;
		// The reader chapter's old files are deleted before the new page names are added and
		// copied.
		dest.deleteFiles(downloader.getBookId());
		for (int i = 0; i < temp.getPageCount(); i++) {
			String filename = temp.getPage(i);
			dest.addPage(filename);
			String from = AppSettings.appPath + File.separator + this.tempDir
					+ File.separator + filename;
			String to = AppSettings.appPath + File.separator
					+ downloader.getBookId() + File.separator + filename;
			
			// A failed copy is only logged; the page name stays recorded and the loop goes on.
			try {
				BookFileUtil.copyFile(new File(from), new File(to));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// Title and author follow the replacement, and the reader's book is saved before it is
		// reopened.
		dest.title = temp.title;
		dest.author = temp.author;
		downloader.saveBook();
		this.openVipImage(dest);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.vip_chapter_view_dialog);
		super.setFullScreen();
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ChapterActivityStyle.apply(getContext(), getWindow());
		chapterList = (ListView) this.findViewById(R.id.vip_chapterlist);
		nameView = (TextView) this.findViewById(R.id.name_textview);
		authorView = (TextView) this.findViewById(R.id.author_textview);
		countView = (TextView) this.findViewById(R.id.count_textview);
		siteView = (TextView) this.findViewById(R.id.site_textview);
		tipView = (TextView) this.findViewById(R.id.tip_textview);
		updateView = (TextView) this.findViewById(R.id.update_textview);
		coverView = (ImageView) this.findViewById(R.id.cover_imageview);
		this.checkBox = (CheckBox) this.findViewById(R.id.autoopen_checkbox);
		this.tipView.setVisibility(View.GONE);
		this.checkBox.setVisibility(View.GONE);

		Button cancelButton = (Button) this.findViewById(R.id.vip_close_button);
		cancelButton.setOnClickListener(new DismissClickListener(this));
		this.setOnKeyListener(new DialogBackKeyListener(this));

		Button serachButton = (Button) this
				.findViewById(R.id.vip_changesite_button);
		// The change-site, details and start buttons stay disabled, so only the list and the close
		// button act.
		serachButton.setEnabled(false);
		Button showButton = (Button) this
				.findViewById(R.id.vip_details_button);
		showButton.setEnabled(false);
		Button startButton = (Button) this.findViewById(R.id.vip_start_button);
		startButton.setEnabled(false);

		// The back key goes through DialogBackKeyListener, and touches outside the window do not
		// close the dialog.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		this.chapterList.setOnItemClickListener(this.itemClickListener);
	}
	
	@Override
	public void onTrancate() {
		this.loadChapters();
	}

}
