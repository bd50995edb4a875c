/*
 * Shows the saved favourites in a list, opens the chosen one in its reader, and removes one after
 * a confirm. onCreateView must run first, because it makes the list view and adapter that the
 * load, change and paging methods use. favList is the adapter's own data, so it is changed in
 * place and the adapter is then notified. Image books are always read on resume and written on
 * pause; local text books are read and written only when AppSettings.showLocal is on.
 */
package com.torberix.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookFavAdapter;
import com.torberix.his.BookHis;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.util.ArrayList;

/**
 * The favourites tab of the home screen, the tab form of BookFavActivity: the list is read again on
 * every resume (message 0), a tap opens the book, the context menu opens or removes it, and the
 * list is written back when the tab pauses.
 */
public class BookFavFragement extends Fragment {
	private ListView listView;
	BookFavAdapter adapter;
	/**
	 * Given to the adapter as its data, so it is cleared and refilled but never replaced.
	 */
	final ArrayList favList = new ArrayList();
	/**
	 * Row that the context menu and doPrimaryAction act on; after a removal it can point past the
	 * end, which openBook and deleteItem check for.
	 */
	int selectedPosition = 0;
	final Handler handler = new BookFavHandler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favbooklayout, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new BookFavAdapter(getActivity(), R.layout.bookhisitemrowlayout, favList, new BookFavCacheListener(this));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BookFavItemClickListener(this));
		listView.setOnItemSelectedListener(new BookFavSelectListener(this));
		listView.setOnItemLongClickListener(new BookFavLongClickListener(this));
		listView.setOnScrollListener(new BookFavScrollListener(this));
		listView.setOnCreateContextMenuListener(new BookFavContextMenuListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued rather than loaded here, so onResume returns before the list is read.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		BookFileUtil.saveBookFav(favList);
		if (AppSettings.showLocal) {
			BookFileUtil.saveTxtFav(favList);
		}
	}

	final void onLoadComplete() {
		// Cleared first so a reload replaces the entries instead of adding to the last ones.
		favList.clear();
		BookFileUtil.loadBookFav(favList);
		if (AppSettings.showLocal) {
			BookFileUtil.loadTxtFavAndUpdate(favList);
		}
		adapter.notifyDataSetChanged();
	}

	final void onDataChanged() {
		adapter.notifyDataSetChanged();
	}

	final void deleteItem(int position) {
		// Positions at or past the end are ignored, so a stale selection removes nothing.
		if (position < favList.size()) {
			favList.remove(position);
			handler.sendEmptyMessage(111);
		}
	}

	/** Type 1 is an image book, type 2 a local text book, as in BookFavActivity. */
	final void openBook(int position) {
		if (position >= favList.size()) {
			return;
		}
		BookHis book = (BookHis) favList.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (book.type == 1) {
			intent.setClass(getActivity(), VipImageActivity.class);
			bundle.putBoolean("issearchbook", false);
			bundle.putString("bookName", book.title);
			// The save path is the title, because an image book's folder under the app path is
			// named by it.
			bundle.putString("bookSavePath", book.title);
			// These numbers are kept as text and parsed here; text that is not a whole number
			// throws NumberFormatException.
			bundle.putInt("position", Integer.parseInt(book.index));
			bundle.putInt("path", Integer.parseInt(book.path));
			bundle.putInt("line", Integer.parseInt(book.lineId));
			bundle.putInt("pos", book.filePos);
			bundle.putBoolean("isAuto", true);
			bundle.putBoolean("isfromfav", true);
			bundle.putBoolean("isfromchapter", false);
		} else if (book.type == 2) {
			intent.setClass(getActivity(), TxtBookActivity.class);
			bundle.putString("txtpath", book.path);
			// A text book's index is its read position, so it is parsed as a long.
			bundle.putLong("position", Long.parseLong(book.index));
		} else {
			return;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items of other groups are not this fragment's; returning false lets the next handler
		// take them.
		if (item.getGroupId() != 2) {
			return false;
		}
		if (item.getItemId() == 0) {
			openBook(selectedPosition);
		} else if (item.getItemId() == 1) {
			// selectedPosition is handed to the delete listener now, so the dialog acts on the row
			// chosen when it opened.
			new AlertDialog.Builder(getActivity()).setTitle(AareadApp.getResourceString(R.string.confirm_delete))
					.setPositiveButton(AareadApp.getResourceString(R.string.ok_yes), new BookFavDeleteListener(this, selectedPosition))
					.setNegativeButton(AareadApp.getResourceString(R.string.no_cancel), new BookFavCancelListener(this)).show();
		}
		return true;
	}

	public void onTabReselected() {
		listView.setSelection(0);
	}

	/** The toolbar's action on this tab: open the selected book. */
	public void doPrimaryAction() {
		openBook(selectedPosition);
	}

	public void pageUp() {
		// Goes one screen back without going below 0: with row 12 first visible and 8 rows on
		// screen, row 4 is selected.
		listView.setSelection(Math.max(0, listView.getFirstVisiblePosition() - listView.getChildCount()));
	}

	public void pageDown() {
		// The last visible row becomes the top one, so the next screen starts where this one
		// ended.
		listView.setSelection(listView.getLastVisiblePosition());
	}
}
