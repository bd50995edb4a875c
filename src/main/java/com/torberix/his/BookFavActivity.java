/*
 * Lists the user's favourite books and opens the chosen one in the image reader or the text
 * reader, according to its type. favList is shared with the adapter, so every change to it is
 * followed by notifyDataSetChanged. onResume posts message 0 "refresh" to FavHandler, and
 * refreshList rebuilds favList from BookFileUtil. onPause writes favList back the same way. When
 * AppSettings.showLocal is set, local text favourites are loaded and saved as well.
 */
package com.torberix.his;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.util.ArrayList;

public class BookFavActivity extends BaseActivity {

	private ListView listView = null;
	private BookFavAdapter adapter = null;
	/**
	 * Raw list of BookHis entries, passed by reference to the adapter in onCreate, so the adapter
	 * reads this same list.
	 */
	private ArrayList favList;
	/**
	 * Index that the context-menu actions act on. It is not assigned in this class.
	 */
	int selectedIndex = 0;
	private AdapterView.OnItemClickListener itemClickListener = new FavItemClickListener(
			this);

	private AdapterView.OnItemSelectedListener itemSelectedListener = new FavItemSelectedListener(
			this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new FavItemLongClickListener(
			this);

	/**
	 * Receives the messages posted by sendToHandler; handling happens later on its looper, not
	 * inside the call.
	 */
	final Handler handler = new FavHandler(this);

	/**
	 * Empties the list, loads the favourites again and reattaches the adapter. Any exception is
	 * swallowed, leaving the list with whatever was loaded before the failure.
	 */
	final void refreshList() {
		try {
			int count = favList.size();
			if (count > 0) {
				favList.clear();
				adapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
			// The adapter stays detached while the list is refilled and is set again once loading
			// ends.
			listView.setAdapter(null);
			BookFileUtil.loadBookFav(favList);
				if(AppSettings.showLocal)
					BookFileUtil.loadTxtFavAndUpdate(favList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();

		} catch (Exception e) {
		}
	}

	/**
	 * Removes the entry only from memory; the file is rewritten on the next onPause. An index
	 * outside the list makes get throw.
	 */
	final void removeFav(int index) {
		if (favList == null || favList.size() == 0) {
			return;
		}
		BookHis bookhis = (BookHis) favList.get(index);
		if (bookhis == null) {
			return;
		}

		favList.remove(index);
		adapter.notifyDataSetChanged();
	}

	private void sendToHandler(int type, Object parameter) {
		Message m = handler.obtainMessage(type, parameter);
		handler.sendMessage(m);
	}

	private void openTxtBook(BookHis bookhis) {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		if (bookhis != null) {
			bundle.putString("txtpath", bookhis.path);
			// index is stored as a string and must parse as a decimal long, or parseLong
			// throws.
			bundle.putLong("position", Long.parseLong(bookhis.index));
		}
		mIntent.putExtras(bundle);

		// Request code 1, the same one openVipImage uses.
		mIntent.setClass(BookFavActivity.this, TxtBookActivity.class);

		startActivityForResult(mIntent, 1);
	}

	final void openFav(int index) {
		if (favList == null || favList.size() == 0) {
			return;
		}
		// Any type other than 1 or 2 does nothing.
		BookHis bookhis = (BookHis) favList.get(index);
		// type 1 is an image book, type 2 a local text book
		if (bookhis.type == 1) {
			openVipImage(bookhis);
		} else if (bookhis.type == 2) {
			openTxtBook(bookhis);
		}
	}

	private void openVipImage(BookHis bookhis) {
		Intent mIntent = new Intent();
		mIntent.setClass(BookFavActivity.this, VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", bookhis.title);
		// The book's save path is its title, the same value as bookName.
		bundle.putString("bookSavePath", bookhis.title);
		// index, path and lineId are stored as strings and must each parse as a decimal int.
		bundle.putInt("position", Integer.parseInt(bookhis.index));
		// The path field is sent as an int, so it must also parse as a number.
		bundle.putInt("path", Integer.parseInt(bookhis.path));
		bundle.putInt("line", Integer.parseInt(bookhis.lineId));
		// filePos is already an int and is passed through unchanged.
		bundle.putInt("pos", bookhis.filePos);
		bundle.putBoolean("isAuto", true);
		bundle.putBoolean("isfromfav", true);
		bundle.putBoolean("isfromchapter", false);
		mIntent.putExtras(bundle);
		startActivityForResult(mIntent, 1);

		return;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// Item 0 opens the selected favourite and item 1 removes it; any other id is ignored, and
		// the event is always reported as handled.
		switch (item.getItemId()) {
		case 0:
			openFav(selectedIndex);
			break;

		case 1:
			removeFav(selectedIndex);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favbooklayout);
		favList = new ArrayList();
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BookFavAdapter(this, R.layout.bookhisitemrowlayout,
				favList, null);

		// The adapter is attached before any data loads; the first fill comes from the refresh
		// message posted in onResume.
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemSelectedListener(itemSelectedListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnCreateContextMenuListener(new FavContextMenuListener(
				this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.RootView));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Favourites are written on every pause, also when the activity finishes.
			BookFileUtil.saveBookFav(favList);
				if(AppSettings.showLocal)
					BookFileUtil.saveTxtFav(favList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityWindow(this);
		// Posting a message instead of calling refreshList lets onResume return before the list is
		// rebuilt.
		sendToHandler(0, "refresh");
	}
}
