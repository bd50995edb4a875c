/*
 * Shows a paged, expandable list of either ranking lists or book categories, chosen by the "istop"
 * extra, with a footer view as the load-more control. onResume loads the first page when the list
 * is empty. loadNextPage hides the footer and starts a TopLoadTask, and loadPage fetches a page of
 * 20, parses it into TopListGroup objects and posts each one to the handler as message 0.
 * refreshList puts the footer back while more pages remain. Tapping a child entry opens
 * ShuBookListActivity with an address built from that entry and its group.
 */
package com.torberix.shu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ShuTopActivity extends BaseActivity  implements
TopItemClickListener {
	ArrayList items;
	ExpandableListView listView = null;
	TopListAdapter adapter = null;
	View footerView = null;

	/**
	 * Starts true so the first load can run; each parsed page then sets it from that page's size.
	 */
	boolean hasMore = true;
	/**
	 * Incremented before each request, so the first request asks for page 1.
	 */
	int pageNumber = 0;
	ProgressDialog progressDialog = null;
	
	boolean isTopMode = true;
	
	DialogInterface.OnClickListener cancelListener = new TopCancelListener(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without "istop" the screen runs in ranking mode; false switches loading, parsing and
		// clicks to the category endpoints.
		isTopMode = this.getIntent().getExtras().getBoolean("istop",true);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.footerView = inflater.inflate(R.layout.search_btn, null);

		setContentView(R.layout.top_list);
		this.items = new ArrayList();
		this.listView = (ExpandableListView) this.findViewById(android.R.id.list);
		// The footer is added before setAdapter, which older Android list views require for
		// footers.
		this.listView.addFooterView(this.footerView);
		this.adapter = new TopListAdapter(this, this.items);
		this.adapter.setItemClickListener(this);

		this.footerView.setOnClickListener(new FooterClickListener(this));
		this.listView.setAdapter(this.adapter);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在加载数据");
		progressDialog.setButton("取消", cancelListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.items == null || this.items.size() <= 0) {
			this.loadNextPage();
		}

	}

	final void loadNextPage() {
		if (hasMore) {
			// The footer is removed while a page loads so it is not shown during the load;
			// refreshList adds it back afterwards when more pages remain.
			if (this.listView.getFooterViewsCount() > 0) {
				this.listView.removeFooterView(this.footerView);
			}
			TopLoadTask topLoadTask = new TopLoadTask(this);
			topLoadTask.execute();
		}
		// Tracking runs on every call, even when hasMore is false and nothing is loaded.
		AppConfig.trackPage(this); 
		AppConfig.onPageResume(this);
	}
	
	final void parseTopList(final String json) {
		try {
			final JsonObject json1 = new JsonObject(json);
			final JsonArray jsonArray = json1.optJsonArray("result");
			// A full page of 20, matching psize=20 in the request, means more may follow: 20
			// groups keep paging on, while 13 end it. A last page of exactly 20 costs one more
			// request.
			if (jsonArray.list.size() >= 20) {
				this.hasMore = true;
			} else {
				this.hasMore = false;
			}
			for (int i = 0; i < jsonArray.list.size(); i++) {
				final JsonObject json2 = jsonArray.optJsonObject(i);
				final TopListGroup g = new TopListGroup();
				g.id = json2.getString("id");
				g.name = json2.getString("name");
				g.children = new ArrayList();
				// Ranking groups take "id" and "name" and list their entries under "toplist"; if
				// that array is missing, the group has no children.
				final JsonArray items = json2.optJsonArray("toplist");
				if (items != null) {
					for (int j = 0; j < items.list.size(); j++) {
						final JsonObject item = items.optJsonObject(j);
						g.children.add(item);
					}
				}
				// Each group is handed to the handler as what 0, one message per group.
				final Message msg = this.handler.obtainMessage(0, g);
				this.handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final Handler handler = new TopMessageHandler(this);

	private void openBookList(String url,String name) {
		final Intent intent = new Intent();
		intent.setClass(this, ShuBookListActivity.class);
		final Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("name", name);
	
		intent.putExtras(b);
		// Starts the list screen under request code 9, with the address and title as extras.
		this.startActivityForResult(intent, 9);

	}
	
	final void parseCategoryList(final String json) {
		try {
			final JsonObject json1 = new JsonObject(json);
			final JsonArray jsonArray = json1.optJsonArray("result");
			if (jsonArray.list.size() >= 20) {
				this.hasMore = true;
			} else {
				this.hasMore = false;
			}
			for (int i = 0; i < jsonArray.list.size(); i++) {
				final JsonObject json2 = jsonArray.optJsonObject(i);
				final TopListGroup g = new TopListGroup();
				// Category groups use "cid" for the id and "desc" for their sub-entries; paging
				// follows the same 20-item rule as parseTopList.
				g.id = json2.getString("cid");
				g.name = json2.getString("name");
				g.children = new ArrayList();
				final JsonArray items = json2.optJsonArray("desc");
				if (items != null) {
					for (int j = 0; j < items.list.size(); j++) {
						final JsonObject item = items.optJsonObject(j);
						g.children.add(item);
					}
				}
				final Message msg = this.handler.obtainMessage(0, g);
				this.handler.sendMessage(msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static void loadPage(ShuTopActivity activity) {
		boolean deflate = false;
		// pageNumber advances before the request and is not rolled back when the request fails.
		activity.pageNumber++;
		String topUrl = "http://api.shupeng.com/top?p=" + activity.pageNumber + "&psize=20";
		String url = !activity.isTopMode ? "http://api.shupeng.com/category?p=" + activity.pageNumber + "&psize=20" : topUrl;
		HttpGet get = new HttpGet(url);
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
					// Every path through the labelled block assigns compressed: true on a gzip or
					// deflate match, and false when the block runs to its end with no header or no
					// match.
					boolean compressed;
					// find out whether the body is gzip or deflate compressed
					detect: {
						if (encoding != null) {
							HeaderElement[] elements = encoding.getElements();
							for (int index = 0; index < elements.length; index++) {
								if (elements[index].getName().toLowerCase().indexOf("gzip") >= 0) {
									compressed = true;
									break detect;
								}
								if (elements[index].getName().toLowerCase().indexOf("deflate") >= 0) {
									compressed = true;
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
					// The body is decoded as UTF-8 whatever the response charset, and the mode
					// then picks the parser that matches the endpoint that was called.
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					String json = builder.toString();
					if (activity.isTopMode) {
						activity.parseTopList(json);
					} else {
						activity.parseCategoryList(json);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void showProgressDialog(ShuTopActivity activity) {
		if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
			activity.progressDialog.show();
		}
	}

	static void refreshList(ShuTopActivity activity) {
		// Adding the footer without a count check relies on loadNextPage having removed it before
		// the load.
		if (activity.hasMore) {
			activity.listView.addFooterView(activity.footerView);
		} else if (activity.listView.getFooterViewsCount() > 0) {
			activity.listView.removeFooterView(activity.footerView);
		}
		activity.adapter.notifyDataSetChanged();
		activity.listView.postInvalidate();
	}

	static void dismissProgressDialog(ShuTopActivity activity) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	/**
	 * Ranking mode opens a list by the entry's "id"; category mode combines the group's id as cid
	 * with the entry's "scid". Both titles join the group and entry names, and any exception
	 * leaves the tap without effect.
	 */
	@Override
	public final void onTopItemClick(final TopListGroup group,
			final JsonObject book) {
		
		try {
			if (this.isTopMode) {
				String catid = book.getString("id");
				String catname = book.getString("name");
				String topurl = "http://api.shupeng.com/top?topid=" + catid;
				String topName =group.name+"——" + catname;
				this.openBookList(topurl, topName);
			} else {
				String scid = book.getString("scid");
				String catname = book.getString("name");
				String catid = group.id;
				String topurl = "http://api.shupeng.com/category?cid=" + catid
						+ "&scid=" + scid;
				String topName =group.name+"——" + catname;

				this.openBookList(topurl, topName);
			}
		} catch (Exception e) {
		}
	}
}
