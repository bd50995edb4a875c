/*
 * Builds a zip backup of the app's settings and in-use book folders. showBackupDialog inflates
 * three option checkboxes and shows a dialog whose OK listener receives this object; runBackup and
 * addToZip read those checkboxes, so the dialog must be built before a backup runs. runBackup
 * deletes loose files in the cache folder, dumps the main and six background preference files to a
 * JSON file there, then streams that file, each in-use site's folder, optionally the history file,
 * and the rule and assort files into one .aaback archive. Progress text and the final archive path
 * go out as Messages through the handler, and the cancelled flag is checked after every site.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** 书籍备份处理 */
public class BookBackupHandler {
	/**
	 * Spinner dialog configured in the constructor; its cancel listener is handed this object.
	 */
	ProgressDialog progressDialog = null;
	Context context = null;
	/**
	 * Checked in runBackup after every site; when set, the archive is finished and closed early
	 * and no completion message (msgid 2) is posted.
	 */
	boolean cancelled = false;
	private ArrayList pendingItems;
	/**
	 * These three boxes are assigned only in showBackupDialog and dereferenced during the backup,
	 * so they are null until that dialog exists.
	 */
	private CheckBox includeBookImageBox;

	private CheckBox includeCacheBox;
	private CheckBox includeHistoryBox;
	/**
	 * Elements are cast to SiteInfo in runBackup; each one's name is also its folder name under
	 * AppSettings.appPath.
	 */
	ArrayList sites = null;

	final Handler handler = new BackupMessageHandler(this);

	public BookBackupHandler(Context context, ArrayList sites) {
		this.context = context;
		this.sites = sites;
		this.pendingItems = new ArrayList();

		progressDialog = new ProgressDialog(context);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp
				.getResourceString(R.string.pleasewait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ReleaseHandlerOnCancelListener(this));
	}

