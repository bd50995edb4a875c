/*
 * Positive-button handler of the chapter replacement prompt: it closes the prompt, then hands the
 * held chapter to the chapter dialog's selectChapter, which marks it and starts the update.
 */
package com.torberix.download;

import android.content.DialogInterface;

import com.torberix.readbook.ChapterItem;

class ChapterConfirmListener implements DialogInterface.OnClickListener
{
	final ChapterDownloadDialog activity;
	final ChapterItem chapter;
	ChapterConfirmListener(ChapterDownloadDialog self, ChapterItem item)
	{
		activity=self;
		chapter=item;
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.cancel();
		activity.selectChapter(chapter);
		
	}
	
}
