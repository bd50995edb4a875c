/*
 * Shows the saved favourites as a list and hands a chosen file path and position back to the
 * activity that started it. onCreate builds the styled window, an empty items list and the adapter
 * that wraps it. Each onResume posts message 0 through handler, and reload refills items from
 * FavoriteDatabase. A tap, or context item 1, ends the activity with the record's path and
 * position. Context item 0 deletes selectedItem.
 */
package com.torberix.lbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示收藏列表的界面
 */
public class FavExplorer extends BaseListActivity {
	List items = null; // 用来存放加载的收藏record数据

	private ListView listView = null; // 显示内容的列表

	/**
	 * Record the context menu acts on; both menu cases do nothing while it is null.
	 */
	FavoriteRecord selectedItem = null;

	private FavListAdapter adapter = null;

	/**
	 * postMessage sends its messages through this handler, which is built with this activity.
	 */
	final Handler handler = new FavMessageHandler(this);

	private void postMessage(final int what, final Object obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
	}

	/**
	 * The caller reads the result under the keys "txtpath" and "position"; RESULT_OK is set before
	 * finish so the caller receives it.
	 */
	private void finishWithResult(final String path, final long seek) {
		Bundle bundle = new Bundle();
		bundle.putString("txtpath", path);
		bundle.putLong("position", seek);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		FavExplorer.this.finish();
	}

	/**
	 * 从数据库重新加载收藏，并填充List
	 */
	final void reload() {
		// Any exception is swallowed, so a failed load leaves items as far as it got.
		try {
			if (items.size() > 0) {
				items.clear();
				adapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
			// The adapter is detached while items is refilled and reattached afterwards, so the
			// list draws only the new contents.
			listView.setAdapter(null);
			FavoriteDatabase db = new FavoriteDatabase(getApplicationContext());
			// The same items list the adapter wraps is filled in place, so no new adapter is
			// needed.
			db.loadExistingFavorites(items);
			db.close();

			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		} catch (Exception e) {

		}
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// msg what 0 代表刷新列表
		postMessage(0, "refresh");
	}

	@Override
	protected void doLastFill() {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Item 0 removes the record from the database first, then from items, then redraws.
		case 0:
			if (selectedItem != null) {
				FavoriteDatabase db = new FavoriteDatabase(
						getApplicationContext());
				db.removeById(selectedItem.id);
				db.close();
				items.remove(selectedItem);
				adapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
			break;
		// Item 1 returns the record the same way a plain tap does.
		case 1:
			if (selectedItem != null)
				finishWithResult(selectedItem.path, selectedItem.position);
			break;
		}

		// Returns true for every id, so the menu event counts as handled even for unknown ids.
		return true;
	}

	@Override
	public void onCreate(Bundle icicle) {
		com.torberix.vipimage.AppSettings.applyTheme(this);
		super.onCreate(icicle);
		setContentView(R.layout.flipillus_explorer);
		com.torberix.util.json.JsonObject ui = com.torberix.style.UiStyle
				.loadUiWindow(
						FavExplorer.this,
						getWindow(),
						R.id.flipillus_explorer_root_view,
						R.id.flipillus_detail_window_layer,
						R.id.flipillus_explorer_title_txt,
						android.R.id.list,
						R.id.flipillus_explorer_footer_layer
				);
		com.torberix.style.UiStyle.applyButtonWindow(
				FavExplorer.this,
				getWindow(),
				ui,
				com.torberix.style.UiStyle.returnButtonKey,
				R.id.flipillus_explorer_return_button
		);
		Button rtrbtn = (Button) this
				.findViewById(R.id.flipillus_explorer_return_button);
		rtrbtn.setOnClickListener(new FavFinishClickListener(FavExplorer.this));

		TextView txt = (TextView) this
				.findViewById(R.id.flipillus_explorer_title_txt);
		txt.setText(
				AareadApp.getResourceString(
						R.string.txtreader_titlebar_favorites
				)
		);

		listView = getListView();
		// 设置显示列表的上下文菜单的显示
		listView.setOnCreateContextMenuListener(new FavContextMenuListener(
				FavExplorer.this));
		listView.setOnItemLongClickListener(new FavItemLongClickListener(
				FavExplorer.this));

		// items and adapter must exist before the first onResume refresh; the adapter holds this
		// same list.
		items = new ArrayList<FavoriteRecord>();
		adapter = new FavListAdapter(FavExplorer.this, R.layout.collec_item,
				items);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 返回所点击收藏的文件路径和位置
		FavoriteRecord selItem = (FavoriteRecord) items.get(position);
		// position is used directly as the index into items.
		finishWithResult(selItem.path, selItem.position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.torberix.vipimage.AppSettings.applyActivitySettings(this, com.torberix.style.UiStyle.lightStatusOn);
		// The list reloads on every resume, so favourites changed elsewhere show up on return.
		refresh();
	}

}
