/*
 * Dialog for finding a book on a chosen site and starting its download or online reading. onCreate
 * binds the keyword, title and author fields, the site spinner filled from Sitemanager and the
 * buttons; search runs a SearchThread behind a progress dialog, and showBook fills the fields from
 * a found item and enables confirm. saveItem then routes through chained alert dialogs: an
 * existing folder for the title leads to add, read-or-download and save-as choices, a new title to
 * a book info summary. Each path ends by starting ChapterActivity with the book's fields in a
 * bundle; the save path and two flags vary. A separate WebDialog shows the site's page.
 */
package com.torberix.download.a;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterActivity;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

public class SearchActivity extends FullScreenDialog {
	EditText keywordEdit;
	Button searchButton;
	EditText nameEdit;
	EditText authorEdit;
	Button confirmButton;
	CheckBox jsCheckBox;
	private Spinner siteSpinner;
	/**
	 * Site configs from Sitemanager, filled in onCreate; each element is cast to SiteInfo when
	 * looked up by address.
	 */
	ArrayList siteList;
	private ArrayAdapter siteAdapter;
	private Button webButton;
	boolean flag;
	/**
	 * Book last handed to showBook, or null when none is selected.
	 */
	ListItem selectedItem = null;
	String siteAddress = null;
	/**
	 * Address the web dialog opens; setSite clears it to null, and WebDialog.loadUrl does nothing
	 * with a null address.
	 */
	String url = null;
	WebDialog webDialog;
	private Button cancelButton;
	ProgressDialog progressDialog;
	PageInterface site;

	/**
	 * Receives the messages queued by postMessage; it is built with this screen so it can reach
	 * back into it.
	 */
	private MessageHandler handler = new MessageHandler(this);

	public SearchActivity(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Returns the spinner position of the first site, in list order, whose address equals the
	 * given one; with no list or no match it falls back to 0, the first site.
	 */
	private int findSiteIndex(String address) {
		if (siteList == null)
			return 0;
		for (int i = 0; i < siteList.size(); i++) {
			SiteInfo info = (SiteInfo) siteList.get(i);
			if (info.getAddress().equals(address))
				return i;
		}
		return 0;
	}

	/**
	 * Wraps what and obj in a new Message and sends it to handler, which processes it there rather
	 * than on the caller's stack.
	 */
	void postMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * A found item fills title and author and enables confirm; an item with an empty or null title
	 * still enables confirm but shows a notice. Null clears both fields and disables confirm.
	 */
	void showBook(ListItem item) {
		selectedItem = item;
		if (item != null) {
			nameEdit.setText(item.title);
			authorEdit.setText(item.author);
			confirmButton.setEnabled(true);
			if (item.title == null || item.title.length() == 0)
				showMessage(AareadApp.getResourceString( R.string.str_title_null));
		} else {
			nameEdit.setText("");
			authorEdit.setText("");
			confirmButton.setEnabled(false);
		}
	}

	/**
	 * Shown when a folder named after the book already exists. The message wraps the name in 《》
	 * brackets, e.g. Foo gives 《Foo》, followed by title, author and summary. Add leads to the
	 * read-or-download prompt; show and open hand the item to their listeners.
	 */
	private void showAddDialog(final ListItem item, final String siteName) {
		String msg = "\u300a" + siteName + "\u300b"+AareadApp.getResourceString( R.string.str_add_notify_a)+item.title+
				AareadApp.getResourceString( R.string.str_add_notify_b)+item.author+
				AareadApp.getResourceString(R.string.str_add_notify_c)+item.summary;
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceString( R.string.str_added_notification))
				.setMessage(msg).setPositiveButton(AareadApp.getResourceString(R.string.str_add),
						new AddBookDialogListener(this, item, siteName)).setNeutralButton(AareadApp.getResourceString(R.string.str_show),
						new ShowBookListener(this, item)).setNegativeButton(AareadApp.getResourceString(R.string.str_open),
						new OpenBookAtListener(this, item, siteName)).show();
	}

