/*
 * Lets the user tick chapters of the chapter list held by the application's data manager, then
 * reports back whether any were ticked. onCreate clears every item's finished flag, which this
 * screen uses as the tick state, and hands the list to an adapter told to show checkboxes. The
 * select-all checkbox and both buttons get listener objects built with this activity. The back key
 * goes through finishWithSelection, which returns RESULT_OK with an "isselected" boolean. The
 * ticks themselves stay on the ChapterItem objects, not in the result.
 */
package com.torberix.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;

public class ChapterSelectActivity extends BaseActivity {
	ListView chapterListView = null;

	private AppDataManager dataManager = null;
	ChapterListAdapter chapterAdapter;
	ArrayList chapters;

	/**
	 * Stops at the first ticked item. A null or empty list leaves isselected false, so the caller
	 * gets false rather than an error.
	 */
	final void finishWithSelection() {
		boolean isselected = false;
		if (chapters != null && chapters.size() != 0) {
			Iterator itr = chapters.iterator();
			while (itr.hasNext()) {
				ChapterItem item = (ChapterItem) itr.next();
				if (item.finished) {
					isselected = true;
					break;
				}
			}
		}
		Bundle mBundle = new Bundle();
		mBundle.putBoolean("isselected", isselected);

		Intent mIntent = new Intent();
		mIntent.putExtras(mBundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	/**
	 * Writes the same flag into every item, then asks the adapter to redraw. It relies on onCreate
	 * having set chapters and chapterAdapter first.
	 */
	final void setAllSelected(boolean selectAll) {
		Toast.makeText(this, selectAll ? "全选" : "全不选", Toast.LENGTH_SHORT).show();
		Iterator itr = chapters.iterator();
		while (itr.hasNext()) {
			ChapterItem item = (ChapterItem) itr.next();
			item.finished = selectAll;
		}
		chapterAdapter.notifyDataSetChanged();
		chapterListView.postInvalidate();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_chapterselect);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String infomsg = bundle.getString("infomsg");

		Button saveButton = (Button) findViewById(R.id.save_btn);
		saveButton
				.setOnClickListener(new SaveSelectionClickListener(ChapterSelectActivity.this));
		Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton
				.setOnClickListener(new CancelSelectionClickListener(ChapterSelectActivity.this));

		TextView bookinfo = (TextView) findViewById(R.id.source_info);
		bookinfo.setText(infomsg);

		CheckBox selectAllCb = (CheckBox) findViewById(R.id.selectall_cb);
		selectAllCb
				.setOnCheckedChangeListener(new SelectAllCheckListener(ChapterSelectActivity.this));

		dataManager = ((AareadApp) getApplicationContext()).getDataManager();

		chapters = dataManager.getChapterList();
		// Clearing the flags before the adapter is built keeps earlier ticks on the same items
		// from showing as already selected.
		Iterator itr = chapters.iterator();
		while (itr.hasNext()) {
			ChapterItem it = (ChapterItem) itr.next();
			it.finished = false;
		}

		chapterAdapter = new ChapterListAdapter(ChapterSelectActivity.this,
				R.layout.chapter_list_item, chapters);
		chapterAdapter.setShowCheckBoxes(true);
		int donecnt = dataManager.getDoneCount();
		chapterAdapter.setSelectedPosition(donecnt);

		chapterListView = (ListView) findViewById(R.id.chapterselectlist);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.requestFocus();
		chapterListView.bringToFront();
		// Scrolls to the last chapter, e.g. position 49 when there are 50 chapters.
		chapterListView.setSelection(chapters.size() - 1);
		chapterListView.postInvalidate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chapters != null)
			chapters = null;
		if (dataManager != null)
			dataManager = null;
		if (chapterAdapter != null)
			chapterAdapter = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean ret = false;
		// The back key is consumed here, so leaving this way sets an OK result with the flag
		// instead of the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithSelection();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, msg);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityWindow(this);
	}
}
