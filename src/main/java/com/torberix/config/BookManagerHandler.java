/*
 * Deletes the folders of all in-use sites with per-entry progress. deleteAllInUse first counts
 * in-use sites so each book can be reported as n of total; for each book deleteBookFiles resets
 * two counters, walks the folder once with countFiles to get a total, then again with deleteFiles,
 * which handles each directory's contents before the directory itself. Every step posts msgid 0
 * text through the handler, and the cancelled flag is checked after each book. showDeleteConfirm
 * shows the confirmation whose OK listener receives this object.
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
import com.torberix.download.booksite.SiteInfo;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class BookManagerHandler {
	ProgressDialog progressDialog = null;
	Context context = null;
	boolean cancelled = false;
	private ArrayList pendingItems;

	/**
	 * Number of entries, directories and the root included, that countFiles found under the
	 * current book.
	 */
	private int deleteFileCount = 0;

	/**
	 * Running count in deleteFiles, shown against deleteFileCount; both are reset for each book.
	 */
	private int deletedFiles = 0;
	ArrayList sites = null;

	final Handler handler = new BookManagerMessageHandler(this);

	public BookManagerHandler(Context context, ArrayList sites) {
		this.context = context;
		this.sites = sites;
		this.pendingItems = new ArrayList();

		progressDialog = new ProgressDialog(context);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp
				.getResourceString(R.string.pleasewait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new BookManagerCancelListener(this));
	}

	/**
	 * Text goes under "msg" and the code under "msgid"; every call in this class uses 0.
	 */
	final void postMessage(int msgId, String msg) {
		Message message = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		bundle.putInt("msgid", msgId);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * 统计文件夹文件 > 用于统计文件数 进行删除
	 */
	private void countFiles(File filepath) {
		// Counts in post-order: children first, then the path itself, so a folder holding two
		// files counts 3. A message is posted for every entry, one per file or folder in the tree.
		if (!filepath.exists()) {
			return;
		}
		if (filepath == null) {
			return;
		}

		if (filepath.isDirectory()) {
			File[] filePaths = AppSettings.listBookFiles(filepath);
			if (filePaths != null) {
				for (File sPath : filePaths) {
					countFiles(sPath);
				}
			}
		}

		deleteFileCount++;

		postMessage(0, AareadApp
				.getResourceString(R.string.deletetotalfiles)
				+ deleteFileCount);
	}

	/**
	 * 删除文件，参数是 > 文件路径、当前删除第几部书、目前书籍共多少本
	 */
	private void deleteFiles(File filepath, int currentChapter,
			int chapterTotal) {

		if (!filepath.exists()) {
			return;
		}
		if (filepath == null) {
			return;
		}

		// Recursing first means each directory's children are passed to deleteBook before the
		// directory itself.
		if (filepath.isDirectory()) {
			File[] filePaths = AppSettings.listBookFiles(filepath);
			if (filePaths != null) {
				for (File sPath : filePaths) {
					deleteFiles(sPath, currentChapter, chapterTotal);
				}
			}
		}

		// Example: the second of three books at entry 5 of 12 shows "[2/3  name] 5/12" after the
		// localized prefix.
		deletedFiles++;// 计数

		postMessage(0, AareadApp
				.getResourceString(R.string.deleteprogress)
				+ "["
				+ currentChapter
				+ "/"
				+ chapterTotal
				+ "  "
				+ filepath.getName()
				+ "] " + deletedFiles + "/" + deleteFileCount);
		BookFileUtil.deleteBook(filepath.getPath());

	}

	private void deleteBookFiles(String bookName, int currentChapter,
			int chapterTotal) {
		String filepath = AppSettings.appPath + File.separator + bookName;
		File curPath = new File(filepath);

		// Resetting per book keeps one book's totals from adding onto the previous one's.
		deleteFileCount = 0;// 先归0
		deletedFiles = 0;
		// 先统计文件数
		countFiles(curPath);

		// 当前删除第几部书、目前书籍共多少本
		deleteFiles(curPath, currentChapter, chapterTotal);
	}

	/**
	 * Two passes over the list: the first counts in-use sites for the total, the second deletes
	 * them numbered 1 to that total. An exception on one site is printed and the loop moves on.
	 */
	final void deleteAllInUse() {
		try {
			int i, chapterTotal, currentChapter, size = sites.size();
			SiteInfo siteinfo;
			chapterTotal = 0;
			for (i = 0; i < size; i++) {
				siteinfo = (SiteInfo) sites.get(i);
				try {
					if (siteinfo.isInuse()) {
						chapterTotal++;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			currentChapter = 0;
			for (i = 0; i < size; i++) {
				siteinfo = (SiteInfo) sites.get(i);
				try {
					if (siteinfo.isInuse()) {
						currentChapter++;
						deleteBook(siteinfo.getName(), currentChapter,
								chapterTotal);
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

	private void deleteBook(String bookName, int chapterCurrent,
			int chaptetTotal) {
		postMessage(0, AareadApp.getResourceString(R.string.pleasewait)
				+ "  " + bookName);

		deleteBookFiles(bookName, chapterCurrent, chaptetTotal);
	}

	public synchronized void showDeleteConfirm() {
		new AlertDialog.Builder(context)
				.setTitle(
						AareadApp.getResourceString(R.string.bookselectmanager))
				.setMessage(
						AareadApp.getResourceString(R.string.confirmtodelete))
				.setPositiveButton(AareadApp.getResourceString(R.string.ok),
						new ConfirmDeleteClickListener(this)).setNegativeButton(
						AareadApp.getResourceString(R.string.cancel),
						new CancelDeleteClickListener(this)).show();
	}
}
