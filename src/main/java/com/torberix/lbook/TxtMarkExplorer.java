/*
 * Lists bookmark records (BookHis) and opens the one tapped. onCreate builds the styled window, an
 * empty items list and an OldBookFavAdapter over it. Each onResume posts message 0 through
 * handler, and reload refills items with BookFileUtil.loadTxtFavAndUpdate. A type 1 record opens
 * VipImageActivity; a type 2 record ends this activity with a text path and position for the
 * caller. onPause writes items back with saveTxtFav, so changes to the list are kept.
 */
package com.torberix.lbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;
import com.torberix.his.BookHis;
import com.torberix.his.OldBookFavAdapter;
import com.torberix.vipimage.VipImageActivity;

import java.util.ArrayList;

public class TxtMarkExplorer extends BaseListActivity {
	private ArrayList items = null;

	private ListView listView = null;

	private OldBookFavAdapter adapter = null;

	/**
	 * Index of the last tapped row, stored before the item is opened.
	 */
	int selectedPosition = 0;

	final Handler handler = new MarkRefreshHandler(this);

	/**
	 * type 1 opens the image viewer and 2 returns a text position; other types do nothing.
	 */
	private void openItem(final int position) {
		// Guards only the empty list; position is still assumed to be in range.
		if (items == null || items.size() == 0)
			return;
		BookHis hs = (BookHis) items.get(position);
		if (hs.type == 1) {
			openImage(hs);
		} else if (hs.type == 2) {
			returnResult(hs);
		}
	}

	private void postMessage(final int what, final Object obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}

	/**
	 * index, path and lineId are stored as strings and parsed here, so a non-numeric value throws
	 * NumberFormatException. The title is sent as both bookName and bookSavePath.
	 */
	private void openImage(final BookHis mybook) {

		Intent mIntent = new Intent();

		mIntent.setClass(this, VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", mybook.title);
		bundle.putString("bookSavePath", mybook.title);
		bundle.putInt("position", Integer.parseInt(mybook.index));
		bundle.putInt("path", Integer.parseInt(mybook.path));
		bundle.putInt("line", Integer.parseInt(mybook.lineId));
		bundle.putBoolean("isAuto", true);
		bundle.putInt("pos", mybook.filePos);
		bundle.putBoolean("isfromfav", true);
		bundle.putBoolean("isfromchapter", false);
		mIntent.putExtras(bundle);

		// Started for a result with request code 1, so this list stays on the back stack.
		startActivityForResult(mIntent, 1);
	}

	/**
	 * Same detach, refill and reattach sequence as in the favourites list; any exception is
	 * swallowed and leaves items partly filled.
	 */
	final void reload() {
		try {
			if (items.size() > 0) {
				items.clear();
				adapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setAdapter(null);

			// Fills the list the adapter already wraps, in place.
			com.torberix.download.BookFileUtil.loadTxtFavAndUpdate(items);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		} catch (Exception e) {

		}
	}

	/**
	 * index is parsed as a long position. With a null record the bundle is empty, but RESULT_OK is
	 * still sent.
	 */
	private void returnResult(final BookHis his) {

		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		if (his != null) {
			bundle.putString("txtpath", his.path);
			bundle.putLong("position", Long.parseLong(his.index));

		}
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Message 0 is the refresh code; posting it sends the reload through handler instead of
		// running it inline.
		postMessage(0, "refresh");
	}

	@Override
	public void onCreate(Bundle icicle) {
		com.torberix.vipimage.AppSettings.applyTheme(this);
		super.onCreate(icicle);
		setContentView(R.layout.flipillus_explorer);
		com.torberix.util.json.JsonObject ui = com.torberix.style.UiStyle
				.loadUiWindow(
						TxtMarkExplorer.this,
						getWindow(),
						R.id.flipillus_explorer_root_view,
						R.id.flipillus_detail_window_layer,
						R.id.flipillus_explorer_title_txt,
						android.R.id.list,
						R.id.flipillus_explorer_footer_layer
				);
		com.torberix.style.UiStyle.applyButtonWindow(
				TxtMarkExplorer.this,
				getWindow(),
				ui,
				com.torberix.style.UiStyle.returnButtonKey,
				R.id.flipillus_explorer_return_button
		);
		Button rtrbtn = (Button) this
				.findViewById(R.id.flipillus_explorer_return_button);
		rtrbtn.setOnClickListener(new FinishClickListener(
				TxtMarkExplorer.this));

		TextView txt = (TextView) this
				.findViewById(R.id.flipillus_explorer_title_txt);
		txt.setText(
				AareadApp.getResourceString(R.string.txtreader_titlebar_markbook)
		);

		listView = getListView();

		listView.setOnItemLongClickListener(new MarkLongClickListener(
				TxtMarkExplorer.this));

		// items and adapter must exist before the first onResume refresh; the adapter holds this
		// same list.
		items = new ArrayList();
		adapter = new OldBookFavAdapter(TxtMarkExplorer.this,
				R.layout.oldbookfavitem, items);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row is marked selected before the item opens.
		v.setSelected(true);
		selectedPosition = position;
		openItem(position);

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.torberix.vipimage.AppSettings.applyActivitySettings(this, com.torberix.style.UiStyle.lightStatusOn);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Saved on every pause, including the pause before finish; a failed save is only
			// logged.
			com.torberix.download.BookFileUtil.saveTxtFav(items);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	@Override
	protected void doLastFill() {

	}
}
