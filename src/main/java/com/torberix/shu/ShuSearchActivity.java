/*
 * Runs a search screen with a keyword box and two grids, one of hot tags and one of hot books,
 * whose adapters wrap the activity's own item lists. onResume starts a HotBookLoadTask whenever
 * either list is empty. The static load methods fetch JSON over HTTP on the calling thread and
 * hand it to the parse methods, which post each entry to the handler as message 1 for a tag or 0
 * for a book. The static dialog and refresh helpers take the activity as an argument so the task
 * and handler classes can drive the screen. Submitting a keyword or tapping a tag opens
 * ShuBookListActivity, and tapping a book opens BookDetailActivity.
 */
package com.torberix.shu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.toplist.MyGridView;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ShuSearchActivity extends BaseActivity implements SearchItemClickListener {
	ArrayList tagItems;
	ArrayList bookItems;
	MyGridView tagGrid;
	MyGridView bookGrid;
	BookGridAdapter tagAdapter;
	BookGridAdapter bookAdapter;

	ProgressDialog progressDialog = null;
	EditText searchInput = null;
	private Button searchButton = null;
	DialogInterface.OnClickListener cancelListener = new SearchCancelListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.searchlayout);
		searchInput = (EditText) this.findViewById(R.id.searchinput);
		searchButton = (Button) this.findViewById(R.id.searchbtn);
		searchButton.setOnClickListener(new SearchButtonListener(this));

		tagGrid = (MyGridView) this.findViewById(R.id.taggridview);
		bookGrid = (MyGridView) this.findViewById(R.id.bookgridview);
		tagItems = new ArrayList();
		// The adapters hold these same list objects, so the grids change by clearing or filling
		// tagItems and bookItems and then calling notifyDataSetChanged.
		tagAdapter = new BookGridAdapter(this, tagItems);
		// The second argument is the type code handed back to onItemClick: 0 for the tag grid, 1
		// for the book grid.
		tagAdapter.setItemClickListener(this, 0);
		tagGrid.setAdapter(tagAdapter);
		bookItems = new ArrayList();
		bookAdapter = new BookGridAdapter(this, bookItems);
		bookAdapter.setItemClickListener(this, 1);
		bookGrid.setAdapter(bookAdapter);

		progressDialog = new ProgressDialog(this);
		// The dialog is not cancelable, so the back key leaves it up; on the user side only its
		// cancel button, wired to cancelListener, closes it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载数据");
		progressDialog.setButton("取消", cancelListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is kept only when both grids already have items; if either is empty, both are
		// cleared before reloading, so items from a half-finished earlier load are not duplicated.
		if (this.tagItems.size() > 0 && this.bookItems.size() > 0) {

		} else {
			this.tagItems.clear();
			this.tagAdapter.notifyDataSetChanged();
			this.tagGrid.postInvalidate();
			this.bookItems.clear();
			this.bookAdapter.notifyDataSetChanged();
			this.bookGrid.postInvalidate();
			HotBookLoadTask loadTask = new HotBookLoadTask(this);
			loadTask.execute();
		}

		AppConfig.trackPage(this);
		AppConfig.onPageResume(this);
	}

	/**
	 * Encodes a value for a query string, e.g. "a b&c" becomes "a+b%26c". Java always supports
	 * UTF-8, so the fallback to the raw value is not expected to run.
	 */
	private static String encodeQuery(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	static void startSearch(ShuSearchActivity activity) {
		String keyword = activity.searchInput.getText().toString().trim();
		// A blank or whitespace-only keyword does nothing. The keyword is trimmed above and
		// URL-encoded before it is appended to the query.
		if (keyword.length() != 0) {
			String searchUrl = "http://api.shupeng.com/search?q=" + encodeQuery(keyword);
			final Intent intent = new Intent();
			intent.setClass(activity, ShuBookListActivity.class);
			final Bundle b = new Bundle();
			b.putString("url", searchUrl);
			// The title carries the keyword as typed, not its encoded form, and "issearch" is
			// passed as true alongside it.
			b.putString("name", "搜索——" + keyword);
			b.putBoolean("issearch", true);
			intent.putExtras(b);
			activity.startActivity(intent);
		}
	}

	/**
	 * Makes a blocking HTTP request on the calling thread, so it has to run off the main thread. A
	 * failure, a non-200 status or an empty entity leaves the tag list untouched; exceptions are
	 * only printed.
	 */
	static void loadTagList(ShuSearchActivity activity) {
		// compressed starts true and is cleared only when the labelled block runs to its end. A
		// "gzip" element breaks out with compressed still true, and a "deflate" element also sets
		// deflate. With no Content-Encoding header or no match, control falls through to
		// compressed = false and the body is read as plain.
		boolean compressed = true;
		boolean deflate = false;
		HttpGet get = new HttpGet("http://api.shupeng.com/tag?p=1&psize=10");
		get.setHeader("user-agent", "API_KEY_PLACEHOLDER");
		get.setHeader("Accept", " text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		get.setHeader("Accept-Encoding", "gzip, deflate");
		get.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		get.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		new StringBuilder();
		try {
			HttpResponse response = AppConfig.getHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					Header encoding = entity.getContentEncoding();
					// find out whether the body is gzip or deflate compressed
					detect: {
						if (encoding != null) {
							HeaderElement[] elements = encoding.getElements();
							for (int index = 0; index < elements.length; index++) {
								if (elements[index].getName().toLowerCase().indexOf("gzip") >= 0) {
									break detect;
								}
								if (elements[index].getName().toLowerCase().indexOf("deflate") >= 0) {
									deflate = true;
									break detect;
								}
							}
						}
						compressed = false;
					}
					InputStream content = entity.getContent();
					BufferedInputStream stream;
					if (compressed) {
						if (deflate) {
							// Inflater(true) reads raw deflate data with no zlib header or
							// checksum.
							stream = new BufferedInputStream(new InflaterInputStream(content, new Inflater(true)));
						} else {
							stream = new BufferedInputStream(new GZIPInputStream(content));
						}
					} else {
						stream = new BufferedInputStream(content);
					}
					// The body is always decoded as UTF-8, whatever charset the response names;
					// readLine drops line breaks, which does no harm to JSON.
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					activity.parseTagList(builder.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same request and decoding steps as loadTagList against the hot book endpoint,
	 * with a page size of 8, and ends in parseHotBooks.
	 */
	static void loadHotBooks(ShuSearchActivity activity) {
		boolean compressed = true;
		boolean deflate = false;
		HttpGet get = new HttpGet("http://api.shupeng.com/hotbook?p=1&psize=8");
		get.setHeader("user-agent", "API_KEY_PLACEHOLDER");
		get.setHeader("Accept", " text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		get.setHeader("Accept-Encoding", "gzip, deflate");
		get.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		get.setHeader("Accept-Charset", "gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");
		new StringBuilder();
		try {
			HttpResponse response = AppConfig.getHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					Header encoding = entity.getContentEncoding();
					// find out whether the body is gzip or deflate compressed
					detect: {
						if (encoding != null) {
							HeaderElement[] elements = encoding.getElements();
							for (int index = 0; index < elements.length; index++) {
								if (elements[index].getName().toLowerCase().indexOf("gzip") >= 0) {
									break detect;
								}
								if (elements[index].getName().toLowerCase().indexOf("deflate") >= 0) {
									deflate = true;
									break detect;
								}
							}
						}
						compressed = false;
					}
					InputStream content = entity.getContent();
					BufferedInputStream stream;
					if (compressed) {
						if (deflate) {
							stream = new BufferedInputStream(new InflaterInputStream(content, new Inflater(true)));
						} else {
							stream = new BufferedInputStream(new GZIPInputStream(content));
						}
					} else {
						stream = new BufferedInputStream(content);
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					activity.parseHotBooks(builder.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void showProgressDialog(ShuSearchActivity activity) {
		// The isShowing checks keep repeated calls from showing or dismissing the same dialog
		// twice.
		if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
			activity.progressDialog.show();
		}
	}

	static void refreshGrids(ShuSearchActivity activity) {
		// Refreshes both grids at once, whichever list changed.
		activity.tagAdapter.notifyDataSetChanged();
		activity.tagGrid.postInvalidate();
		activity.bookAdapter.notifyDataSetChanged();
		activity.bookGrid.postInvalidate();
	}

	static void dismissProgressDialog(ShuSearchActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
	
	/**
	 * Expects {"result":{"taglist":[...]}} and posts one message per tag, with what 1 and the
	 * JsonObject as obj, instead of touching tagItems here. A JSONException stops the loop, and
	 * messages already sent stay sent.
	 */
	final void parseTagList(final String json) {
		try {
			JsonObject json1 = new JsonObject(json);
			JsonArray jsonarray = json1.optJsonObject("result").optJsonArray("taglist");
			for (int i = 0; i < jsonarray.list.size(); i++) {
				final JsonObject jsonobject = jsonarray.optJsonObject(i);
				final Message msg = this.handler.obtainMessage(1, jsonobject);
				this.handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the tag reply, "result" is itself the array here, and each book goes out with what 0.
	 */
	final void parseHotBooks(final String json) {
		try {
			JsonObject json1 = new JsonObject(json);
			JsonArray jsonarray = json1.optJsonArray("result");
			for (int i = 0; i < jsonarray.list.size(); i++) {
				final JsonObject jsonobject = jsonarray.optJsonObject(i);
				final Message msg = this.handler.obtainMessage(0, jsonobject);
				this.handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The handler is created with the activity instance, so it exists before onCreate and before
	 * any load task can post to it.
	 */
	final Handler handler = new SearchMessageHandler(this);

	/**
	 * Type 0 searches by the tag's name, which is URL-encoded in the address but raw in the title.
	 * Type 1 opens the book detail screen with "bookid", defaulting to "0", under request code 9.
	 * Other types do nothing.
	 */
	@Override
	public final void onItemClick(final JsonObject book, int type) {
		String bookId =null;
		if(type==0)
		{
			String searchUrl = "http://api.shupeng.com/tag?tagname=" + encodeQuery(book.optString("name", ""));
			String searchName = "热门标签——" +book.optString("name", "");
			final Intent intent = new Intent();
			intent.setClass(this, ShuBookListActivity.class);
			final Bundle b = new Bundle();
			b.putString("url", searchUrl);
			b.putString("name", searchName);
		
			intent.putExtras(b);
			this.startActivity(intent);
		}
		else if(type==1)
		{
			bookId =book.optString("bookid", "0");
			final Intent intent = new Intent();
			intent.setClass(this, BookDetailActivity.class);
			final Bundle b = new Bundle();
			b.putString("bookid", bookId);
			intent.putExtras(b);
			this.startActivityForResult(intent, 9);
		}
	}
}
