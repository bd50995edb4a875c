/*
 * Deletes the files of chapters that come before the current chapter recorded in each in-use
 * book's history, then rewrites that book's chapter list. loadBookInfo replaces the shared
 * pendingItems list with the chapters parsed for one book and returns its info carrying the
 * history's current chapter; trimChapters then calls deleteFiles on the first currentchapter - 1
 * items and saves the list with BookFileUtil.saveBookXml if at least one deletion returned
 * normally. Because pendingItems is shared, the load must come right before the loop for the same
 * book. trimInUseBooks runs this over every in-use site and stops once cancelled is set.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.readbook.ChapterItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class ChapterManagerHandler {
	ProgressDialog progressDialog = null;
	private Context context = null;
	boolean cancelled = false;
	/**
	 * Chapter items of the book being trimmed; a new list is made on each loadBookInfo call.
	 */
	private ArrayList pendingItems;
	ArrayList sites = null;

	final Handler handler = new ChapterManagerMessageHandler(this);

	public ChapterManagerHandler(Context context, ArrayList sites) {
		this.context = context;
		this.sites = sites;
		this.pendingItems = new ArrayList();

		progressDialog = new ProgressDialog(context);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp
				.getResourceString(R.string.pleasewait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ChapterManagerCancelListener(this));
	}

	/**
	 * Text goes under "msg" and the code under "msgid"; every call here uses 0.
	 */
	final void postMessage(int i, String s) {
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("msg", s);
		bundle.putInt("msgid", i);
		message.setData(bundle);
		handler.sendMessage(message);
	}


	private void trimChapters(String bookName) {
		postMessage(0, AareadApp
				.getResourceString(R.string.pleasewait)
				+ "  " + bookName);

		BookInfo bookInfo = loadBookInfo(bookName);

		if (bookInfo == null) {
			return;
		}
		boolean saved = false;
		// Example: currentchapter 5 gives 4, so items at indexes 0 to 3 are deleted and the fifth
		// item onward is kept. loadBookInfo returns null below chapter 2, so this count is at
		// least 1.
		int keepChapterCount = bookInfo.currentchapter - 1;// 当前章节

		for (int i = 0; i < pendingItems.size(); i++) {
			if (i >= keepChapterCount) {
				break;
			}

			try {
				((ChapterItem) pendingItems.get(i)).deleteFiles(bookName);
				// Set only after deleteFiles returns without throwing; the progress text then
				// shows the 1-based position of that chapter.
				saved = true;
				postMessage(0, AareadApp.getResourceString(2131361837)
						+ "  " + bookName + AareadApp.getResourceString(R.string.gotTrimed) + (i + 1));

				// cancelled: stop without saving the chapter list
				if (cancelled) {
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (saved) {
			// No write happens when no deletion succeeded.
			BookFileUtil.saveBookXml(bookName, bookInfo, pendingItems);
		}
	}

	/**
	 * Returns null when the book folder is missing, the history's current chapter is below 2, or
	 * parsing fails, and in each case pendingItems has already been replaced by an empty list.
	 * Otherwise the parsed info is returned with currentchapter copied from the history.
	 */
	private BookInfo loadBookInfo(String name) {
		String infoPath = AppSettings.appPath + File.separator
				+ name + File.separator;
		File infoFilePath = new File(infoPath);

		if (pendingItems != null) {
			pendingItems.clear();
			pendingItems = null;
		}

		pendingItems = new ArrayList();
		if (!infoFilePath.exists()) {
			return null;
		}
		BookInfo bookinfo = new BookInfo();
		BookFileUtil.loadBookHistory(name, bookinfo);
		if (bookinfo.currentchapter < 2) {
			return null;
		}
		// parseBookInfo fills pendingItems, which trimChapters then walks.
		BookInfo parsedInfo = BookFileUtil.parseBookInfo(name, pendingItems);
		if (parsedInfo == null) {
			return null;
		}
		else {
			parsedInfo.currentchapter = bookinfo.currentchapter;
			return parsedInfo;
		}
	}

	/**
	 * An exception on one site is printed and the next site is tried; the cancelled check follows
	 * every site, in use or not.
	 */
	final void trimInUseBooks() {
		try {
			int size = sites.size();
			SiteInfo siteinfo;
			for (int i = 0; i < size; i++) {
				siteinfo = (SiteInfo) sites.get(i);
				try {
					if (siteinfo.isInuse()) {
						trimChapters(siteinfo.getName());
					}

					if (cancelled) {
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void showTrimConfirm() {
		new AlertDialog.Builder(context)
				.setTitle(
						AareadApp.getResourceString(R.string.bookselectmanager))
				.setMessage(
						AareadApp
								.getResourceString(R.string.confirmtotrimchapters))
				.setPositiveButton(AareadApp.getResourceString(R.string.ok),
						new ChapterManagerRefreshClickListener(this)).setNegativeButton(
						AareadApp.getResourceString(R.string.cancel),
						new ChapterManagerDismissClickListener(this)).show();
	}
}
