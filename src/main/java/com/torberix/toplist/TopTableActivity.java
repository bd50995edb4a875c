/*
 * Shows one ranked book list from a site source, one page at a time, and lets the user inspect,
 * search, preview or download an entry. onCreate loads the source named by the TopName and
 * SiteName extras and starts the first page through doTopUpdate. doTopUpdate runs a LoadPageTask:
 * its openPage fetches the items on a worker thread and posts each one to the handler, and
 * closeMsg then restores the footer and title. The fields isLoading, havenext, pageNumber and
 * tempNumber carry state between these steps. Detail and download dialogs send their buttons to
 * listener classes, which call back into saveAs, downBook and the open*Intent methods.
 */
package com.torberix.toplist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.style.TopActivityStyle;
import com.torberix.util.DeviceFlags;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class TopTableActivity extends BaseActivity {
	/**
	 * The title shows the source name, and after each load it also shows the last page that was
	 * loaded.
	 */
	private TextView txtviewtitle;

	// 列表视图引用
	ListView listview = null;

	// 列表源码Adapter引用
	TopTableAdapter cad = null;

	// 列表源码数据列表引用
	final ArrayList listItems = new ArrayList();

	// 源码
	private String topname = "";

	// 站点的文件名
	private String sitename = "";

	// 列表底部视图
	private View buttomview = null;

	/**
	 * Last page that returned items. It is 0 until the first page loads and is the base for the
	 * next request.
	 */
	private int pageNumber = 0;

	/**
	 * Page being requested. doTopUpdate sets it to pageNumber + 1, and openPage copies it into
	 * pageNumber only when that page yields items.
	 */
	private int tempNumber = 1;

	// 源码引用
	TopInterface topget = null;

	// 防止同时多次加载
	private boolean isLoading = false;

	/**
	 * Cleared by LoadPageTask when a page fails or comes back empty. Once it is false, doTopUpdate
	 * returns at once and closeMsg no longer adds the bottom footer back.
	 */
	boolean havenext = true;

	/**
	 * Footer shown while a page loads. It takes the place of buttomview, and closeMsg swaps the
	 * two back.
	 */
	private View loadingView;

	/**
	 * Spinner dialog built in onCreate. The user can neither cancel it nor dismiss it by touching
	 * outside.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Page task in flight. A new request cancels it before starting another, and onDestroy cancels
	 * it as well.
	 */
	private AsyncTask topLoadTask;

	/**
	 * Created while the activity is being constructed. openPage sends each loaded item to it from
	 * the worker thread.
	 */
	final Handler handler = new TopTableHandler(this);

	/**
	 * 按键翻页
	 */
	private void docrollkey(int amount) {
		// 将当前的按键处理转成翻页处理
		if (AppSettings.changeEinkKey) {
			// With both changeEinkKey and reverseDirection on, the direction flips, for example -1
			// becomes 1, so the up keys page down.
			if (DeviceFlags.reverseDirection) {
				amount = -amount;
			}
		}
		// Every key mapped in onKeyDown comes through here, so the e-ink reversal applies to all
		// of them.
		doscroll(amount);
	}

	/**
	 * 滚动
	 */
	private void doscroll(int amount) {
		// Zero counts as forward, so only negative amounts scroll up.
		if (amount < 0) {
			doscrollup();
		} else {
			doscrolldown();
		}
	}

	/**
	 * 向前滚动列表
	 */
	private void doscrolldown() {
		// Scrolls by one full list height, which is a page: an 800-pixel-high list moves 800
		// pixels down.
		int scrh = listview.getHeight();
		ViewUtils.scrollList(listview, scrh);
		listview.postInvalidate();
	}

	/**
	 * 向后滚动列表
	 */
	private void doscrollup() {
		int scrh = listview.getHeight();
		ViewUtils.scrollList(listview, -scrh);
		listview.postInvalidate();
	}

	/**
	 * 加载配置
	 */
	private void loadconfig() {
		// This runs on every resume, so key and scroll settings changed in other screens take
		// effect here.
		AppSettings.loadAllPreferences(this);
		AppSettings.applyActivityWindow(this);
	}

	/**
	 * 关闭
	 */
	private void dofinish() {
		// Only sources that are BaseBookParse instances are stopped, and any exception from stop
		// is swallowed so teardown goes on.
		try {
			if (topget instanceof BaseBookParse) {
				((BaseBookParse) topget).stop();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 监听按键实现翻页
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Some devices report keyCode 0. For those, the hardware scan code is used instead and
		// compared against the same key constants.
		if (keyCode == 0) {
			keyCode = event.getScanCode();
		}
		// Up and left step back, while down, right and center step forward. Each mapped key is
		// consumed only on ACTION_DOWN, and any other action falls through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// 上箭头
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(-1);
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// 下箭头
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(1);
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// 右箭头
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(1);
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// 左箭头
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(-1);
				return true;
			}
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// center
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(1);
				return true;
			}
		}

		// 符号键
		if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(-1);
				return true;
			}
		}

		// 切换字符集键
		if (keyCode == KeyEvent.KEYCODE_SWITCH_CHARSET) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(1);
				return true;
			}
		}

		// page up
		if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(-1);
				return true;
			}
		}

		// page down
		if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(1);
				return true;
			}
		}

		// 手柄R2键或前进键
		if (keyCode == 105 || keyCode == KeyEvent.KEYCODE_FORWARD) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(-1);
				return true;
			}
		}

		// 手柄左摇杆键或播放键
		if (keyCode == 106 || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				docrollkey(1);
				return true;
			}
		}

		// 线控下一首、播放暂停、耳机键
		if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Wired media keys scroll only when wireKeyEnabled is on, and returning false
				// otherwise leaves the key to other handlers. They call doscroll directly, so the
				// e-ink reversal never applies to them.
				if (AppSettings.wireKeyEnabled)
					doscroll(1);
				else
					return false;
				return true;
			}
		}
		// 线控上一首
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (AppSettings.wireKeyEnabled)
					doscroll(-1);
				else
					return false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		// onkeydown不是最先触发的，所以部分手机事件可能被其它组件消费
		// 所以采用最先的dispatchKeyEvent
		if (AppSettings.valueKeyEnabled) {
			// While valueKeyEnabled is on, the volume keys are consumed on both down and up, so
			// the system volume does not change. Only the down action scrolls.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doscroll(-1);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doscroll(1);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the layout
		// inflates with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(2130968677);
		TopActivityStyle.apply(this, getWindow());
		txtviewtitle = (TextView) findViewById(2131558710);
		Button btnviewclosetopic = (Button) findViewById(2131558468);
		btnviewclosetopic.setOnClickListener(new TopTableFinishListener(this));
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = inflater.inflate(2130968631, null);
		buttomview = inflater.inflate(2130968623, null);
		// Both extras are read without checks, so the starting intent must carry TopName and
		// SiteName.
		Bundle Bundle1 = this.getIntent().getExtras();
		topname = Bundle1.getString("TopName");
		sitename = Bundle1.getString("SiteName");
		// The source is chosen by site file name and list name. If it is null, openPage returns
		// false and the first load ends the list.
		topget = Sitemanager.loadTopGetClass(sitename, topname);
		listview = (ListView) this.findViewById(2131558752);
		// Both footers are added before setAdapter, and loadingView is removed again until
		// doTopUpdate starts a load.
		listview.addFooterView(loadingView);
		listview.addFooterView(buttomview);
		cad = new TopTableAdapter(this, 2130968664, listItems);
		listview.setAdapter(cad);
		listview.setOnItemClickListener(mItemClickListenter);
		txtviewtitle.setText(topname);
		listview.bringToFront();
		buttomview.setOnClickListener(new BottomViewClickListener(this));
		listview.removeFooterView(loadingView);
		// The first page load starts here, and each later page starts when the bottom footer is
		// clicked.
		doTopUpdate();
		// The message text comes from a resource string, and the dialog is set up so the user
		// cannot dismiss it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp.getResourceString(2131362551));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}

	protected void onDestroy() {
		super.onDestroy();
		// This stops the source, empties the adapter and the shared list, and cancels the pending
		// page task. cancel(true) may interrupt the worker in the middle of a fetch.
		dofinish();
		if (cad != null) {
			cad.clear();
		}
		if (listItems != null) {
			listItems.clear();
		}
		if (topLoadTask != null) {
			try {
				topLoadTask.cancel(true);
			} catch (Exception e) {
			}
		}
	}

	protected void onResume() {
		super.onResume();
		loadconfig();
	}

	final void doTopUpdate() {

		// Guards against overlapping loads: isLoading is set here and is cleared only in closeMsg
		// once the task ends.
		if (isLoading) {
			return;
		}

		if (!havenext) {
			return;
		}

		// 读取下一页
		tempNumber = pageNumber + 1;

		isLoading = true;

		try {
			// The loading footer replaces the bottom footer for the duration of the load, and
			// closeMsg swaps them back. Failures here are ignored so the load still starts.
			listview.addFooterView(loadingView);
			listview.removeFooterView(buttomview);
		} catch (Exception e) {
		}

		listview.postInvalidate();
		// Any earlier task is cancelled first, so only the newest task is kept in topLoadTask.
		if (topLoadTask != null) {
			try {
				topLoadTask.cancel(true);
			} catch (Exception e) {
			}
		}
		// From API 11, executeOnExecutor runs the task on a fresh cached thread pool, so it does
		// not wait behind other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= 11) {
			topLoadTask = new LoadPageTask(TopTableActivity.this).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
		} else {
			topLoadTask = new LoadPageTask(TopTableActivity.this).execute(new String[0]);
		}
	}

	/**
	 * Runs on LoadPageTask's worker thread. It returns true only when page tempNumber produced at
	 * least one item.
	 */
	final boolean openPage() {
		if (topget == null) {
			return false;
		}

		if (listItems == null) {
			return false;
		}

		if (tempNumber <= 0) {
			return false;
		}

		AppSettings.shutdownRetryClient();

		ArrayList childItems = new ArrayList();

		try {
			topget.getTopList(tempNumber, childItems);
			// 防止没数据
			if (childItems.size() <= 0) {
				Thread.sleep(2000);

				topget.getTopList(tempNumber, childItems);

			}

			if (childItems.size() > 0) {
				// pageNumber only advances here, so the title always shows the last page that
				// produced items.
				pageNumber = tempNumber;
				TopItem ti = null;
				int i = 0;
				int j = childItems.size();
				for (; i < j; i++) {
					ti = (TopItem) childItems.get(i);
					// Characters not allowed in file names are removed from each title, because
					// doDown and downBook later use the name as the folder to check and save into.
					ti.setBookname(BookFileUtil.stripIllegalChars(ti.getBookname()));
					// Each item goes to the handler as a what=0 message instead of being added to
					// listItems on this worker thread.
					Message msg = handler.obtainMessage(0, ti);
					handler.sendMessage(msg);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on every exit path, including after an exception. Only the temporary list is
			// cleared; the sent messages still hold their items.
			childItems.clear();
		}
	}

	/**
	 * OnItemClickListenter
	 */
	private AdapterView.OnItemClickListener mItemClickListenter = new TopItemClickListener(this);

	/**
	 * Called on the UI thread when the page task ends, whether or not it succeeded.
	 */
	final void closeMsg() {
		try {
			listview.removeFooterView(loadingView);
			// The bottom footer comes back only while more pages may exist, so after the last page
			// the list ends with no footer.
			if (havenext) {
				listview.addFooterView(buttomview);
			}

		} catch (Exception e) {
		}

		// The title joins the source name with the last loaded page number, which is placed
		// between two resource strings.
		txtviewtitle.setText(topname + " [" + AareadApp.getResourceString(2131361911) + pageNumber + AareadApp.getResourceString(2131361912) + "]");
		// Clearing the flag last lets the next doTopUpdate start a new load.
		isLoading = false;
	}

	/**
	 * 下载相关处理
	 */
	final void doDown(TopItem item) {
		// If a folder with the book's name already exists, the user is asked how to update it.
		// Otherwise a new download starts with isnewbook set to true.
		String bookdownfile = item.getBookname();
		if (BookFileUtil.directoryExists(bookdownfile)) {
			selectUpdate(item, bookdownfile);
		} else {
			downBook(item, true, false);
		}
	}

	/**
	 * 选择源码信息
	 */
	final void selectTop(int position) {

		// 此处增加规则判断
		if (((ExpTop) topget).topdefine.rulebookneedscreate) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new SelectTopTask(TopTableActivity.this, position).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
			} else {
				new SelectTopTask(TopTableActivity.this, position).execute(new String[0]);
			}
		} else {

			directselectTop(position);
		}
	}

	/**
	 * 显示源码信息
	 */
	final void directselectTop(int position) {
		if (listItems == null) {
			return;
		}

		// 超出条目数量不响应
		if (listItems.size() < position + 1 || position < 0) {
			return;
		}

		TopItem sti = (TopItem) listItems.get(position);

		// 显示详情,如果不为空才填写
		String tbuy = "";
		// When the item has no order, the rank falls back to position + 1, which matches the row
		// label drawn by TopTableAdapter.
		if (sti.getOrder() != null) {
			tbuy += "" + AareadApp.getResourceString(2131362542) + "：    " + sti.getOrder();
		} else {
			tbuy += "" + AareadApp.getResourceString(2131362542) + "：    " + (position + 1);
		}

		tbuy += "\n";
		tbuy += AareadApp.getResourceString(2131362543) + "：    " + sti.getBookname() + "\n";
		if (sti.getType() != null) {
			tbuy += AareadApp.getResourceString(2131362544) + "：    " + sti.getType() + "\n";
		}

		tbuy += AareadApp.getResourceString(2131362545) + "：    " + sti.getAuthor() + "\n";
		// Update time, chapter and content are added only when they are non-empty, while type is
		// added whenever it is non-null.
		if (sti.getUpdatetime() != null && sti.getUpdatetime().length() > 0) {
			tbuy += AareadApp.getResourceString(2131362546) + "：    " + sti.getUpdatetime() + "\n";
		}
		if (sti.getChapter() != null && sti.getChapter().length() > 0) {
			tbuy += AareadApp.getResourceString(2131362547) + "：    " + sti.getChapter() + "\n";
		}
		if (sti.getContent() != null && sti.getContent().length() > 0) {
			tbuy += AareadApp.getResourceString(2131362548) + "：    " + sti.getContent() + "\n";
		}

		String mbookname = sti.getBookname();

		AlertDialog.Builder builder = new AlertDialog.Builder(TopTableActivity.this);
		builder.setTitle(AareadApp.getResourceString(2131362552));
		builder.setMessage(tbuy);

		final String zbookName = mbookname;
		final TopItem item = sti;

		builder.setPositiveButton(AareadApp.getResourceString(2131361794), new DetailPositiveClickListener(this, zbookName));
		// The neutral and negative buttons need a book site, so an item without one gets only the
		// positive button.
		if (sti.getBooksite() != null && sti.getBooksite().length() > 0) {
			builder.setNeutralButton(AareadApp.getResourceString(2131361884), new DetailNeutralClickListener(this, item));
			builder.setNegativeButton(AareadApp.getResourceString(2131362498), new DetailNegativeClickListener(this, item));
		}
		builder.show();

	}

	/**
	 * 更新处理
	 */
	private void selectUpdate(TopItem item, String bookdownfile) {
		// The message joins the existing folder name with the item's name and author, using
		// resource strings between the parts. Each of the three buttons passes the item to its own
		// listener.
		String sd = "";
		sd += "《" + bookdownfile + "》";
		sd += AareadApp.getResourceString(2131362521);
		sd += item.getBookname();
		sd += AareadApp.getResourceString(2131362522);
		sd += item.getAuthor();
		sd += AareadApp.getResourceString(2131362523);
		sd += item.getAuthor();
		new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(2131362524)).setMessage(sd)

				.setPositiveButton(AareadApp.getResourceString(2131362511), new UpdatePositiveClickListener(this, item)).setNeutralButton(AareadApp.getResourceString(2131362498), new UpdateNeutralClickListener(this, item)).setNegativeButton(AareadApp.getResourceString(2131362499), new UpdateNegativeClickListener(this, item)).show();
	}

	/**
	 * 选择覆盖下载信息
	 */
	final void selectOverUpdate(TopItem item) {
		// Offers an overwrite, a cancel, or a download with isnewbook false, which goes through
		// DownloadDialogClickListener.
		String sd = "";
		sd += "《" + item.getBookname() + "》";
		sd += AareadApp.getResourceString(2131362512);
		new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(2131362524)).setMessage(sd)

				.setPositiveButton(AareadApp.getResourceString(2131362513), new OverUpdatePositiveClickListener(this, item)).setNeutralButton(AareadApp.getResourceString(2131362172), new CancelDialogClickListener(this)).setNegativeButton(AareadApp.getResourceString(2131362514), new DownloadDialogClickListener(this, item)).show();
	}

	/**
	 * 保存为
	 */
	final void saveAs(TopItem sti) {
		// The proposed name is the book name with _1 appended, so Foo becomes Foo_1. The cancel
		// button has no listener and only closes the dialog.
		final EditText editText = new EditText(this);
		editText.setText(sti.getBookname() + "_1");
		new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(2131362500)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(AareadApp.getResourceString(2131362176), new SaveAsClickListener(this, editText, sti)).setNegativeButton(AareadApp.getResourceString(2131362172), null).show();

	}

	/**
	 * 打开搜索意图
	 */
	final void openSearchIntent(String sbuf) {
		// Starts BookSearchActivity for a result with request code 0 and passes the text as
		// searchName.
		Intent intent = new Intent();
		intent.setClass(TopTableActivity.this, BookSearchActivity.class);
		Bundle bundlesearch = new Bundle();
		bundlesearch.putString("searchName", sbuf);
		intent.putExtras(bundlesearch);
		startActivityForResult(intent, 0);
	}

	/**
	 * Preview: opens ChapterActivity with isnewbook false and the fixed save path cache/temp
	 * instead of a folder named after the book.
	 */
	final void openPrevIntent(TopItem sti) {
		Intent intent = new Intent();
		intent.setClass(TopTableActivity.this, ChapterActivity.class);
		Bundle bundleseconddialog = new Bundle();
		bundleseconddialog.putBoolean("issearchbook", true);
		bundleseconddialog.putBoolean("isnewbook", false);
		bundleseconddialog.putBoolean("ischangeurl", false);
		bundleseconddialog.putString("bookName", sti.getBookname());
		bundleseconddialog.putString("bookSavePath", "cache/temp");
		bundleseconddialog.putString("bookPath", sti.getChapterUrl());
		bundleseconddialog.putString("bookSite", sti.getBooksite());
		bundleseconddialog.putString("bookAuthor", sti.getAuthor());
		bundleseconddialog.putString("bookLastdate", sti.getUpdatetime());
		bundleseconddialog.putString("bookLastupdate", sti.getChapter());
		bundleseconddialog.putString("bookContent", sti.getContent());

		intent.putExtras(bundleseconddialog);
		startActivity(intent);

	}

	/**
	 * Uses the same extras as downBook, except that the save path is the name the user chose while
	 * bookName keeps the original title.
	 */
	final void openSaveAsIntent(TopItem sti, String stmpname) {
		// 打开另存为的意图
		Intent intent = new Intent();
		intent.setClass(TopTableActivity.this, ChapterActivity.class);
		Bundle bundleseconddialog = new Bundle();
		bundleseconddialog.putBoolean("issearchbook", true);
		bundleseconddialog.putBoolean("isnewbook", true);
		bundleseconddialog.putBoolean("ischangeurl", false);
		bundleseconddialog.putString("bookName", sti.getBookname());
		bundleseconddialog.putString("bookSavePath", stmpname);
		bundleseconddialog.putString("bookPath", sti.getChapterUrl());
		bundleseconddialog.putString("bookSite", sti.getBooksite());
		bundleseconddialog.putString("bookAuthor", sti.getAuthor());
		bundleseconddialog.putString("bookLastdate", sti.getUpdatetime());
		bundleseconddialog.putString("bookLastupdate", sti.getChapter());
		bundleseconddialog.putString("bookContent", sti.getContent());

		intent.putExtras(bundleseconddialog);
		startActivity(intent);

	}

	/**
	 * Opens ChapterActivity with the book name as its save folder. put becomes isnewbook and
	 * chgurl becomes ischangeurl.
	 */
	final void downBook(TopItem sti, boolean put, boolean chgurl) {
		Intent intent = new Intent();
		intent.setClass(TopTableActivity.this, ChapterActivity.class);
		Bundle bundleseconddialog = new Bundle();
		bundleseconddialog.putBoolean("issearchbook", true);
		bundleseconddialog.putBoolean("isnewbook", put);
		bundleseconddialog.putBoolean("ischangeurl", chgurl);
		bundleseconddialog.putString("bookName", sti.getBookname());
		bundleseconddialog.putString("bookSavePath", sti.getBookname());
		bundleseconddialog.putString("bookPath", sti.getChapterUrl());
		bundleseconddialog.putString("bookSite", sti.getBooksite());
		bundleseconddialog.putString("bookAuthor", sti.getAuthor());
		bundleseconddialog.putString("bookLastdate", sti.getUpdatetime());
		bundleseconddialog.putString("bookLastupdate", sti.getChapter());
		bundleseconddialog.putString("bookContent", sti.getContent());

		intent.putExtras(bundleseconddialog);
		startActivity(intent);
	}
}