	/**
	 * 发送Msg
	 */
	private void postMessage(int msgId, String msg) {
		// Packs the text under "msg" and the code under "msgid" in the Message's Bundle; runBackup
		// uses 0 for progress text and 2 for the finished archive path. Any exception while
		// sending is swallowed so the backup carries on.
		try {
			if (handler != null) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				bundle.putInt("msgid", msgId);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Serializes the preference file "bgconfig" + bgId into rootObj under that same key, e.g. bgId
	 * 3 gives "bgconfig3", as an array of {key, value, type} objects. Type codes are 0 String, 1
	 * Integer, 2 Boolean, 3 Float, 4 Long, and any other value class, such as a string set, is
	 * also tagged 0. An entry that fails to serialize is dropped and the rest continue.
	 */
	private void writeBgConfig(JsonObject rootObj, int bgId) {
		String bgConfig = "bgconfig" + bgId;

		JsonArray dataArray = new JsonArray();

		SharedPreferences settings = context.getSharedPreferences(
				bgConfig, Context.MODE_PRIVATE);
		Map<String, ?> allconfigs = settings.getAll();
		Object value;

		Iterator iter = allconfigs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();

			try {
				JsonObject item = new JsonObject();
				item.put("key", entry.getKey());
				value = entry.getValue();
				item.put("value", value);

				if (value instanceof String) {
					item.putInt("type", 0);
				} else if (value instanceof Integer) {
					item.putInt("type", 1);
				} else if (value instanceof Boolean) {
					item.putInt("type", 2);
				} else if (value instanceof Float) {
					item.putInt("type", 3);
				} else if (value instanceof Long) {
					item.putInt("type", 4);
				} else {
					item.putInt("type", 0);
				}
				
				dataArray.put(item);
			} catch (Exception ex) {
			}
		}

		try {
			rootObj.put(bgConfig, dataArray);
		} catch (Exception ex) {
		}
	}

	/**
	 * The completion message gets the file name appended, and the share listener receives the same
	 * name. A failure in show() is swallowed.
	 */
	final void showConfirmDialog(String filename) {
		AlertDialog confirmDialog = new AlertDialog.Builder(context)
				.setTitle("")
				.setMessage(
						AareadApp
								.getResourceString(R.string.backupok_needsharing)
								+ filename)
				.setNeutralButton(AareadApp.getResourceString(R.string.sharing),
						new ShareBackupClickListener(this, filename))
				.setNegativeButton(AareadApp.getResourceString(R.string.cancel),
						new BackupDoneClickListener(this))
				.create();

		try {
			confirmDialog.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds basepath + filepath to the archive under the relative entry name filepath, recursing
	 * into directories. Files are written only if their names start with "book" or with the
	 * backup-config, rule or assort file names, and "book.img" is skipped unless the image box is
	 * ticked. Example: basepath "/app/", filepath "Site/book.img", box unticked → nothing written;
	 * with "Site/book.txt" the file "/app/Site/book.txt" becomes entry "Site/book.txt". A null
	 * stream or a missing path adds nothing.
	 */
	private void addToZip(String basepath, String filepath,
			ZipOutputStream zipstream) throws IOException {

		if (null == zipstream) {
			return;
		}

		File inFile = null;

		inFile = new File(basepath + filepath);

		if (!inFile.exists()) {
			return;
		}

		// Throws NullPointerException if showBackupDialog has not assigned the boxes yet.
		boolean includeBookImage = includeBookImageBox.isChecked();
		includeCacheBox.isChecked();

		if (inFile.isFile()) {
			String name = inFile.getName();
			if (name.startsWith("book")
					|| name.startsWith(AppSettings.backupConfigFile)
					|| name.startsWith(AppSettings.bookRuleFile)
					|| name.startsWith(AppSettings.assortFile)) {

				if (!includeBookImage && name.equals("book.img")) {
					return;
				}

				ZipEntry zipEntry = new ZipEntry(filepath);
				FileInputStream infile = new FileInputStream(inFile);
				try {
					zipstream.putNextEntry(zipEntry);
					// Copies in 4096-byte chunks until read returns -1; the finally block closes
					// the input even if a zip write throws.
					byte[] buff = new byte[4096];
					int readbytes = 0;
					while ((readbytes = infile.read(buff)) != -1) {
						zipstream.write(buff, 0, readbytes);
					}
					zipstream.closeEntry();
				} finally {
					infile.close();
				}
			}
		} else {
			String[] fl = inFile.list();
			// Every directory gets its own entry ending in the separator, even when none of its
			// files pass the name filter, so the folder tree is kept in the archive.
			zipstream.putNextEntry(new ZipEntry(filepath + File.separator));
			zipstream.closeEntry();
			for (int i = 0; i < fl.length; i++) {
				addToZip(basepath, filepath + File.separator + fl[i],
						zipstream);
			}
		}
	}

	/**
	 * Writes a JSON object with "date", "data" (every aareaderconfig entry except "isshowad",
	 * tagged with the same type codes as writeBgConfig) and bgconfig1 through bgconfig6 into the
	 * cache folder. It returns only the file name, which runBackup passes to addToZip as a path
	 * relative to the cache folder so the entry sits at the archive root.
	 */
	private String writeConfigBackup() {

		JsonObject rootObj = new JsonObject();

		try {
			String currdate = BookTool.timeFormat("%F_%H_%M",
					System.currentTimeMillis());
			rootObj.put("date", (Object) currdate);//日期
		} catch (Exception ex) {
		}

		JsonArray dataObj = new JsonArray();
		SharedPreferences settings = context.getSharedPreferences(
				"aareaderconfig", Context.MODE_PRIVATE);

		Map<String, ?> allconfigs = settings.getAll();
		Iterator iter = allconfigs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			try {
				if (!"isshowad".equals(entry.getKey())) {
					JsonObject item = new JsonObject();
					item.put("key", entry.getKey());
					Object value = entry.getValue();
					item.put("value", value);
					if (value instanceof String) {
						item.putInt("type", 0);
					} else if (value instanceof Integer) {
						item.putInt("type", 1);
					} else if (value instanceof Boolean) {
						item.putInt("type", 2);
					} else if (value instanceof Float) {
						item.putInt("type", 3);
					} else if (value instanceof Long) {
						item.putInt("type", 4);
					} else {
						item.putInt("type", 0);
					}
					dataObj.put(item);
				}
			} catch (Exception ex) {

			}
		}

		try {
			rootObj.put("data", dataObj);
		} catch (Exception ex) {

		}

		// Background slots 1 to 6 inclusive; a failing slot is skipped and the others are still
		// written.
		for (int i = 1; i <= 6; i++) {
			try {
				writeBgConfig(rootObj, i);
			} catch (Exception ex) {
			}
		}

		String backupfile = AppSettings.appPath + File.separator + "cache"
				+ File.separator + AppSettings.backupConfigFile;

		// If no file ends up at this path, addToZip later finds nothing there and adds no config
		// entry.
		BookFileUtil.writeStringToFile(rootObj.toString(), backupfile);

		return AppSettings.backupConfigFile;
	}

	/**
	 * Deletes the non-directory entries that AppSettings.listBookFiles returns for the cache
	 * folder; subfolders and their contents stay. A missing folder or a null listing leaves
	 * everything as is.
	 */
	private void clearCache() {
		File cachePath = new File(AppSettings.appPath + File.separator + "cache");
		if (cachePath.exists()) {
			File[] fl = AppSettings.listBookFiles(cachePath);
			if (fl == null)
				return;

			int size = fl.length;
			for (int i = 0; i < size; i++) {
				if (!fl[i].isDirectory()) {
					fl[i].delete();
				}
			}
		}
	}

	/**
	 * Each step has its own try, so a failing config dump, site, history, rule or assort step is
	 * printed and skipped while the rest of the archive is still written. Failures outside those
	 * blocks, such as opening the output stream, abandon the run without posting msgid 2.
	 */
	final void runBackup() {
		try {
			// clear cache
			clearCache();

			// The archive path is built after clearCache has run, so the new archive is not among
			// the cache files it deletes.
			String bakfilename = AppSettings.appPath + File.separator
					+ "cache/aaback-"
					+ BookTool.timeFormat("%F_%H_%M", System.currentTimeMillis())
					+ ".aaback";

			ZipOutputStream zipstream = new ZipOutputStream(
					new FileOutputStream(bakfilename));

			try {
				String config = writeConfigBackup();
				addToZip(AppSettings.appPath + File.separator + "cache"
						+ File.separator, config, zipstream);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			int i, size = sites.size();
			SiteInfo siteinfo;
			for (i = 0; i < size; i++) {
				siteinfo = (SiteInfo) sites.get(i);
				try {
					// Only sites marked in use are archived, and their folders are taken from
					// AppSettings.appPath rather than the cache folder.
					if (siteinfo.isInuse()) {
						postMessage(0, AareadApp
								.getResourceString(R.string.backup_writing)
								+ siteinfo.getName());

						addToZip(AppSettings.appPath + File.separator, siteinfo
								.getName(), zipstream);
					}
					// This return skips the history, rule and assort entries as well as the
					// completion message.
					if (cancelled) {
						zipstream.finish();
						zipstream.close();
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// backup history
			try {
				if (includeHistoryBox.isChecked()) {
					AareadApp app = (AareadApp) context
							.getApplicationContext();
					// The history list is first saved as bookhis.xml in appPath, then zipped; its
					// name starts with "book", so it passes addToZip's filter.
					BookFileUtil.saveBookHisXml(app.getHistoryList());

					addToZip(AppSettings.appPath + File.separator,
							"bookhis.xml", zipstream);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// backup bookrule
			try {
				addToZip(AppSettings.appPath + File.separator,
						AppSettings.bookRuleFile, zipstream);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// backup assort
			try {
				addToZip(AppSettings.appPath + File.separator,
						AppSettings.assortFile, zipstream);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			zipstream.finish();
			zipstream.close();

			postMessage(2, bakfilename);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the checkboxes that the backup later reads, and puts the stored "username" (empty if
	 * unset) after a fixed label in the title. The OK listener receives this object.
	 */
	public synchronized void showBackupDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.backup_conf, null);

		includeBookImageBox = (CheckBox) rootView
				.findViewById(R.id.includebookimage);
		includeCacheBox = (CheckBox) rootView.findViewById(R.id.includecache);
		includeHistoryBox = (CheckBox) rootView.findViewById(R.id.includehis);

		Context app = context.getApplicationContext();
		SharedPreferences settings = app.getSharedPreferences(
				"aareaderconfig", Context.MODE_PRIVATE);
		String username = settings.getString("username", "");

		new AlertDialog.Builder(context)
				.setTitle(
						AareadApp.getResourceString(R.string.bookselectmanager)
								+ "  \u5907\u4efd\u7528\u6237\uff1a" + username)
				.setView(rootView).setPositiveButton(
						AareadApp.getResourceString(R.string.ok),
						new StartBackupClickListener(this)).setNegativeButton(
						AareadApp.getResourceString(R.string.cancel),
						new CancelBackupClickListener(this)).show();
	}
}