	/**
	 * Lists title, author, note, subtitle and summary, each after its label and separated by blank
	 * lines; the catalogue button passes both flags on unchanged to OpenChaptersListener.
	 */
	void showBookInfo(final ListItem item, final boolean isNewBook,
			final boolean isChangeUrl) {
		String msg = AareadApp.getResourceString( R.string.str_bookname)
				+ item.title
				+ "\n\n"+AareadApp.getResourceString(R.string.str_bookauthor) + item.author
				+ "\n\n"+AareadApp.getResourceString(R.string.str_bookupdated) + item.note
				+ "\n\n"+AareadApp.getResourceString(R.string.str_booklastacr) + item.subtitle
				+ "\n\n"+AareadApp.getResourceString(R.string.str_bookincontent) + item.summary;
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceString( R.string.str_added_notification))
				.setMessage(msg)
				.setPositiveButton(AareadApp.getResourceString(R.string.str_catalogue),
						new OpenChaptersListener(this, item, isNewBook,
								isChangeUrl))
				.setNeutralButton(AareadApp.getResourceString(R.string.str_show),
						new ShowBookInfoListener(this, item))
				.setNegativeButton(AareadApp.getResourceString(R.string.str_cancel), new CancelDismissListener(this))				
				.show();
	}

	/**
	 * Copies the trimmed field texts into the item, overwriting its title and author. A blank
	 * title stops with a notice. If BookFileUtil reports a directory under that title, the add
	 * dialog opens with the title as its quoted name; otherwise the book info opens with isNewBook
	 * true.
	 */
	void saveItem(ListItem item) {
		if (item == null)
			return;
		item.title = nameEdit.getText().toString().trim();
		item.author = authorEdit.getText().toString().trim();

		if (item.title == null || item.title.length() == 0) {
			showMessage(AareadApp.getResourceString(R.string.str_title_null));
			return;
		}
		String bookName = item.title;
		if (BookFileUtil.directoryExists(bookName)) {
			showAddDialog(item, bookName);
		} else {
			showBookInfo(item, true, false);
		}
	}

	/**
	 * Prefills the field with path plus _1, e.g. Foo becomes Foo_1, so the default differs from
	 * the existing name; OK opens the book at the edited path, and cancel has no listener so it
	 * only closes.
	 */
	final void promptSavePath(final ListItem item, String path) {
		final EditText input = new EditText(getContext());
		input.setText(path + "_1");
		new AlertDialog.Builder(getContext())
				.setTitle(AareadApp.getResourceString(R.string.str_save_as))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(input)
				.setPositiveButton(AareadApp.getResourceString(R.string.str_ok),
						new SavePathDialogListener(this, input, item))
				.setNegativeButton(AareadApp.getResourceString(R.string.str_cancel), null).show();
	}

	/**
	 * Starts ChapterActivity with the item's fields in a bundle, saving under the book title, then
	 * cancels this dialog. The two flags go through unchanged as isnewbook and ischangeurl.
	 */
	final void openChapters(ListItem item, boolean isNewBook,
			boolean changeUrl) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", true);
		bundle.putBoolean("isnewbook", isNewBook);
		bundle.putBoolean("ischangeurl", changeUrl);
		bundle.putString("bookName", item.title);
		bundle.putString("bookSavePath", item.title);
		bundle.putString("bookPath", item.url);
		bundle.putString("bookSite", item.siteId);
		bundle.putString("bookAuthor", item.author);
		bundle.putString("bookLastdate", item.note);
		bundle.putString("bookLastupdate", item.subtitle);
		bundle.putString("bookContent", item.summary);
		intent.putExtras(bundle);

		getContext().startActivity(intent);
		cancel();
	}

	private void showMessage(String msg) {
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceString(R.string.str_notice)).setMessage(msg)
				.setPositiveButton(AareadApp.getResourceString(R.string.str_ok), new AlertOkListener(this)).show();

	}

	/**
	 * Same bundle as openChapters, but saved under cache/temp with both flags false, and this
	 * dialog stays open.
	 */
	final void openTempBook(ListItem item) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", true);
		bundle.putBoolean("isnewbook", false);
		bundle.putBoolean("ischangeurl", false);
		bundle.putString("bookName", item.title);
		bundle.putString("bookSavePath",
				"cache/temp");
		bundle.putString("bookPath", item.url);
		bundle.putString("bookSite", item.siteId);
		bundle.putString("bookAuthor", item.author);
		bundle.putString("bookLastdate", item.note);
		bundle.putString("bookLastupdate", item.subtitle);
		bundle.putString("bookContent", item.summary);
		intent.putExtras(bundle);

		getContext().startActivity(intent);
	}

	/**
	 * Quotes the name in 《》 brackets; read online opens chapters with changeUrl true, download
	 * with it false, both as not new, and the neutral button only closes.
	 */
	final void confirmDownload(final ListItem item, final String siteName) {
		String msg = "\u300a" + siteName + "\u300b"+AareadApp.getResourceString(R.string.str_read_or_download);
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceString( R.string.str_added_notification))
				.setMessage(msg).setPositiveButton(AareadApp.getResourceString(R.string.str_read_online),
						new DownloadOkListener(this, item)).setNeutralButton(AareadApp.getResourceString(R.string.str_cancel),
						new DismissListener(this)).setNegativeButton(AareadApp.getResourceString(R.string.str_download),
						new DownloadCancelListener(this, item)).show();
	}

	/**
	 * Like openChapters but with isnewbook true and the caller's save path, such as Foo_1 from
	 * promptSavePath.
	 */
	final void openBookAt(ListItem item, String path) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", true);
		bundle.putBoolean("isnewbook", true);
		bundle.putBoolean("ischangeurl", false);
		bundle.putString("bookName", item.title);
		bundle.putString("bookSavePath", path);
		bundle.putString("bookPath", item.url);
		bundle.putString("bookSite", item.siteId);
		bundle.putString("bookAuthor", item.author);
		bundle.putString("bookLastdate", item.note);
		bundle.putString("bookLastupdate", item.subtitle);
		bundle.putString("bookContent", item.summary);
		intent.putExtras(bundle);

		getContext().startActivity(intent);
		cancel();
	}

	/**
	 * Rejects null, empty or whitespace-only keywords with a short toast; otherwise shows the
	 * progress dialog, disables confirm and starts a SearchThread with the keyword as typed, not
	 * trimmed.
	 */
	final void search() {
		String keyword = keywordEdit.getText().toString();
		if (keyword == null || keyword.trim().length() == 0) {
			Toast.makeText(getContext(), AareadApp.getResourceString(R.string.str_keyword_empty), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		progressDialog.setMessage("loading...");
		progressDialog.show();
		confirmButton.setEnabled(false);
		SearchThread thread = new SearchThread(this, keyword);
		thread.start();
	}

	/**
	 * Width fills the parent while height wraps the content.
	 */
	@Override
	public void setFullScreen() {
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void reset() {

	}

	/**
	 * Records the address and clears url and flag, so the next web dialog load has no address
	 * until url is set, then selects the matching spinner entry or the first one.
	 */
	public void setSite(String siteName, String address) {
		this.siteAddress = address;
		this.url = null;
		this.flag = false;
		int index = findSiteIndex(siteAddress);
		siteSpinner.setSelection(index);
		// The posted form of invalidate also works when called off the UI thread.
		siteSpinner.postInvalidate();
	}

	/**
	 * Releases the old dialog's web view before replacing it, then builds a WebDialog in
	 * full-screen or normal theme per AppSettings.fullShown, closable by touching outside, with
	 * key and cancel listeners pointing back here.
	 */
	private void createWebDialog() {
		if (webDialog != null) {
			webDialog.releaseWebView();
		}
		webDialog = new WebDialog(activity, AppSettings.fullShown ? R.style.fullScreenTheme : R.style.theme);
		webDialog.setCanceledOnTouchOutside(true);
		webDialog.setOnKeyListener(new WebDialogKeyListener(this));
		webDialog.setOnCancelListener(new WebDialogOnCancelListener(this));
	}

	public void toggleWebDialog() {
		this.createWebDialog();
		if (webDialog.isShowing()) {
			webDialog.cancel();
		} else {
			webDialog.show();
			// Passes the JavaScript checkbox state, flag as the https choice, and the current
			// site's headers.
			this.webDialog.loadUrl(this.url, jsCheckBox.isChecked(),
					this.flag, site.getHeaders());
		}
	}

	/**
	 * The fields bound here must exist before showBook, search or setSite run, since those use
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local);
		progressDialog = new ProgressDialog(getContext());
		setFullScreen();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		keywordEdit = (EditText) findViewById(R.id.keyEdit);
		nameEdit = (EditText) findViewById(R.id.nameEdit);		
		authorEdit = (EditText) findViewById(R.id.authorEdit);
		jsCheckBox = (CheckBox) findViewById(R.id.jsCheckBox);
		searchButton = (Button) findViewById(R.id.searchBtn);
		searchButton.setEnabled(false);
		searchButton.setOnClickListener(new SearchClickListener(this));
		webButton = (Button) findViewById(R.id.webBtn);
		webButton.setOnClickListener(new WebButtonListener(this));
		
		confirmButton = (Button) this.findViewById(R.id.saveBtn);
		// Confirm stays disabled until showBook receives a book.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton = (Button) findViewById(R.id.canBtn);
		cancelButton.setOnClickListener(new FinishSearchListener(this));

		siteList = Sitemanager.getConfigs();
		siteSpinner = (Spinner) findViewById(R.id.siteSpinner);
		// The spinner shows each config through its toString, as ArrayAdapter does with this
		// simple item layout.
		siteAdapter = new ArrayAdapter(this.getContext(), android.R.layout.simple_spinner_item, siteList);
		siteSpinner.setAdapter(siteAdapter);
		siteSpinner.setOnItemSelectedListener(new SiteSelectedListener(this));
	}

}
