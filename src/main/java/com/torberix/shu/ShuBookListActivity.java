/*
 * Lists the books found at a URL passed in the intent. onCreate sets up the list and starts a
 * worker thread that downloads and parses the JSON. The entries go back to the main thread, which
 * appends them to two parallel lists: the JSON books and their labels. A tap uses the row position
 * to pick the book and opens its detail screen by book id.
 */
package com.torberix.shu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

/**
 * The books of a ranking, tag or search ("url", shown under "name"); a tap opens the book's
 * details.
 */
public class ShuBookListActivity extends BaseActivity {
	/**
	 * Kept in step with names: index i of each belongs to the same book, so a tapped row position
	 * finds its JSON entry.
	 */
	final ArrayList books = new ArrayList();
	final ArrayList names = new ArrayList();
	ArrayAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shu_book_list);
		final Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.shu_list_title)).setText(extras.getString("name"));
		ListView listView = (ListView) findViewById(android.R.id.list);
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				openBook((JsonObject) books.get(position));
			}
		});
		// The network call runs off the main thread; the lists and adapter change only on the main
		// thread, through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				final ArrayList found = loadBooks(extras.getString("url"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBooks(found);
					}
				});
			}
		}.start();
	}

	/**
	 * The books in the page's "result" array; an unreachable page or another answer gives none.
	 */
	static ArrayList loadBooks(String url) {
		ArrayList found = new ArrayList();
		try {
			HttpResponse response = AppConfig.getHttpClient().execute(new HttpGet(url));
			String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			// The body is read before the status check, so a non-200 answer is consumed yet still
			// gives an empty list.
			if (response.getStatusLine().getStatusCode() != 200)
				return found;
			JsonArray result = new JsonObject(json).optJsonArray("result");
			// A missing "result" array ends the loop at once and leaves the list empty.
			for (int i = 0; result != null && i < result.length(); i++)
				found.add(result.optJsonObject(i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	final void showBooks(ArrayList found) {
		for (Object o : found) {
			JsonObject book = (JsonObject) o;
			books.add(book);
			// The label is the name, two spaces, then the author; a missing field shows as empty
			// text.
			names.add(book.optString("name", "") + "  " + book.optString("author", ""));
		}
		adapter.notifyDataSetChanged();
	}

	final void openBook(JsonObject book) {
		Intent intent = new Intent(this, BookDetailActivity.class);
		Bundle b = new Bundle();
		// A book without "bookid" is opened with the id "0".
		b.putString("bookid", book.optString("bookid", "0"));
		intent.putExtras(b);
		startActivity(intent);
	}
}
