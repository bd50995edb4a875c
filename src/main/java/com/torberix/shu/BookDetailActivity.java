/*
 * Shows one book's details from a book API, looked up by the "bookid" extra, and lets the user
 * download, read locally or read online. onCreate wires the views and starts LoadBookInfoTask.
 * loadBookInfo fetches the book JSON into bookInfo, showBookInfo fills the views and download
 * links, and loadComments pages through comments ten at a time via fetchComments and
 * parseComments. startDownload lays out appPath/shu/books/<id>/, saves book.json and the cover,
 * then hands the link URL and the content.txt path to DownloadBookTask. onResume re-checks that
 * folder to decide whether the read button shows.
 */
package com.torberix.shu;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.ad.AdManager;
import com.torberix.toplist.MyGridView;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppConfig;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class BookDetailActivity extends BaseActivity implements DownloadSelectListener {
	DownloadBookTask loadBookTask = null;
	boolean enabled = true;
	LinearLayoutForListView commentList = null;
	WebImageView coverView = null;
	TextView titleView = null;
	TextView authorView;
	ProgressDialog progressDialog = null;
	String bookId = "";
	/**
	 * Holds the API's "result" object. It stays null when the fetch or parse fails, and then
	 * readBook, hasLocalContent and the view filling in showBookInfo do nothing.
	 */
	JsonObject bookInfo = null;

	/**
	 * Last comment page requested. fetchComments increments it before building the URL, so the
	 * first request asks for p=1.
	 */
	private int commentPage = 0;
	/**
	 * Set by parseComments: true only when a page came back with ten or more items.
	 */
	boolean hasMoreComments = true;
	View loadMoreView = null;
	String chaptersUrl = null;
	String readUrl = null;

	final void openOnlineReader(String url) {
		Intent intent = new Intent();
		intent.setClass(this, ShuOnline.class);
		intent.putExtra("loadurl", url);
		startActivity(intent);
	}

	/**
	 * True when content.txt exists with at least one byte, or when a content/ folder holds at
	 * least one entry. These are the two layouts readBook opens.
	 */
	final boolean hasLocalContent() {
		boolean ret = false;
		if (bookInfo != null) {
			String path = AppSettings.appPath + "/shu/books/" + bookId + "/content.txt";
			File f = new File(path);
			if (f.exists() && f.length() > 0) {
				ret = true;
			} else {
				path = AppSettings.appPath + "/shu/books/" + bookId + "/content/";
				f = new File(path);
				if (f.exists() && f.isDirectory()) {
					File[] files = f.listFiles();
					if (files.length > 0) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	final void loadComments() {
		// The load-more row is hidden while a page loads; showLoadMore brings it back only if more
		// pages remain.
		if (hasMoreComments) {
			loadMoreView.setVisibility(View.GONE);
			new LoadCommentsTask(this).execute();
		}
	}

	final void readBook() {
		if (bookInfo != null) {
			String bookRoot = AppSettings.appPath + "/shu/books/" + bookId;
			String contentPath = bookRoot + "/content.txt";
			if (new File(contentPath).exists()) {
				String bookName = bookInfo.optString("name");
				File f = new File(bookRoot + "/content.txt");
				// A content.txt that exists but is zero bytes goes to the toast asking for a fresh
				// download instead of opening the reader.
				if (f.exists() && f.length() != 0) {
					Intent intent = new Intent();
					intent.setClass(this, ShuReadActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("bookroot", bookRoot);
					bundle.putString("bookname", bookName);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(this, bookName + "文件错误，请重新下载",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// No single text file: open the folder of chapter files
				ContentDirReader.open(this, bookRoot + "/content/");
			}
		}
	}

	/**
	 * Does nothing once onDestroy has cleared progressDialog. A null message falls back to the
	 * default loading text.
	 */
	final void showProgress(String message) {
		if (progressDialog != null) {
			if (message == null) {
				progressDialog.setMessage("正在加载数据");
			} else {
				progressDialog.setMessage(message);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	final String fetchComments() {
		String ret = "";
		// The page number advances even if the request then fails, so the next load asks for the
		// following page.
		commentPage++;

		String url = "http://api.shupeng.com/cmnt?bookid=" + bookId + "&p=" + commentPage + "&psize=10";

		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("user-agent", "YOUR_API_KEY");
		httpRequest.setHeader("Accept",
				" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		// Compressed replies are accepted, so the body is unwrapped below according to
		// Content-Encoding.
		httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		httpRequest.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httpRequest.setHeader("Accept-Charset",
				"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

		StringBuilder resp = new StringBuilder();
		try {
			HttpResponse httpResponse = AppConfig.getHttpClient().execute(httpRequest);
			if (HttpStatus.SC_OK == httpResponse.getStatusLine()
					.getStatusCode()) {
				HttpEntity httpentity = httpResponse.getEntity();
				if (httpentity != null) {
					boolean isgzip = false;
					boolean isdeflate = false;

					Header h = httpentity.getContentEncoding();
					if (h != null) {
						HeaderElement[] codecs = h.getElements();
						// The first element naming gzip or deflate decides; e.g. "deflate, gzip"
						// is read as deflate.
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().toLowerCase()
									.indexOf("gzip") >= 0) {
								isgzip = true;
								break;
							} else if (codecs[i].getName().toLowerCase()
									.indexOf("deflate") >= 0) {
								isdeflate = true;
								break;
							}
						}
					}

					InputStream in = httpentity.getContent();
					BufferedInputStream bis = null;
					if (isgzip || isdeflate) {
						if (!isdeflate) {
							bis = new BufferedInputStream(new GZIPInputStream(
									in));
						} else {
							// Inflater(true) expects raw deflate data with no zlib header or
							// checksum.
							bis = new BufferedInputStream(
									new InflaterInputStream(in, new Inflater(
											true)));
						}
					} else {
						bis = new BufferedInputStream(in);
					}

					String line = null;
					BufferedReader dis = new BufferedReader(
							new InputStreamReader(bis, "UTF-8"));
					// readLine drops line breaks, so the lines are joined with no separator; the
					// JSON text does not need them.
					while ((line = dis.readLine()) != null) {
						resp.append(line);
					}
				}
			}
			// A non-200 reply or a missing entity leaves resp empty, so the caller gets an empty
			// string, as it does on an exception.
			ret = resp.toString();
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}

	/**
	 * Built at field initialisation, so it already exists when onCreate hands it to the dialog's
	 * cancel button.
	 */
	DialogInterface.OnClickListener cancelListener = new ProgressCancelListener(this);

	final void parseComments(String json) {
		try {
			// An empty or malformed string throws JSONException, which is caught: no rows are
			// added and hasMoreComments keeps its value.
			JsonArray items = new JsonObject(json).getJsonObject("result").getJsonArray("cmntlist");
			// A full page suggests there is another; e.g. 10 items keep paging open, while 7 end
			// it.
			if (items.length() >= 10) {
				hasMoreComments = true;
			} else {
				hasMoreComments = false;
			}
			for (int i = 0; i < items.length(); i++) {
				JsonObject comment = items.getJsonObject(i);
				commentList.addComment(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request and decoding as fetchComments but for the book record. On any failure bookInfo
	 * keeps its previous value.
	 */
	final void loadBookInfo() {
		String url = "http://api.shupeng.com/book?id=" + bookId;

		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("user-agent", "YOUR_API_KEY");
		httpRequest.setHeader("Accept",
				" text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		httpRequest.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
		httpRequest.setHeader("Accept-Charset",
				"gbk,utf-8,ISO-8859-1;q=0.7,*;q=0.7");

		try {
			HttpResponse httpResponse = AppConfig.getHttpClient().execute(httpRequest);
			if (HttpStatus.SC_OK == httpResponse.getStatusLine()
					.getStatusCode()) {
				HttpEntity httpentity = httpResponse.getEntity();
				if (httpentity != null) {
					boolean isgzip = false;
					boolean isdeflate = false;

					Header h = httpentity.getContentEncoding();
					if (h != null) {
						HeaderElement[] codecs = h.getElements();
						for (int i = 0; i < codecs.length; i++) {
							if (codecs[i].getName().toLowerCase()
									.indexOf("gzip") >= 0) {
								isgzip = true;
								break;
							} else if (codecs[i].getName().toLowerCase()
									.indexOf("deflate") >= 0) {
								isdeflate = true;
								break;
							}
						}
					}

					InputStream in = httpentity.getContent();
					BufferedInputStream bis = null;
					if (isgzip || isdeflate) {
						if (!isdeflate) {
							bis = new BufferedInputStream(new GZIPInputStream(
									in));
						} else {
							bis = new BufferedInputStream(
									new InflaterInputStream(in, new Inflater(
											true)));
						}
					} else {
						bis = new BufferedInputStream(in);
					}

					String line = null;
					BufferedReader dis = new BufferedReader(
							new InputStreamReader(bis, "UTF-8"));
					StringBuilder resp = new StringBuilder();
					while ((line = dis.readLine()) != null) {
						resp.append(line);
					}
					try {
						bookInfo = new JsonObject(resp.toString()).getJsonObject("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ad is tried first and its errors are swallowed, so they cannot stop the book details
	 * from showing.
	 */
	final void showBookInfo() {
		if (adContainer != null) {
			try {
				if (adManager == null) {
					adManager = new AdManager(this, adContainer);
				}
				adManager.showAd();
			} catch (Exception e) {
			}
		}
		if (bookInfo != null) {
			try {
				coverView.setImageUrl(bookInfo.optString("thumb"));
				titleView.setText(bookInfo.optString("name"));
				authorView.setText(bookInfo.optString("author"));
				publisherView.setText(bookInfo.optString("pub"));
				introView.setText(bookInfo.optString("intro"));
				chaptersUrl = bookInfo.optString("chapters_url");
				readUrl = bookInfo.optString("read_url");
				// Both optional action buttons start INVISIBLE in onCreate and are shown only for
				// non-empty URLs.
				if (readUrl != null && readUrl.length() > 0) {
					onlineReadButton.setVisibility(View.VISIBLE);
				}
				if (chaptersUrl != null && chaptersUrl.length() > 0) {
					chaptersButton.setVisibility(View.VISIBLE);
				}
				// Links from the txt, rar and zip groups are appended to one list in that order,
				// each with format, url, size and password. The grid then shows them, with this
				// activity as the listener that receives the chosen link.
				JsonObject linkGroups = bookInfo.optJsonObject("links");
				if (linkGroups != null) {
					JsonArray txtLinks = linkGroups.optJsonArray("txt");
					if (txtLinks != null) {
						for (int i = 0; i < txtLinks.length(); i++) {
							JsonObject item = txtLinks.getJsonObject(i);
							DownloadLink link = new DownloadLink();
							link.format = item.optString("format");
							link.url = item.optString("url");
							link.size = item.optString("size");
							link.password = item.optString("pwd");
							links.add(link);
						}
					}
					JsonArray rarLinks = linkGroups.optJsonArray("rar");
					if (rarLinks != null) {
						for (int i = 0; i < rarLinks.length(); i++) {
							JsonObject item = rarLinks.getJsonObject(i);
							DownloadLink link = new DownloadLink();
							link.format = item.optString("format");
							link.url = item.optString("url");
							link.size = item.optString("size");
							link.password = item.optString("pwd");
							links.add(link);
						}
					}
					JsonArray zipLinks = linkGroups.optJsonArray("zip");
					if (zipLinks != null) {
						for (int i = 0; i < zipLinks.length(); i++) {
							JsonObject item = zipLinks.getJsonObject(i);
							DownloadLink link = new DownloadLink();
							link.format = item.optString("format");
							link.url = item.optString("url");
							link.size = item.optString("size");
							link.password = item.optString("pwd");
							links.add(link);
						}
					}
					DownloadLinkAdapter adapter = new DownloadLinkAdapter(this, links);
					adapter.setDownloadSelectListener(this);
					gridView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Comments are requested even when filling the book views threw, because the catch
			// above only logs.
			loadComments();
		}
	}

	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	final void showLoadMore() {
		if (hasMoreComments) {
			loadMoreView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void startDownload(DownloadLink link) {
		if (link != null) {
			// Each directory is made one level at a time because mkdir does not create missing
			// parents. The order shu/, shu/books/, shu/books/<id>/ therefore matters.
			String path = AppSettings.appPath + "/shu/";
			File f = new File(path);
			if (!f.exists()) {
				f.mkdir();
			}

			path = AppSettings.appPath + "/shu/books/";
			f = new File(path);
			if (!f.exists()) {
				f.mkdir();
			}

			String bookUrl = link.url;

			path = path + bookId + "/";
			f = new File(path);
			if (!f.exists()) {
				f.mkdir();
			}

			String contentFile = path + "content.txt";

			// book.json and cover.jpeg are written into the new folder before the download starts,
			// from data already in memory and in the image cache.
			saveBookInfo();
			saveCover();

			loadBookTask = new DownloadBookTask(this);
			// The task gets its inputs as an array: the link's URL first, then the content.txt
			// path to write.
			loadBookTask.execute(new String[] { bookUrl, contentFile });
		}
	}

	/**
	 * Copies bookInfo's JSON text to book.json in 1024-char chunks. Its only caller,
	 * startDownload, has already created the book folder.
	 */
	private void saveBookInfo() {
		try {
			String json = bookInfo.toString();
			String path = AppSettings.appPath + "/shu/books/" + bookId + "/book.json";
			BufferedReader reader = new BufferedReader(new StringReader(json));
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			char[] buff = new char[1024];
			int len = 0;
			while ((len = reader.read(buff)) != -1) {
				writer.write(buff, 0, len);
			}
			writer.flush();
			writer.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the cached thumbnail, found under appPath/cache/ by the thumb value, to cover.jpeg.
	 * Nothing is copied if the cache file is missing or either path resolves outside its base
	 * folder.
	 */
	private void saveCover() {
		try {
			String coverFile = AppSettings.appPath + "/cache/"
					+ bookInfo.optString("thumb");
			String savePath = AppSettings.appPath + "/shu/books/" + bookId
					+ "/cover.jpeg";
			File f = new File(coverFile);
			if (f.exists()
					&& isInside(new File(AppSettings.appPath + "/cache/"), f)
					&& isInside(new File(AppSettings.appPath + "/shu/books/"),
							new File(savePath))) {
				FileInputStream fin = new FileInputStream(f);
				BufferedInputStream bin = new BufferedInputStream(fin);

				f = new File(savePath);
				FileOutputStream fout = new FileOutputStream(f);
				BufferedOutputStream bout = new BufferedOutputStream(fout);

				byte buffer[] = new byte[2048];
				int len = 0;
				while ((len = bin.read(buffer)) != -1) {
					bout.write(buffer, 0, len);
				}
				bout.flush();
				bout.close();
				fout.close();
				bin.close();
				fin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first. A trailing separator is added
	 * to the base, so /x/cache2/a does not count as inside /x/cache.
	 */
	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return f.getCanonicalPath().startsWith(basePath);
	}

	ArrayList links;
	Button readButton;
	Button onlineReadButton;
	Button chaptersButton;
	ViewGroup adContainer;
	TextView publisherView;
	TextView introView;

	AdManager adManager;
	MyGridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before anything else, because showBookInfo appends to it.
		links = new ArrayList();

		setContentView(R.layout.shu_bookdetail);

		adContainer = (ViewGroup) findViewById(R.id.ad_ll);
		commentList = (LinearLayoutForListView) findViewById(R.id.comment_list);

		coverView = (WebImageView) findViewById(R.id.cover);

		titleView = (TextView) findViewById(R.id.book_title);
		authorView = (TextView) findViewById(R.id.book_author);

		gridView = (MyGridView) findViewById(R.id.toplist_gridview);
		publisherView = (TextView) findViewById(R.id.book_publish_info);
		introView = (TextView) findViewById(R.id.book_intro);

		loadMoreView = findViewById(R.id.load_more_row);
		loadMoreView.setOnClickListener(new LoadMoreClickListener(this));

		Button s = (Button) findViewById(R.id.start_download);
		s.setOnClickListener(new ChapterButtonListener(this));

		readButton = (Button) findViewById(R.id.readbtn);
		readButton.setOnClickListener(new ReadClickListener(this));

		onlineReadButton = (Button) findViewById(R.id.online_read);
		onlineReadButton.setVisibility(View.INVISIBLE);
		onlineReadButton.setOnClickListener(new OnlineReadClickListener(this));

		chaptersButton = (Button) findViewById(R.id.selectchapters);
		chaptersButton.setVisibility(View.INVISIBLE);
		chaptersButton.setOnClickListener(new ChaptersClickListener(this));

		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		// bookId comes from the launching intent's "bookid" extra and goes into every API URL and
		// local path.
		bookId = bundle.getString("bookid");

		progressDialog = new ProgressDialog(this);
		// The back key cannot dismiss the dialog; cancelling goes through the button wired to
		// cancelListener.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载数据");
		progressDialog.setButton("取消", cancelListener);

		new LoadBookInfoTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed while the window still exists. The ad manager's references to
		// the container, view, context and listener are cleared so they no longer point at this
		// activity.
		super.onDestroy();
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			AppConfig.onActivityDestroy();
			if (adContainer != null) {
				try {
					adContainer.removeAllViews();
					adContainer = null;
				} catch (Exception e) {
				}
			}
			if (adManager != null) {
				try {
					adManager.container.removeAllViews();
				} catch (Exception e) {
				}
				adManager.container = null;
				adManager.adView = null;
				adManager.context = null;
				adManager.adListener = null;
				adManager = null;
			}
		} catch (Exception de) {
			de.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume, so returning after content.txt or the content folder has
		// been written shows the read button.
		if (hasLocalContent()) {
			readButton.setVisibility(View.VISIBLE);
		} else {
			readButton.setVisibility(View.INVISIBLE);
		}
		AppConfig.onPageResume(this);
		AppConfig.trackPage(this);
	}
}
