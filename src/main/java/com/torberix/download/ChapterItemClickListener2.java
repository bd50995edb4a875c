/*
 * Forwards a tap on a chapter row to the chapter dialog, which stores the row and asks whether it
 * should replace the reader's current chapter.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener2 implements AdapterView.OnItemClickListener
{
	final ChapterDownloadDialog activity;
	ChapterItemClickListener2(ChapterDownloadDialog self){
		activity=self;
	}
	@Override
	public void onItemClick(AdapterView arg0, View view, int position,
			long arg3) {
		this.activity.showChapterConfirm(position);
	}
}
