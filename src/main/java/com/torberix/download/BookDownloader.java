/*
 * Fetches a book's chapter list and chapter pages through a site-specific page parser, and saves
 * text, images, fonts and unpacked archives under a per-book folder beneath AppSettings.appPath.
 * It also deletes those files on request. Long work is started through startTask on a CommandTask,
 * and progress text travels to a Handler as Bundle messages while the dialog methods run on the UI
 * side. loadBook must first set up bookInfo and the parser and append new chapters; the download
 * loops then walk the shared chapters list, either from chapterCursor or by per-chapter state, and
 * finish with saveBook. The parser is cached in pageInterface and reset to null whenever bookInfo
 * or its path changes, and abort raises the flag that every loop reads through isCancelled.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.a.WebActivity;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.BookParserImpl;
import com.torberix.download.booksite.HtmlContent;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.download.service.Cancellable;
import com.torberix.download.service.PlaceholderCallback;
import com.torberix.download.service.ProgressCallback;
import com.torberix.lbook.ChapterExporter;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ListItem;
import com.torberix.util.FileCopier;
import com.torberix.util.NameHasher;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.TextRun;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

public class BookDownloader extends ChapterEventDispatcher implements Cancellable {
	private String bookId = null;
	private String bookName = null;
	/**
	 * Source path and metadata of the book; null until loadBook, setBook, setBookAndChapters or
	 * loadFromDisk supplies it, and most methods dereference it without a check.
	 */
	BookInfo bookInfo;
	/**
	 * Besides showing progress, its Context is used to build the ProgressCallback passed to the
	 * parser; when it is null, downloads run with a null callback.
	 */
	ProgressDialog progressDialog = null;
	ProgressDialog waitDialog = null;
	/**
	 * Cached parser for bookInfo.bookPath, filled lazily by loadPageInterface and cleared whenever
	 * the book or its path is replaced.
	 */
	private PageInterface pageInterface = null;
	private WebActivity webDialog;
	/**
	 * Cancellation flag set by abort and read by every download and delete loop through
	 * isCancelled before each chapter.
	 */
	boolean aborted = false;
	private SiteDefine siteDefine;
	/**
	 * Task cancelled by abort alongside the parser.
	 */
	private PlaceholderCallback downloadTask = null;

	/**
	 * Index of the first chapter appended by the latest loadBook, so downloadRemaining fetches
	 * only chapters that were not in the list before.
	 */
	private int chapterCursor = 0;

	/**
	 * Shared list of ChapterItem objects; the loops address entries by position, so its order must
	 * match the chapter order saved by saveBook.
	 */
	private ArrayList chapters;
	private Handler handler;

	/**
	 * The id names the book's folder under AppSettings.appPath, and the name appears only in
	 * progress and confirmation texts.
	 */
	public BookDownloader(String id, String name) {
		this.bookName = name;
		this.bookId = id;
		pageInterface = null;
		chapters = new ArrayList();
		initHandler();
	}

	/**
	 * Leaves chapters null; it stays null until setBookAndChapters creates it.
	 */
	public BookDownloader() {
		initHandler();
	}

	/**
	 * Looks the parser up by bookInfo.bookPath only on first use, so bookInfo must already be set;
	 * the result is kept until a method resets the field.
	 */
	private PageInterface loadPageInterface() {
		if (pageInterface == null) {
			pageInterface = Sitemanager.findPageInterface(bookInfo.bookPath);
		}
		return pageInterface;
	}

	/**
	 * Counts the tree first so each deletion can be shown as deleted/found; both counters are
	 * reset so a second run does not continue from old totals.
	 */
	final void clearLocalFiles() {
		String bookDirPath = AppSettings.appPath + File.separator + bookId;
		File bookDir = new File(bookDirPath);
		foundCount = 0;
		deletedCount = 0;
		countFiles(bookDir);
		deleteRecursively(bookDir, true);
	}

	/**
	 * Deletes only the entries listed directly in the book folder, passing each path to
	 * BookFileUtil.deleteBook and posting the file name with its position.
	 */
	final void deleteFilesWithProgress() {
		String bookDirPath = AppSettings.appPath + File.separator + bookId;
		File bookDir = new File(bookDirPath);
		if (bookDir.exists()) {
			File[] filesToDelete = AppSettings.listBookFiles(bookDir);
			if (filesToDelete != null) {
				int fileCount = filesToDelete.length;
				for (int i = 0; i < fileCount; i++) {
					String msg = AareadApp.getResourceString(R.string.delete_file);
					String fileName = filesToDelete[i].getName();
					postProgress(0,
							((msg + "[" + fileName + "] ") + (i + 1)) + "/"
									+ (fileCount + 1));
					BookFileUtil.deleteBook(filesToDelete[i].getPath());
				}
			}
		}
	}

	private String downloadImageWithRetry(int index, String rawUrl,
			int totalCount, String bookDirPath, String filePrefix,
			String msgPrefix, String pageUrl, ProgressCallback progressCallback)
			throws UnsupportedEncodingException {
		StringBuilder localName = new StringBuilder();
		String encodedUrl = URLDecoder.decode(rawUrl, "UTF-8");
		int idx2 = encodedUrl.lastIndexOf("http://");
		if (idx2 > 0
				|| (idx2 = encodedUrl.lastIndexOf("https://")) > 0) {
			encodedUrl = encodedUrl.substring(idx2);
		}
		String htmlFileName = filePrefix + "_"
				+ buildFileName(index, encodedUrl);
		String localPath = bookDirPath + htmlFileName;
		// An old file at the target path is removed first, so a leftover copy can't hide a failed
		// download.
		deleteFile(localPath);
		localName.setLength(0);
		localName.append(msgPrefix + " [" + (index + 1) + "/" + totalCount
				+ AareadApp.getResourceString(R.string.total) + "]");
		postProgress(0, localName.toString());
		// At most six attempts are made: retry reaches 6 after the sixth try, which exceeds 5,
		// with a one-second pause between attempts.
		int retry = 0;
		boolean success = false;
		do {
			success = pageInterface.downloadWithCallback(progressCallback,
					pageUrl, encodedUrl, localPath, handler,
					888);
			retry++;
			if (success || retry > 5) {
				break;
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException interruptedEx) {
				interruptedEx.printStackTrace();
			}
		} while (!success);
		if (success) {
			return htmlFileName;
		}
		return null;
	}

	private String resolveCoverUrl(PageInterface pageImpl, BookInfo info) {
		return pageImpl.getCoverUrl(info.bookPath);
	}

	/**
	 * The step goes under "msgid" and the text under "msg" for DownloadMessageHandler. Exceptions
	 * are swallowed so reporting can never stop a download, and once release has nulled the
	 * handler the call does nothing.
	 */
	void postProgress(int step, String msg) {
		try {
			if (handler != null) {
				Message progress_msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				bundle.putInt("msgid", step);
				progress_msg.setData(bundle);
				handler.sendMessage(progress_msg);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * An inline Base64 font in the pair's value takes precedence over the URL in its key. Either
	 * way the font is saved as baseFilePath plus ".font", and only on success does the chapter
	 * record the relative path through setCoverPath. Failures are ignored so the chapter text is
	 * still saved.
	 */
	private void downloadChapterFont(PageInterface pageImpl, ChapterItem chapter,
			HtmlContent contentHolder, ProgressCallback progressCallback,
			String baseFilePath, String relativeBase) {
		KeyValuePair fontUrlValue = pageImpl.getChapterFont(contentHolder.html);
		if (fontUrlValue == null) {
			return;
		}
		String savePath = baseFilePath + ".font";
		String filePath = relativeBase + ".font";
		String fontBase64 = fontUrlValue.getValue();
		String fontUrl;
		if (fontBase64 != null && fontBase64.trim().length() > 0) {
			try {
				// Flag 0 is Base64.DEFAULT.
				byte[] fontData = Base64.decode(fontBase64, 0);
				BookFileUtil.writeBytesToFile(fontData, savePath);
				chapter.setCoverPath(filePath);
			} catch (Exception ignored) {
			}
		} else {
			fontUrl = fontUrlValue.getKey();
			if (fontUrl != null && fontUrl.trim().length() > 0) {
				try {
					boolean downloaded = pageImpl.downloadWithCallback(
							progressCallback, null, fontUrl, savePath, handler,
							888);
					if (downloaded) {
						chapter.setCoverPath(filePath);
					}
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Tells the parser whether the book folder still lacks book.img, checked before the chapter
	 * list is fetched in loadBook.
	 */
	private void updateCoverFlag(PageInterface pageImpl, String id, BookInfo book) {
		String coverFilePath = AppSettings.appPath + File.separator + id
				+ File.separator + "book.img";
		boolean shouldFetchCover = !BookFileUtil.fileExists(coverFilePath);
		pageImpl.setcheckcover(shouldFetchCover);
	}

	/**
	 * Skips the work when book.img already exists or the parser offers no cover URL. The book page
	 * is sent as referer except for wap.baidu.com paths, which get null.
	 */
	private void downloadCover(PageInterface pageImpl, String id, BookInfo book,
			ProgressCallback progressCallback) {
		String coverFilePath = AppSettings.appPath + File.separator + id
				+ File.separator + "book.img";
		if (BookFileUtil.fileExists(coverFilePath)) {
			return;
		}
		String coverUrl = resolveCoverUrl(pageImpl, book);
		if (coverUrl == null) {
			return;
		}
		try {
			if (book.bookPath.indexOf("wap.baidu.com") == -1) {
				pageImpl.downloadWithCallback(progressCallback, book.bookPath,
						coverUrl, coverFilePath, null, 200);
			} else {
				pageImpl.downloadWithCallback(progressCallback, null, coverUrl,
						coverFilePath, null, 200);
			}
			File coverFile = new File(coverFilePath);
			// Creates an empty file when the download left nothing, so later fileExists checks are
			// true and the cover is not requested again.
			if (!coverFile.exists()) {
				coverFile.createNewFile();
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Runs whose offset is 1 carry an image URL in their label. Each is downloaded and its label
	 * replaced by the local name, or the run is dropped from the parts when the download fails.
	 * index counts only image runs, so progress reads 1..totalImages.
	 */
	private void downloadChapterImages(ChapterExporter chapterExporter,
			String textBasePath, String bookDirPath, String filePrefix,
			String pageUrl, ProgressCallback progressCallback) {
		ArrayList textParts = chapterExporter.getParts();
		int totalImages = chapterExporter.getFileTotal();
		if (totalImages <= 0) {
			return;
		}
		int index = 0;
		Iterator textPartsIt = textParts.iterator();
		while (textPartsIt.hasNext()) {
			TextRun textRun = (TextRun) textPartsIt.next();
			if (textRun.offset == 1) {
				try {
					String localName = downloadImageWithRetry(index,
							textRun.label, totalImages, textBasePath,
							bookDirPath, filePrefix, pageUrl,
							progressCallback);
					if (localName != null && localName.length() > 0) {
						textRun.label = localName;
					} else {
						// Iterator.remove is used because removing through the list while
						// iterating would throw ConcurrentModificationException.
						textPartsIt.remove();
					}
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
				index++;
			}
		}
	}

	/**
	 * Counts children before the directory itself, so directories are included in foundCount and
	 * the total matches the number of deletions that deleteRecursively will report.
	 */
	private void countFiles(File file) {
		if (file.exists() && file != null) {
			if (file.isDirectory()) {
				File[] files = AppSettings.listBookFiles(file);
				if (files != null) {
					for (File child : files) {
						countFiles(child);
					}
				}
			}
			foundCount++;
			postProgress(0, "\u53d1\u73b0\u6587\u4ef6" + foundCount);
		}
	}

	/**
	 * Adds the absolute path of every .txt file in the tree as a chapter page; other files, such
	 * as the downloaded archive, are not added.
	 */
	private void collectTextFiles(File file, ChapterItem chapter) {
		if (file.exists() && file != null) {
			if (file.isDirectory()) {
				File[] files = AppSettings.listBookFiles(file);
				if (files != null) {
					for (File child : files) {
						collectTextFiles(child, chapter);
					}
				}
			} else if (file.getName().endsWith(".txt")) {
				chapter.addPage(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Deletes in post-order, so a directory's children are gone before the directory itself is
	 * passed to deleteBook. With showProgress false, as in downloadFile, no counters move and
	 * nothing is posted.
	 */
	private void deleteRecursively(File file, boolean showProgress) {
		if (file.exists() && file != null) {
			if (file.isDirectory()) {
				File[] files = AppSettings.listBookFiles(file);
				if (files != null) {
					for (File child : files) {
						deleteRecursively(child, showProgress);
					}
				}
			}
			if (showProgress) {
				deletedCount++;
				postProgress(0, AareadApp.getResourceString(R.string.delete_file)
						+ "[" + file.getName() + "] " + deletedCount + "/" + foundCount);
			}
			BookFileUtil.deleteBook(file.getPath());
		}
	}

	/**
	 * Shows the stopping dialog if one exists, then sets the flag before cancelling the task and
	 * parser, so a loop that resumes after the interrupted call sees isCancelled true and breaks.
	 */
	void abort(boolean aborted) {
		if (waitDialog != null) {
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.setIndeterminate(false);
			waitDialog.setCanceledOnTouchOutside(false);
			waitDialog.setCancelable(true);
			waitDialog.setMessage(AareadApp.getResourceString(R.string.stopping));
			waitDialog.show();
		}
		this.aborted = aborted;
		try {
			if (downloadTask != null) {
				downloadTask.cancel();
			}
			if (pageInterface != null) {
				pageInterface.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null entry is skipped, but its slot still counts toward the position shown in progress.
	 * Each saved image name is appended to the chapter's pages in array order.
	 */
	private void downloadImageUrls(String[] imageUrls, String textBasePath,
			String bookDirPath, String filePrefix, ChapterItem chapter,
			String pageUrl, ProgressCallback progressCallback) {
		if (imageUrls == null || imageUrls.length == 0) {
			return;
		}
		int totalCount = imageUrls.length;
		for (int i = 0; i < totalCount; i++) {
			String imgUrl = imageUrls[i];
			if (imgUrl == null) {
				continue;
			}
			try {
				String localName = downloadImageWithRetry(i, imgUrl, totalCount,
						textBasePath, bookDirPath, filePrefix, pageUrl,
						progressCallback);
				if (localName != null && localName.length() > 0) {
					chapter.addPage(localName);
				}
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
	}

	/**
	 * Page files are named from the hash of the page URL, so every sub-page of a chapter gets its
	 * own files. If the parser yields a ChapterExporter, the font and images are downloaded and
	 * the exporter writes the chapter, and the result is true. Otherwise plain content is fetched.
	 * Null content gives false. For plain content the result is whether the chapter now has all
	 * its pages.
	 */
	private boolean downloadChapterContent(PageInterface pageImpl,
			ChapterItem chapter, int chapterIndex, String pageUrl,
			String bookDirPath, HtmlContent contentHolder,
			ProgressCallback progressCallback) {
		String sanitizedUrl = toSafeName(pageUrl);
		String textBasePath = AppSettings.appPath + File.separator + bookId
				+ File.separator;
		String filePrefix = textBasePath + sanitizedUrl;
		ChapterExporter chapterExporter = pageImpl.getChapterImgContent(
				pageUrl, contentHolder.html);
		ChapterContent chapterContent;
		if (chapterExporter != null) {
			downloadChapterFont(pageImpl, chapter, contentHolder,
					progressCallback, filePrefix, sanitizedUrl);
			downloadChapterImages(chapterExporter, textBasePath, sanitizedUrl,
					bookDirPath, pageUrl, progressCallback);
			chapterExporter.exportChapter(chapter,
					textBasePath, sanitizedUrl, pageImpl.imgischapter());
			return true;
		} else {
			String savePath = filePrefix + ".txt";
			chapterContent = pageImpl.getChapterContent(pageUrl, contentHolder,
					savePath);
			if (chapterContent == null) {
				return false;
			}
			downloadChapterFont(pageImpl, chapter, contentHolder,
					progressCallback, filePrefix, sanitizedUrl);
			// The cast assumes the parser is a BookParserImpl; any failure, including a failed
			// cast, is printed and the chapter continues.
			try {
				((BookParserImpl) pageImpl).fixUrlPrevAndNext(chapters,
						chapterIndex, chapterContent);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			StringBuilder builder = new StringBuilder();
			if (chapterContent.isImgPage()) {
				String[] imageUrls = chapterContent.getImgList();
				downloadImageUrls(imageUrls, textBasePath, sanitizedUrl,
						bookDirPath, chapter, pageUrl, progressCallback);
			} else {
				savePath = filePrefix + ".txt";
				String localName = sanitizedUrl + ".txt";
				String resourceUrl = chapterContent.getContent();
				if (resourceUrl != null && resourceUrl.length() > 0) {
					// If BookTool.dostate reports nothing usable after the first write,
					// writeTextFile is tried as a second way to write the same text.
					BookFileUtil.writeStringToFile(resourceUrl, savePath);
					if (BookTool.dostate(savePath) <= 0) {
						try {
							BookFileUtil.writeTextFile(resourceUrl, savePath);
						} catch (Exception ignored) {
							ignored.printStackTrace();
						}
					}
				}
				// The page is recorded only when the file passes this check, so an empty or failed
				// write leaves the chapter incomplete.
				if (BookTool.dostate(savePath) > 0) {
					chapter.addPage(localName);
				}
			}
			builder.setLength(0);
			if (chapter.hasAllPages(bookId)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Handles chapters served as one downloadable file. The chapter folder is book folder plus
	 * title, is emptied and recreated, and receives the file. That file is unpacked, and every
	 * .txt inside becomes a page. Any exception gives false.
	 */
	private boolean downloadFile(PageInterface pageImpl, ChapterItem chapter,
			int chapterIndex, String pageUrl, String bookDirPath,
			ProgressCallback progressCallback) {
		String bookBasePath = AppSettings.appPath + File.separator + bookId + File.separator;
		String chapterDirPath = bookBasePath + chapter.title + File.separator;
		File chapterDir = new File(chapterDirPath);
		// Rejects a title that resolves outside the book folder, for example one containing "../",
		// before anything is deleted.
		if (!isInsideDir(new File(bookBasePath), chapterDir)) {
			return false;
		}
		deleteRecursively(chapterDir, false);
		if (!chapterDir.exists()) {
			chapterDir.mkdir();
		}
		int extIndex = pageUrl.lastIndexOf('.');
		// For ".../12.zip" the extension is ".zip", so chapter 5 is saved as "5.zip"; any other
		// extension gives the index followed by the current epoch seconds, with no extension.
		String extension = pageUrl.substring(extIndex).trim().toLowerCase();
		String fileName;
		if (!".txt".equals(extension)
				&& !".zip".equals(extension)
				&& !".rar".equals(extension)) {
			fileName = chapterIndex + ""
					+ Math.round(System.currentTimeMillis() / 1000L);
		} else {
			fileName = chapterIndex + extension;
		}
		String targetPath = chapterDirPath + fileName;
		try {
			boolean downloaded = pageImpl.downloadWithCallback(progressCallback, null,
					pageUrl, targetPath, handler, 888);
			if (downloaded) {
				FileCopier.unpack(chapterDirPath, targetPath);
				collectTextFiles(chapterDir, chapter);
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The base gets a trailing separator so that
	 * "/a/book1" is not treated as a prefix of "/a/book10".
	 */
	private boolean isInsideDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String buildFileName(int index, String url) {
		String[] parts = url.split("/");
		String lastPart = parts[parts.length - 1];
		if (lastPart == null || lastPart.trim().length() == 0
				|| lastPart.indexOf("?") >= 0 || lastPart.indexOf("aspx") >= 0) {
			lastPart = index + "_" + NameHasher.hash(url)
					+ ".gif";
		}
		return lastPart;
	}

	private int foundCount;

	private int deletedCount;

	/**
	 * Returns 0 when new chapters were appended and saved. It returns -1 when there is neither a
	 * book nor a source URL, and -2 when no parser matches or the site lists no new chapters. A
	 * non-null URL replaces the book path and forces a fresh parser lookup.
	 */
	int loadBook(String sourceUrl) {
		String infoMsg;
		chapterCursor = 0;
		ArrayList chapters = this.chapters;
		infoMsg = AareadApp.getResourceString(R.string.reading) + bookName;
		postProgress(0, infoMsg);
		if (bookInfo == null) {
			if (sourceUrl == null) {
				infoMsg = AareadApp.getResourceString(R.string.no_source_address);
				postProgress(0, infoMsg);
				return -1;
			}
			bookInfo = new BookInfo();
			bookInfo.bookName = bookName;
			bookInfo.totalchapter = 0;
			pageInterface = null;
			siteDefine = null;
		}
		if (sourceUrl != null) {
			bookInfo.bookPath = sourceUrl;
			pageInterface = null;
		}
		pageInterface = loadPageInterface();
		if (pageInterface == null) {
			infoMsg = AareadApp.getResourceString(R.string.no_source_address);
		} else {
			((BaseBookParse) pageInterface).setHandler(handler);
			postProgress(0, AareadApp.getResourceString(R.string.get_catalog)
					+ bookName);
			ArrayList items = new ArrayList();
			ProgressCallback progress;
			if (progressDialog != null) {
				progress = new ProgressCallback(progressDialog.getContext(),
						this, -1, "", " ");
			} else {
				progress = null;
			}
			int lastPageSize = bookInfo.lastPageSize;
			// The old chapter count becomes the cursor and is passed in totalchapter before
			// getChapterList runs; after new items are appended it is raised to the full count.
			chapterCursor = chapters.size();
			updateCoverFlag(pageInterface, bookId, bookInfo);
			bookInfo.totalchapter = chapterCursor;
			pageInterface.getChapterList(bookInfo, items, progress);
			int count = items.size();
			if (count == 0) {
				infoMsg = AareadApp.getResourceString(R.string.no_new_chapter);
			} else {
				for (int i = 0; i < count; i++) {
					ChapterItem tempChapter = new ChapterItem();
					tempChapter.loadFrom((ListItem) items.get(i));
					chapters.add(tempChapter);
				}
				downloadCover(pageInterface, bookId, bookInfo, progress);
				bookInfo.totalchapter = chapters.size();
				// The last listed item supplies the latest-update title and its note, with nulls
				// stored as empty strings.
				ListItem last = (ListItem) items.get(count - 1);
				bookInfo.lastupdate = BookFileUtil.nullToEmpty(last.title);
				bookInfo.lastdate = BookFileUtil.nullToEmpty(last.note);
				saveBook();
				return 0;
			}
		}
		postProgress(0, infoMsg);
		return -2;
	}

	/**
	 * Returns whether the chapter at index was fully downloaded. The chapter's author field holds
	 * the page URL used throughout. The chapter's old files are deleted first, and an empty URL is
	 * filled in by the parser before fetching. Compressed chapters go to downloadFile, and sites
	 * without sub-list rules are fetched as one page. Otherwise the chapter is assembled from
	 * sub-pages, and any failed sub-page resets the chapter and returns false.
	 */
	private boolean downloadChapter(int index, String statusMsg) {
		ChapterItem chapter = (ChapterItem) chapters.get(index);
		pageInterface = loadPageInterface();
		if (pageInterface == null) {
			postProgress(0, AareadApp.getResourceString(R.string.no_source_address));
			return true;
		}
		((BaseBookParse) pageInterface).setHandler(handler);
		chapter.deleteFiles(bookId);
		ProgressCallback progressCallback;
		if (progressDialog != null) {
			progressCallback = new ProgressCallback(progressDialog.getContext(), this,
					-1, "", " ");
		} else {
			progressCallback = null;
		}
		try {
			String author = chapter.author;
			if (author == null || author.length() == 0) {
				((BookParserImpl) pageInterface).fixUrlFromContentOnDownload(
						chapters, index, null, progressCallback);
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		SiteDefine siteDef = pageInterface.getSiteDefine();
		if (siteDef.chapterIsCompress) {
			return downloadFile(pageInterface, chapter, index, chapter.author,
					statusMsg, progressCallback);
		}
		HtmlContent mainContent = pageInterface.getChapterHtml(chapter.author,
				bookInfo.bookPath, progressCallback);
		if (mainContent == null) {
			return false;
		}
		if (siteDef.sublistrulebase == null
				|| siteDef.sublistrulebase.length() == 0
				|| siteDef.sublistruleurl == null
				|| siteDef.sublistruleurl.length() == 0) {
			return downloadChapterContent(pageInterface, chapter, index,
					chapter.author, statusMsg, mainContent, progressCallback);
		}
		ArrayList subUrls = new ArrayList();
		if (pageInterface.getSiteDefine().firstsuburlnotexit) {
			// The main page URL is put at the head of the list before the first parse, so it is
			// saved as the first part.
			subUrls.add(0, chapter.author);
		}
		String prevSuburl = null;
		String lastSuburl = chapter.author;
		HtmlContent subContent = mainContent;
		String nextSuburl;
		// repeat until a round of sub-pages ends on the same page as the round before
		while (prevSuburl == null || !prevSuburl.equals(lastSuburl)) {
			pageInterface.doParseSubChapterList(subUrls, chapter.author,
					subContent.html);
			if (subUrls.size() == 0) {
				// When the first round finds no sub-pages, the main page is treated as the whole
				// chapter.
				if (prevSuburl == null) {
					return downloadChapterContent(pageInterface, chapter, index,
							chapter.author, statusMsg, mainContent, progressCallback);
				}
				return true;
			}
			nextSuburl = lastSuburl;
			for (int j = 0; j < subUrls.size(); j++) {
				nextSuburl = (String) subUrls.get(j);
				if (!nextSuburl.equals(chapter.author)) {
					progressCallback.setTitle(chapter.title + "_" + j);
					subContent = pageInterface.getChapterHtml(nextSuburl,
							bookInfo.bookPath, progressCallback);
				} else {
					// The main page is reused instead of fetched again when it appears in the
					// list.
					subContent = mainContent;
				}
				if (subContent == null) {
					chapter.reset();
					return false;
				}
				boolean downloadSuccess = downloadChapterContent(
						pageInterface, chapter, index, nextSuburl,
						statusMsg, subContent, progressCallback);
				if (!downloadSuccess) {
					chapter.reset();
					return downloadSuccess;
				}
			}
			prevSuburl = lastSuburl;
			subUrls.clear();
			lastSuburl = nextSuburl;
		}
		return true;
	}

	/**
	 * Hashing turns any URL into a name usable as a file name.
	 */
	private String toSafeName(String rawName) {
		return NameHasher.hash(rawName);
	}

	private void deleteFile(String path) {
		if (path == null) {
			return;
		}
		BookFileUtil.deleteBook(path);
	}

	/**
	 * From API 11 onward each task gets a new cached thread pool, so tasks don't wait behind the
	 * shared serial executor. The action word is interpreted by CommandTask.
	 */
	void startTask(String action) {
		if (Build.VERSION.SDK_INT >= 11) {
			new CommandTask(this).executeOnExecutor(
					Executors.newCachedThreadPool(), new String[] { action });
		} else {
			new CommandTask(this).execute(new String[] { action });
		}
	}

	/**
	 * Full-screen theme when AppSettings.fullShown is set; the key listener lets a menu key close
	 * the dialog.
	 */
	private WebActivity createContentDialog(Context context) {
		WebActivity popup = new WebActivity(context,
				AppSettings.fullShown ? R.style.Theme_FullImgScreen
						: R.style.Theme_DialogNoTitle);
		popup.setCanceledOnTouchOutside(true);
		popup.setOnKeyListener(new MenuKeyDismissListener(this));
		return popup;
	}

	/**
	 * Unlike startDeleteTask and startTruncateTask, this dialog has a cancel-all button handled by
	 * ProgressDialogClickListener.
	 */
	final void showProgress(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp.getResourceString(R.string.please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.setButton(AareadApp.getResourceString(R.string.cancel_all), new ProgressDialogClickListener(this,
				context));
		progressDialog.show();
	}

	private void initHandler() {
		handler = new DownloadMessageHandler(this);
	}

	/**
	 * Nothing changes if the book folder doesn't exist. Otherwise BookFileUtil.parseBookInfo
	 * rebuilds bookInfo and fills chapters. The parser caches are reset, and history and status
	 * are loaded only when parsing produced a book.
	 */
	private void loadFromDisk() {
		String infoPath = AppSettings.appPath + File.separator + this.bookId
				+ File.separator;
		File bookDir = new File(infoPath);
		if (!bookDir.exists()) {
			return;
		}
		bookInfo = BookFileUtil.parseBookInfo(bookId, chapters);
		siteDefine = null;
		pageInterface = null;
		if (bookInfo == null) {
			return;
		}
		BookFileUtil.loadBookHistory(bookId, bookInfo);
		BookFileUtil.loadBookStatus(bookId, bookInfo);
	}

	/**
	 * Downloads chapters from chapterCursor to the end, so it relies on loadBook having set the
	 * cursor. A chapter that fails within three seconds gets one more try after a one-second
	 * pause; a failure after, say, five seconds is not retried.
	 */
	final void downloadRemaining() {
		ArrayList chapterList = chapters;
		if (chapterList == null || chapterList.size() == 0) {
			return;
		}
		int total = chapterList.size();
		if (total <= chapterCursor) {
			postProgress(0,
					AareadApp.getResourceString(R.string.no_new_chapter));
			return;
		}
		StringBuilder statusBuilder = new StringBuilder();
		for (int i = chapterCursor; i < total; i++) {
			ChapterItem chapter = (ChapterItem) chapterList.get(i);
			statusBuilder.setLength(0);
			statusBuilder.append(AareadApp
					.getResourceString(R.string.downloading_chapter));
			statusBuilder.append(bookName).append("\n[").append(i + 1)
					.append("/").append(total).append("]\n")
					.append(chapter.title);
			String status = statusBuilder.toString();
			postProgress(0, status);
			try {
				if (isCancelled()) {
					break;
				}
				long startTime = System.currentTimeMillis();
				boolean success = downloadChapter(i, status);
				if ((System.currentTimeMillis() - startTime) < 3000 && !success) {
					Thread.sleep(1000L);
					downloadChapter(i, status);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		saveBook();
		statusBuilder.setLength(0);
	}

	/**
	 * Walks the whole list and downloads only chapters whose pages are not all present, creating
	 * the book folder first if needed; the quick-failure retry is the same as in
	 * downloadRemaining.
	 */
	final void downloadMissing() {
		ArrayList chapters = this.chapters;
		if (chapters == null || chapters.size() == 0) {
			return;
		}
		String bookPath = AppSettings.appPath + File.separator + bookId
				+ File.separator;
		File currentBookDir = new File(bookPath);
		if (!currentBookDir.exists()) {
			currentBookDir.mkdir();
		}
		int total = chapters.size();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < total; i++) {
			ChapterItem chapter = (ChapterItem) chapters.get(i);
			if (!chapter.hasAllPages(bookId)) {
				sb.setLength(0);
				sb.append(AareadApp
						.getResourceString(R.string.downloading_chapter));
				sb.append(bookName).append("\n[").append(i + 1).append("/")
						.append(total).append("]\n").append(chapter.title);
				String msg = sb.toString();
				postProgress(0, msg);
				try {
					if (isCancelled()) {
						break;
					}
					long startTime = System.currentTimeMillis();
					boolean success = downloadChapter(i, msg);
					if ((System.currentTimeMillis() - startTime) < 3000 && !success) {
						Thread.sleep(1000L);
						downloadChapter(i, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		saveBook();
		sb.setLength(0);
	}

	/**
	 * Downloads every chapter whose finished flag is set, with the same quick-failure retry.
	 */
	final void downloadFlagged() {
		ArrayList chapters = this.chapters;
		if (chapters == null || chapters.size() == 0) {
			return;
		}
		String bookPath = (AppSettings.appPath + File.separator + bookId)
				+ File.separator;
		File currentBook = new File(bookPath);
		if (!currentBook.exists()) {
			currentBook.mkdir();
		}
		StringBuilder sb = new StringBuilder();
		int total = chapters.size();
		for (int i = 0; i < total; i++) {
			ChapterItem chapter = (ChapterItem) chapters.get(i);
			if (chapter == null) {
				return;
			}
			if (chapter.finished) {
				sb.setLength(0);
				sb.append(AareadApp
						.getResourceString(R.string.downloading_chapter));
				sb.append(bookName).append("\n[").append(i + 1).append("/")
						.append(total).append("]\n").append(chapter.title);
				String msg = sb.toString();
				postProgress(0, msg);
				try {
					if (isCancelled()) {
						break;
					}
					long startTime = System.currentTimeMillis();
					boolean success = downloadChapter(i, msg);
					if ((System.currentTimeMillis() - startTime) < 3000 && !success) {
						Thread.sleep(1000L);
						downloadChapter(i, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		saveBook();
		sb.setLength(0);
	}

	/**
	 * Deletes the files of chapters whose finished flag is set but keeps their entries in the
	 * list, then saves the book.
	 */
	final void updateFlagged() {
		ArrayList chapters = this.chapters;
		if (chapters == null || chapters.size() == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		int total = chapters.size();
		for (int i = 0; i < total; i++) {
			ChapterItem chapter = (ChapterItem) chapters.get(i);
			if (chapter.finished) {
				sb.setLength(0);
				sb.append(AareadApp
						.getResourceString(R.string.delete_chapter_files));
				sb.append(bookName).append("\n[").append(i + 1).append("/")
						.append(total).append("]\n").append(chapter.title);
				postProgress(0, sb.toString());
				try {
					if (isCancelled()) {
						break;
					}
					chapter.deleteFiles(bookId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		chapters.trimToSize();
		saveBook();
		sb.setLength(0);
	}

	/**
	 * Walks backwards so removing entry i shifts only entries already visited; going forward,
	 * removing index 5 of 10 would move the old index 6 into slot 5 and skip it.
	 */
	final void deleteFlaggedChapters() {
		ArrayList chapters = this.chapters;
		if (chapters == null || chapters.size() == 0) {
			return;
		}
		int total = chapters.size();
		StringBuilder sb = new StringBuilder();
		for (int i = total - 1; i >= 0; i--) {
			ChapterItem chapter = (ChapterItem) chapters.get(i);
			if (chapter.finished) {
				sb.setLength(0);
				sb.append(AareadApp
						.getResourceString(R.string.delete_selected_chapters))
						.append(bookName).append("\n[").append(i + 1)
						.append("/").append(total).append("]\n")
						.append(chapter.title);
				postProgress(0, sb.toString());
				try {
					if (isCancelled()) {
						break;
					}
					chapter.deleteFiles(bookId);
					chapters.remove(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		chapters.trimToSize();
		// With entries removed, the stored count and last-page markers are reset so they don't
		// point past the shortened list.
		bookInfo.totalchapter = chapters.size();
		bookInfo.lastPageUrl = "";
		bookInfo.lastPageSize = 0;
		saveBook();
		BookFileUtil.saveModifyTime(bookId, bookInfo, 0L);
		sb.setLength(0);
	}

	/**
	 * Opens the book's own page in a web dialog, enabling JavaScript only when the matching site
	 * info asks for it.
	 */
	public void showBookDialog(Context context) {
		if (bookInfo == null) {
			return;
		}
		webDialog = createContentDialog(context);
		if (webDialog.isShowing()) {
			webDialog.cancel();
			return;
		}
		SiteInfo siteInfo = Sitemanager.findSiteInfo(bookInfo.bookPath);
		boolean isJavascriptNeeded = false;
		if (siteInfo != null) {
			isJavascriptNeeded = siteInfo.isIsneedjavascript();
		}
		webDialog.show();
		webDialog.loadUrl(bookInfo.bookPath, Boolean.valueOf(isJavascriptNeeded));
	}

	/**
	 * Same as showBookDialog, but loads the chapter's URL, which is held in its author field.
	 */
	public void showChapterDialog(Context context, ChapterItem chapter) {
		if (chapter == null) {
			return;
		}
		webDialog = createContentDialog(context);
		if (webDialog.isShowing()) {
			webDialog.cancel();
			return;
		}
		SiteInfo siteInfo = Sitemanager.findSiteInfo(chapter.author);
		boolean isJavascriptNeeded = false;
		if (siteInfo != null) {
			isJavascriptNeeded = siteInfo.isIsneedjavascript();
		}
		webDialog.show();
		webDialog.loadUrl(chapter.author, Boolean.valueOf(isJavascriptNeeded));
	}

	/**
	 * Clears both caches so the parser and site definition are looked up again for the new path.
	 */
	public void setBook(BookInfo info) {
		this.bookInfo = info;
		pageInterface = null;
		siteDefine = null;
	}

	/**
	 * The existing list object is refilled rather than replaced, so a list obtained earlier from
	 * getChapters shows the new entries.
	 */
	public void setBookAndChapters(BookInfo info, ArrayList list) {
		this.bookInfo = info;
		siteDefine = null;
		pageInterface = null;
		if (chapters == null) {
			chapters = new ArrayList();
		} else {
			chapters.clear();
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			ChapterItem chapter = (ChapterItem) it.next();
			chapters.add(chapter);
		}
	}

	public void setBookId(String id) {
		this.bookId = id;
	}

	/**
	 * The dialog has no cancel button, and the task runs the "delete" action.
	 */
	public void startDeleteTask(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp.getResourceString(R.string.please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		startTask("delete");
	}

	/**
	 * The dialog cannot be dismissed by the user while the task runs.
	 */
	public void startTruncateTask(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp.getResourceString(R.string.please_wait));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		startTask("trancate");
	}

	/**
	 * Only the positive button's listener starts any work; the negative one gets its own listener.
	 */
	public void confirmDelete(Context context) {
		new android.app.AlertDialog.Builder(context)
				.setTitle(AareadApp.getResourceString(R.string.confirm))
				.setMessage(AareadApp.getResourceString(R.string.delete_book_confirmation_text)
						+ "《" + bookName + "》？")
				.setPositiveButton(AareadApp.getResourceString(R.string.ok),
						new ContextActionClickListener(this, context))
				.setNegativeButton(AareadApp.getResourceString(R.string.cancel),
						new CancelSignalClickListener(this)).show();
	}

	public void startRefresh(Context context) {
		showProgress(context);
		startTask("fresh");
	}

	public void startUpdate(Context context) {
		showProgress(context);
		startTask("update");
	}

	/**
	 * Static, so it is shared by all instances; release sets it to null.
	 */
	static String sTempPath = "";

	public void dismissDialogs() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		if (webDialog != null) {
			webDialog.dismiss();
			webDialog = null;
		}
	}

	public void startUpdateAndOpen(Context context) {
		showProgress(context);
		startTask("updateandopen");
	}

	/**
	 * Pending handler messages are removed before the handler is dropped, so queued progress text
	 * is not delivered afterwards. Later postProgress calls do nothing.
	 */
	public void release() {
		bookInfo = null;
		downloadTask = null;
		pageInterface = null;
		bookId = null;
		bookName = null;
		downloadTask = null;
		sTempPath = null;
		siteDefine = null;
		dismissDialogs();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (chapters != null) {
			chapters.clear();
			chapters.trimToSize();
			chapters = null;
		}
	}

	public void confirmClearAll(Context context) {
		new android.app.AlertDialog.Builder(context)
				.setTitle(AareadApp.getResourceString(R.string.confirm))
				.setMessage(AareadApp
						.getResourceString(R.string.clear_all_confirmation_text))
				.setPositiveButton(AareadApp.getResourceString(R.string.ok),
						new RemoveChapterClickListener(this, context))
				.setNegativeButton(AareadApp.getResourceString(R.string.cancel),
						new CancelRequestClickListener(this)).show();
	}

	/**
	 * Closes the page inside the web dialog rather than the dialog itself, and only when it is
	 * showing.
	 */
	public void cancelDialog() {
		if (webDialog != null && webDialog.isShowing()) {
			webDialog.closePage();
		}
	}

	public void confirmTruncate(Context context) {
		new android.app.AlertDialog.Builder(context)
				.setTitle(AareadApp.getResourceString(R.string.confirm))
				.setMessage(AareadApp.getResourceString(R.string.truncate_confirmation_text))
				.setPositiveButton(AareadApp.getResourceString(R.string.ok),
						new TruncateConfirmListener(this, context))
				.setNegativeButton(AareadApp.getResourceString(R.string.cancel),
						new CancelActionClickListener(this)).show();
	}

	/**
	 * Cached after the first lookup by book path; returns null when no book is set.
	 */
	public SiteDefine resolveSiteDefine() {
		if (bookInfo == null) {
			return null;
		}
		if (siteDefine != null) {
			return siteDefine;
		}
		siteDefine = Sitemanager.findSiteDef(bookInfo.bookPath);
		return siteDefine;
	}

	public void startTruncate(Context context) {
		showProgress(context);
		startTask("truncate");
	}

	public String getBookId() {
		return bookId;
	}

	/**
	 * Only reloads when a chapter list exists, since loadFromDisk fills the list in place.
	 */
	public void reload() {
		if (chapters != null) {
			chapters.clear();
			chapters.trimToSize();
			loadFromDisk();
		}
	}

	public ArrayList getChapters() {
		return chapters;
	}

	public BookInfo getBookInfo() {
		return bookInfo;
	}

	/**
	 * Writes the book XML with its chapter list, then the unread state. An IOException is printed,
	 * not rethrown, so callers cannot tell whether the save failed.
	 */
	public void saveBook() {
		try {
			postProgress(0,
					AareadApp.getResourceString(R.string.saving_data));
			BookFileUtil.saveBookXml(bookId, bookInfo, chapters);
			BookFileUtil.updateUnread(bookId, bookInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blank path or one of the three listed hosts gives false; any other path is decided by
	 * hasImageChapters.
	 */
	public boolean isImageBook() {
		if (bookInfo.bookPath == null
				|| bookInfo.bookPath.trim().length() == 0) {
			return false;
		}
		if (bookInfo.bookPath.indexOf("www.wenku8.com") >= 0) {
			return false;
		}
		if (bookInfo.bookPath.indexOf("www.wenku8.cn") >= 0) {
			return false;
		}
		if (bookInfo.bookPath.indexOf("bbs.voc.com.cn") >= 0) {
			return false;
		}
		return hasImageChapters();
	}

	/**
	 * If no parser matches, a non-blank path is reported as an image book; otherwise the parser's
	 * imgischapter decides.
	 */
	public boolean hasImageChapters() {
		if (pageInterface == null) {
			pageInterface = loadPageInterface();
			if (pageInterface == null) {
				if (bookInfo.bookPath == null
						|| bookInfo.bookPath.trim().length() == 0) {
					return false;
				}
				return true;
			}
		}
		return pageInterface.imgischapter();
	}

	@Override
	public boolean isCancelled() {
		return aborted;
	}
}
