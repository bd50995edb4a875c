/*
 * Downloads a book's chapters in parallel. A constructor chooses which chapters to queue,
 * startDownload submits DownloadWorker tasks to a cached thread pool and blocks until they end,
 * and each worker keeps calling downloadNextChapter to take one chapter from the shared pending
 * list. A chapter is fetched as HTML, optionally followed across sub-pages, and saved as text,
 * images or an unpacked archive under AppSettings.appPath/bookDirName. Progress goes out as
 * broadcasts, fully saved chapters are reported to the BookDownloadQueue, and the book XML is
 * saved each time the waiting thread is woken. cancel() sets a flag that the download loops poll,
 * aborts the page source and cancels the futures.
 */
package com.torberix.download.service;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookInfo;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterContent;
import com.torberix.download.BookFileUtil;
import com.torberix.download.KeyValuePair;
import com.torberix.download.booksite.BookParserImpl;
import com.torberix.download.booksite.HtmlContent;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.lbook.ChapterExporter;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.FileCopier;
import com.torberix.util.NameHasher;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.TextRun;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChapterDownloader implements Cancellable {
    /**
     * Constructors set it to false; once cancel() sets it, nothing here clears it again, and
     * ProgressCallback reads it through isCancelled.
     */
    private boolean cancelled = false;
    private Context context;
    private String bookDirName;
    private BookInfo bookInfo;
    private PageInterface pageSource;
    /**
     * The full chapter list: items get rank set to their index in it, and it is what gets written
     * back to the book XML.
     */
    private ArrayList chapters;
    /**
     * Chapters still to fetch; workers remove from the front under synchronized(this), and
     * startDownload clears it and sets it to null after every worker has ended.
     */
    private ArrayList pendingChapters;

    /**
     * Static, so shared by every downloader: counts chapters that still failed after their
     * retries. startDownload and each fully saved chapter reset it to 0, and DownloadWorker stops
     * at 10 when vipSite is set.
     */
    static int failCount = 0;
    private BookDownloadQueue callback;
    /**
     * Counts downloadNextChapter calls; each time it reaches notifyThreshold it restarts at 0 and
     * wakes startDownload, so with threshold 10 the calls 10, 20, 30 trigger a save of the book
     * XML.
     */
    private int notifyCounter = 0;

    /**
     * Number of running workers, changed under stateLock; startDownload waits while it is above
     * zero.
     */
    int activeThreads = 0;
    /**
     * Used as a plain monitor: every wait and notify in this code goes through
     * synchronized(stateLock), not lock() and unlock().
     */
    Lock stateLock;
    /**
     * Futures of submitted workers, so cancel() and a new startDownload can cancel them.
     */
    List futures;

    /**
     * queueSize and queueTotal are both set once to the number of queued chapters; completedCount
     * counts chapters taken so sendUpdateBroadcast can show remaining out of total.
     */
    private int queueSize = 0;
    private int queueTotal = 0;
    private int completedCount = 0;
    private StringBuilder textBuffer = new StringBuilder();
    /**
     * True when the book's site address is one of checkSpecialSite's fixed list; makes workers
     * give up after 10 failed chapters.
     */
    boolean vipSite = false;

    private ExecutorService threadPool = Executors.newCachedThreadPool();
    private int notifyThreshold = 10;

    /**
     * Cancels with interruption each future not yet done or cancelled, then forgets all of them;
     * an exception from one cancel is swallowed so the rest are still processed.
     */
    private void cancelFutures() {
        for (Future future : (List<Future>) futures) {
            try {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                }
            } catch (Exception e) {
            }
        }
        futures.clear();
    }

    /**
     * Queues every chapter not yet fully on disk, and sets each item's rank to its list index so
     * later steps can find it again in chapters.
     */
    public ChapterDownloader(BookDownloadQueue callback, Context context, String bookDirName,
                             BookInfo bookInfo, PageInterface pageSource, ArrayList chapters) {
        this.futures = new ArrayList();
        this.callback = callback;
        this.context = context;
        this.bookDirName = bookDirName;
        this.stateLock = new ReentrantLock();
        this.bookInfo = bookInfo;
        this.pageSource = pageSource;
        this.chapters = chapters;
        this.pendingChapters = new ArrayList();

        ArrayList chapterList = this.chapters;
        ArrayList queueList = this.pendingChapters;
        int count = chapterList.size();

        // If anything throws during the scan, the queue keeps what was added so far while
        // queueSize and queueTotal stay 0.
        try {
            for (int idx = 0; idx < count; idx++) {
                ChapterItem item = (ChapterItem) chapterList.get(idx);
                item.rank = idx;
                if (!item.hasAllPages(bookDirName)) {
                    queueList.add(item);
                }
            }
            this.queueSize = queueList.size();
            this.queueTotal = this.queueSize;
        } catch (Exception ex) {
        }
    }

    /**
     * Queues the inclusive index range startIdx..endIdx whether or not pages already exist; endIdx
     * is clamped to the last index, so 5..99 on a 20-chapter list queues 5..19.
     */
    public ChapterDownloader(BookDownloadQueue callback, Context context, String bookDirName,
                             BookInfo bookInfo, PageInterface pageSource, ArrayList chapters,
                             int startIdx, int endIdx) {
        this.futures = new ArrayList();
        this.callback = callback;
        this.context = context;
        this.stateLock = new ReentrantLock();
        this.bookDirName = bookDirName;
        this.cancelled = false;
        this.bookInfo = bookInfo;
        this.pageSource = pageSource;
        this.chapters = chapters;
        this.pendingChapters = new ArrayList();

        if (endIdx >= this.chapters.size()) {
            endIdx = this.chapters.size() - 1;
        }

        ArrayList chapterList = this.chapters;
        ArrayList queueList = this.pendingChapters;

        // A negative startIdx throws on the first get and the catch leaves the queue empty with
        // queueSize 0; a startIdx past endIdx queues nothing.
        try {
            for (int idx = startIdx; idx <= endIdx; idx++) {
                ChapterItem item = (ChapterItem) chapterList.get(idx);
                item.rank = idx;
                queueList.add(item);
            }
            this.queueSize = queueList.size();
            this.queueTotal = this.queueSize;
        } catch (Exception ex) {
        }
    }

    /**
     * Queues from startIdx to the end of the list, leaving out fully present chapters only when
     * skipExisting is true; a startIdx outside 0..size-1, such as 20 on a 20-chapter list, queues
     * nothing.
     */
    public ChapterDownloader(BookDownloadQueue callback, Context context, String bookDirName,
                             BookInfo bookInfo, PageInterface pageSource, ArrayList chapters,
                             int startIdx, boolean skipExisting) {
        this.futures = new ArrayList();
        this.callback = callback;
        this.context = context;
        this.stateLock = new ReentrantLock();
        this.bookDirName = bookDirName;
        this.cancelled = false;
        this.bookInfo = bookInfo;
        this.pageSource = pageSource;
        this.chapters = chapters;
        this.pendingChapters = new ArrayList();

        ArrayList chapterList = this.chapters;
        ArrayList queueList = this.pendingChapters;
        int count = chapterList.size();

        if (startIdx >= 0 && startIdx <= count - 1) {
            for (int idx = startIdx; idx < count; idx++) {
                ChapterItem item = (ChapterItem) chapterList.get(idx);
                item.rank = idx;
                if (!skipExisting || !item.hasAllPages(bookDirName)) {
                    queueList.add(item);
                }
            }
        }

        this.queueSize = queueList.size();
        this.queueTotal = this.queueSize;
    }

    /**
     * Downloads one image and returns its local name namePrefix_fileName, relative to saveDir, or
     * null on failure or cancellation; the progress label reads like "[<image label>3/12] " for
     * imgIndex 2 of 12.
     */
    private String downloadImage(int imgIndex, int imgTotal, int threadNum, String imgUrl,
                                 String saveDir, String namePrefix, String chapterTitle,
                                 String referer) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        StringBuilder tmp = new StringBuilder();

        ProgressCallback progressCallback = new ProgressCallback(this.context, this, threadNum,
                chapterTitle, tmp.append("[" + AareadApp.getResourceString(R.string.download_img_str)).append(imgIndex + 1).append("/").append(imgTotal).append("] ").toString());

        String decodedUrl = URLDecoder.decode(imgUrl, "UTF-8");
        int httpIdx = decodedUrl.lastIndexOf("http://");
        if (httpIdx <= 0) {
            httpIdx = decodedUrl.lastIndexOf("https://");
            if (httpIdx > 0) {
                decodedUrl = decodedUrl.substring(httpIdx);
            }
        } else {
            decodedUrl = decodedUrl.substring(httpIdx);
        }

        String fileName = resolveFileName(imgIndex, decodedUrl);

        sb.setLength(0);
        sb.append(namePrefix);
        sb.append("_");
        sb.append(fileName);
        String localName = sb.toString();

        sb.setLength(0);
        String fullPath = sb.append(saveDir).append(localName).toString();

        boolean downloaded = false;
        int attempts = 0;

        // A cancel seen before or after a try ends the loop at once; otherwise it stops on success
        // or when attempts passes 5, giving at most six tries one second apart, and an interrupted
        // sleep is only logged so retrying continues.
        while (true) {
            if (this.cancelled) {
                break;
            }

            downloaded = this.pageSource.downloadWithCallback(progressCallback, referer, decodedUrl, fullPath, null, 888);

            if (this.cancelled) {
                break;
            }

            attempts++;
            if (downloaded || attempts > 5) {
                break;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        if (downloaded) {
            return localName;
        }
        return null;
    }

    /**
     * Uses the URL's last path segment as file name unless it is blank or contains "?" or "aspx";
     * then it builds index_hash.gif, so index 3 gives "3_" plus NameHasher's hash of the URL plus
     * ".gif". split drops trailing empty strings, so a URL ending in "/" yields the segment before
     * it.
     */
    private final String resolveFileName(int imgIndex, String imgUrl) {
        String[] urlSegments = imgUrl.split("/");
        String fileName = urlSegments[urlSegments.length - 1];

        if (fileName == null || fileName.trim().length() == 0 || fileName.indexOf("?") >= 0 || fileName.indexOf("aspx") >= 0) {
            StringBuilder gen = new StringBuilder();
            fileName = gen.append(imgIndex).append("_").append(this.urlHash(imgUrl)).append(".gif").toString();
        }

        return fileName;
    }

    private String urlHash(String input) {
        return NameHasher.hash(input);
    }

    /**
     * Walks the exporter's parts and downloads only runs whose offset is 1, replacing each label
     * with the saved local name; runs whose download fails are removed so the export omits them,
     * while an exception keeps the run with its original label. idx counts only those runs,
     * matching total in the progress label.
     */
    private void downloadImages(int threadNum, ChapterExporter exporter, String saveDir,
                                String namePrefix, String chapterTitle, String referer) {
        ArrayList imgList = exporter.getParts();
        int total = exporter.getFileTotal();

        if (total <= 0) {
            return;
        }

        Iterator iter = imgList.iterator();
        int idx = 0;

        while (iter.hasNext()) {
            TextRun run = (TextRun) iter.next();
            if (run.offset == 1) {
                try {
                    String path = this.downloadImage(idx, total, threadNum, run.label, saveDir,
                            namePrefix, chapterTitle, referer);
                    if (path != null && path.length() > 0) {
                        run.label = path;
                    } else {
                        iter.remove();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                idx++;
            }
        }
    }

    /**
     * Does nothing unless AppSettings.downloadProgressActive is set, like every broadcast in this class.
     */
    private void sendProgressBroadcast(int threadNum, String title, String head, int progress) {
        if (!AppSettings.downloadProgressActive) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.torberix.download.progress");
        intent.setFlags(1);
        intent.putExtra("tagtitle", title);
        intent.putExtra("taghead", head);
        intent.putExtra("tagindex", progress);
        intent.putExtra("tagthread", threadNum);
        this.context.sendBroadcast(intent);
    }

    /**
     * Downloads each URL in order and adds each saved one as a chapter page, so a failed image is
     * skipped and the page count can be below urls.length; a cancel stops before the next URL.
     */
    private void downloadImageUrls(int threadNum, String[] urls, String saveDir, String namePrefix,
                                   ChapterItem chapter, String referer) {
        if (urls == null) {
            return;
        }

        int count = urls.length;
        for (int i = 0; i < count; i++) {
            if (this.cancelled) {
                return;
            }

            try {
                String path = this.downloadImage(i, count, threadNum, urls[i], saveDir, namePrefix,
                        chapter.title, referer);
                if (path != null && path.length() > 0) {
                    chapter.addPage(path);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves a chapter font beside its text as hash.font: decoded from Base64 when the pair's value
     * is non-blank, otherwise downloaded from the pair's key when that is non-blank. On success
     * the relative name goes to setCoverPath; every error is swallowed and leaves the chapter
     * unchanged.
     */
    private void downloadFont(PageInterface pageIface, ChapterItem chapter, HtmlContent htmlContent,
                              ProgressCallback progressCallback, String fullPath, String baseName) {
        KeyValuePair fontPair = pageIface.getChapterFont(htmlContent.html);

        if (fontPair == null) {
            return;
        }

        String fullFontPath = fullPath + ".font";
        String fontName = baseName + ".font";
        String base64Data = fontPair.getValue();

        if (base64Data == null || base64Data.trim().length() <= 0) {
            String dataUrl = fontPair.getKey();

            if (dataUrl == null || dataUrl.trim().length() <= 0) {
                return;
            }

            try {
                boolean success = pageIface.downloadWithCallback(progressCallback, null, dataUrl, fullFontPath, null, 888);
                if (success) {
                    chapter.setCoverPath(fontName);
                }
            } catch (Exception ex) {
            }
        } else {
            try {
                byte[] decoded = Base64.decode(base64Data, 0);
                BookFileUtil.writeBytesToFile(decoded, fullFontPath);
                chapter.setCoverPath(fontName);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Recursively adds the absolute path of each .txt file under dir as a chapter page, in the
     * order listBookFiles returns them.
     */
    private void collectTxtFiles(File dir, ChapterItem chapter) {
        if (!dir.exists() || dir == null) {
            return;
        }

        if (dir.isDirectory()) {
            File[] subFiles = AppSettings.listBookFiles(dir);
            if (subFiles != null) {
                for (File f : subFiles) {
                    this.collectTxtFiles(f, chapter);
                }
            }
        } else {
            String name = dir.getName();
            if (name.endsWith(".txt")) {
                String absPath = dir.getAbsolutePath();
                chapter.addPage(absPath);
            }
        }
    }

    /**
     * Deletes children before the target itself through BookFileUtil.deleteBook; with keepTxt true
     * the walk deletes nothing.
     */
    private void deleteFiles(File target, boolean keepTxt) {
        if (!target.exists() || target == null) {
            return;
        }

        if (target.isDirectory()) {
            File[] subFiles = AppSettings.listBookFiles(target);
            if (subFiles != null) {
                for (File f : subFiles) {
                    this.deleteFiles(f, keepTxt);
                }
            }
        }

        if (!keepTxt) {
            BookFileUtil.deleteBook(target.getPath());
        }
    }

    /**
     * Fetches one chapter, whose URL is read from chapter.author throughout. Sites with
     * chapterIsCompress go to downloadCompressedChapter; otherwise the first HTML page is fetched
     * and either saved directly or, when the site defines sub-list rules, followed page by page.
     * Returns whether the chapter was saved, and downloadNextChapter retries on false.
     */
    private boolean downloadChapter(int threadNum, BookInfo info, PageInterface pageIface,
                                    ChapterItem chapter, String referer) {
        ProgressCallback progressCallback = new ProgressCallback(this.context, this, threadNum,
                chapter.title, AareadApp.getResourceString(R.string.downloading_txt_str) + "  ");
        SiteDefine siteDef = pageIface.getSiteDefine();

        if (siteDef.chapterIsCompress) {
            return this.downloadCompressedChapter(pageIface, chapter, chapter.rank, chapter.author,
                    referer, progressCallback);
        }

        HtmlContent htmlContent = pageIface.getChapterHtml(chapter.author, info.bookPath, progressCallback);
        if (htmlContent == null) {
            return false;
        }

        if (this.cancelled) {
            return false;
        }

        // Old files are removed only after the new HTML arrived and cancel was checked, so a
        // failed fetch keeps the previous copy.
        chapter.deleteFiles(this.bookDirName);

        try {
            // An empty chapter URL is handed to fixUrlFromContentOnDownload with the whole list
            // and the rank; a failure there is only logged.
            if (chapter.author == null || chapter.author.length() == 0) {
                ((BookParserImpl) pageIface).fixUrlFromContentOnDownload(this.chapters, chapter.rank, null, progressCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sub-pages are followed only when both sublistrulebase and sublistruleurl are non-empty.
        boolean hasMultiPage = siteDef.sublistrulebase != null && siteDef.sublistrulebase.length() != 0
                && siteDef.sublistruleurl != null && siteDef.sublistruleurl.length() != 0;

        if (!hasMultiPage) {
            return this.downloadChapterContent(threadNum, info, pageIface, chapter,
                    chapter.author, referer, htmlContent);
        }

        if (this.cancelled) {
            return false;
        }

        // With firstsuburlnotexit the chapter's own URL is put first, and in the loop that URL
        // reuses the already fetched htmlContent instead of being fetched again.
        ArrayList subUrls = new ArrayList();
        if (pageIface.getSiteDefine().firstsuburlnotexit) {
            subUrls.add(0, chapter.author);
        }

        String lastUrl = chapter.author;
        String prevUrl = null;
        HtmlContent currentHtml = htmlContent;

        // Each round parses sub-page URLs from the last page fetched, saves every one, then
        // continues from the round's last URL. If round 1 yields [a, b], lastUrl becomes b; when a
        // later round ends on the same URL as the round before, prevUrl equals lastUrl and the
        // method returns true.
        while (!this.cancelled) {
            if (prevUrl != null && prevUrl.equals(lastUrl)) {
                return true;
            }

            pageIface.doParseSubChapterList(subUrls, chapter.author, currentHtml.html);

            if (subUrls.size() == 0) {
                // No sub-pages in the first round means a single-page chapter, saved from the
                // original HTML; an empty later round ends the chapter as done.
                if (prevUrl == null) {
                    return this.downloadChapterContent(threadNum, info, pageIface, chapter,
                            chapter.author, referer, htmlContent);
                }
                return true;
            }

            String nextUrl = lastUrl;

            for (int j = 0; j < subUrls.size(); j++) {
                if (this.cancelled) {
                    return false;
                }

                nextUrl = (String) subUrls.get(j);

                if (!nextUrl.equals(chapter.author)) {
                    progressCallback.setTitle(chapter.title + "_" + j);
                    currentHtml = pageIface.getChapterHtml(nextUrl, info.bookPath, progressCallback);
                } else {
                    currentHtml = htmlContent;
                }

                // A failed sub-page fetch or save calls chapter.reset() and fails the whole
                // chapter.
                if (currentHtml == null) {
                    chapter.reset();
                    return false;
                }

                boolean success = this.downloadChapterContent(threadNum, info, pageIface, chapter,
                        nextUrl, referer, currentHtml);
                if (!success) {
                    chapter.reset();
                    return success;
                }
            }

            prevUrl = lastUrl;
            subUrls.clear();
            lastUrl = nextUrl;
        }

        return false;
    }

    /**
     * Saves one page under appPath/bookDirName using NameHasher's hash of the page URL as base
     * name. A page the site turns into a ChapterExporter is exported with its images and returns
     * true at once; otherwise the text or image list from getChapterContent is saved and the
     * result is whether hasAllPages now holds. A cancel returns true, so callers do not count it
     * as a failed page.
     */
    private boolean downloadChapterContent(int threadNum, BookInfo info, PageInterface pageIface,
                                           ChapterItem chapter, String chapterUrl, String referer,
                                           HtmlContent htmlContent) {
        if (this.cancelled) {
            return true;
        }

        textBuffer.setLength(0);
        String hashKey = this.urlHash(chapterUrl);
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(AppSettings.appPath);
        pathBuilder.append(File.separator);
        pathBuilder.append(this.bookDirName);
        pathBuilder.append(File.separator);
        // bookPathPrefix ends with the separator, e.g. appPath/Book/, and fullPath appends the
        // hash, e.g. appPath/Book/<hash>, to which .txt or .font is added later.
        String bookPathPrefix = pathBuilder.toString();
        pathBuilder.append(hashKey);
        String fullPath = pathBuilder.toString();
        pathBuilder.setLength(0);

        ChapterExporter exporter = pageIface.getChapterImgContent(chapterUrl, htmlContent.html);

        if (exporter != null) {
            this.downloadFont(pageIface, chapter, htmlContent, null, fullPath, hashKey);
            this.downloadImages(threadNum, exporter, bookPathPrefix, hashKey, chapter.title, chapterUrl);
            exporter.exportChapter(chapter, bookPathPrefix, hashKey, pageIface.imgischapter());
            return true;
        }

        pathBuilder.append(fullPath);
        pathBuilder.append(".txt");
        String contentPath = pathBuilder.toString();
        ChapterContent parsedContent = pageIface.getChapterContent(chapterUrl, htmlContent, contentPath);

        if (parsedContent == null) {
            return false;
        }

        if (this.cancelled) {
            return true;
        }

        this.downloadFont(pageIface, chapter, htmlContent, null, fullPath, hashKey);

        // Hands the parsed content and rank to fixUrlPrevAndNext with the full list; failures are
        // only logged.
        try {
            ((BookParserImpl) pageIface).fixUrlPrevAndNext(this.chapters, chapter.rank, parsedContent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (parsedContent.isImgPage()) {
            this.sendProgressBroadcast(threadNum, chapter.title,
                    AareadApp.getResourceString(R.string.downloading_img_str), 0);
            String[] imgUrls = parsedContent.getImgList();
            this.downloadImageUrls(threadNum, imgUrls, bookPathPrefix, hashKey, chapter, chapterUrl);
        } else {
            try {
                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append(hashKey);
                nameBuilder.append(".txt");
                String relName = nameBuilder.toString();
                nameBuilder.setLength(0);
                nameBuilder.append(fullPath);
                nameBuilder.append(".txt");
                String txtPath = nameBuilder.toString();

                this.sendProgressBroadcast(threadNum, chapter.title,
                        AareadApp.getResourceString(R.string.downloaded_txt_str), 100);
                String content = parsedContent.getContent();

                if (this.cancelled) {
                    return true;
                }

                if (content != null && content.length() > 0) {
                    BookFileUtil.writeStringToFile(content, txtPath);
                }

                // The page is recorded, by its relative name hash.txt, only when BookTool.dostate
                // returns a positive value for the written file, so empty content leaves the
                // chapter without that page.
                int fileSize = BookTool.dostate(txtPath);
                if (fileSize > 0) {
                    chapter.addPage(relName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only a chapter with all pages present is broadcast to the queue and resets the shared
        // failCount.
        if (chapter.hasAllPages(this.bookDirName)) {
            this.callback.broadcastChapter(this.bookDirName, chapter);
            failCount = 0;
            return true;
        }

        return false;
    }

    /**
     * Downloads the chapter file into a fresh folder named after the chapter title, unpacks it
     * there with FileCopier.unpack, and adds every .txt found as a page. The folder is refused
     * when its canonical path is not under the book folder, such as a title made of ".." segments.
     */
    private boolean downloadCompressedChapter(PageInterface pageIface, ChapterItem chapter,
                                              int rank, String chapterUrl, String referer,
                                              ProgressCallback progressCallback) {
        String bookDirPath = AppSettings.appPath + File.separator + this.bookDirName + File.separator;
        String dirPath = bookDirPath + chapter.title + File.separator;
        File dirFile = new File(dirPath);
        if (!isInsideDir(new File(bookDirPath), dirFile)) {
            return false;
        }
        this.deleteFiles(dirFile, false);

        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        // The suffix from the last occurrence of char 46, trimmed and lower-cased, is kept only
        // when it equals ".txt", ".zip" or ".rar".
        int dotIidx = chapterUrl.lastIndexOf(46);
        String ext = chapterUrl.substring(dotIidx).trim().toLowerCase();

        // Unknown extensions are replaced by a timestamp suffix
        if (".txt".equals(ext) || ".zip".equals(ext) || ".rar".equals(ext)) {
        } else {
            long seconds = Math.round(System.currentTimeMillis() / 1000L);
            ext = "" + seconds;
        }

        // The saved file is the rank plus the suffix, so rank 4 gives "4.zip", or "4" followed by
        // the seconds value for an unknown suffix.
        StringBuilder fileNameBuilder = new StringBuilder();
        String savePath = fileNameBuilder.append(dirPath).append(rank).append(ext).toString();

        try {
            boolean downloaded = pageIface.downloadWithCallback(progressCallback, null,
                    chapterUrl, savePath, null, 888);
            if (!downloaded) {
                return false;
            }
            FileCopier.unpack(dirPath, savePath);
            this.collectTxtFiles(dirFile, chapter);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Compares canonical paths with a trailing separator so a sibling such as book2 is not taken
     * as inside book; any IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Called in a loop by each DownloadWorker: takes the next pending chapter under
     * synchronized(this) and tries it up to twice with a one-second pause. Returns false only when
     * cancelled or the queue is empty, which ends the worker; a failed chapter still returns true
     * so the worker moves on.
     */
    final boolean downloadNextChapter(int threadNum) {
        if (this.cancelled) {
            return false;
        }

        ChapterItem chapter;

        synchronized (this) {
            this.notifyCounter++;
            if (this.notifyCounter == this.notifyThreshold) {
                this.notifyCounter = 0;
                synchronized (this.stateLock) {
                    this.stateLock.notify();
                }
            }

            if (this.pendingChapters.size() == 0) {
                return false;
            }

            chapter = (ChapterItem) this.pendingChapters.remove(0);
        }

        if (chapter != null) {
            // completedCount counts chapters taken, not finished, so the update percentage moves
            // when a chapter starts.
            this.completedCount++;
            this.sendUpdateBroadcast();

            String chapterTitle = new StringBuilder().append(AareadApp.getResourceString(R.string.downloading_chapter_str)).append(chapter.title).toString();
            this.sendProgressBroadcast(threadNum, chapter.title,
                    AareadApp.getResourceString(R.string.parsing_chapter), 0);

            boolean success = false;
            int retryCount = 0;

            try {
                while (retryCount < 2 && !this.cancelled) {
                    success = this.downloadChapter(threadNum, this.bookInfo, this.pageSource,
                            chapter, chapterTitle);
                    if (success || this.cancelled) {
                        break;
                    }

                    this.sendProgressBroadcast(threadNum, chapter.title,
                            AareadApp.getResourceString(R.string.parse_fail), 0);
                    Thread.sleep(1000L);
                    retryCount++;
                }

                // failCount grows once per chapter, only after both attempts failed or an
                // exception ended them.
                if (!success) {
                    failCount++;
                }
            } catch (Exception ex) {
                failCount++;
                ex.printStackTrace();
            }
        }

        // Pauses 500 ms after every chapter before the worker asks for the next one.
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Maps progress onto 40..90 as 40 + 50 * completed / queueSize, e.g. 6 of 12 gives 40 + 25 =
     * 65, and an empty queue gives 40; the head shows remaining out of queueTotal with remaining
     * clamped at 0.
     */
    private void sendUpdateBroadcast() {
        if (!AppSettings.downloadProgressActive) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.torberix.download.update");
        intent.setFlags(1);
        intent.putExtra("tagtitle", this.bookInfo.bookName);

        int remaining = this.queueSize - this.completedCount;
        if (remaining < 0) {
            remaining = 0;
        }

        intent.putExtra("taghead", new StringBuilder().append(AareadApp.getResourceString(R.string.downloading)).append(remaining).append("/").append(this.queueTotal).toString());

        double ratio = (float) this.queueSize == 0.0F ? 0.0 : (float) this.completedCount / (float) this.queueSize;
        double halfRatio = 0.5 * ratio;
        int percent = (int) (halfRatio * 100.0) + 40;
        intent.putExtra("tagindex", percent);
        this.context.sendBroadcast(intent);
    }

    /**
     * Sets vipSite only when the book path's site is known and its address exactly equals one of
     * five fixed addresses; an unknown site leaves it false.
     */
    private void checkSpecialSite() {
        vipSite = false;
        SiteInfo siteInfo = Sitemanager.findSiteInfo(this.bookInfo.bookPath);
        if (siteInfo != null) {
            String addr = siteInfo.getAddress();
            if (addr.equals("www.qidian.com") || addr.equals("www.17k.com") || addr.equals("book.zongheng.com")
                    || addr.equals("vip.book.sina.com.cn") || addr.equals("chuangshi.qq.com")) {
                vipSite = true;
            }
        }
    }

    /**
     * Serializes one chapter: save folder, index, title, the URL from author and each page path.
     * Returns null for another book's folder, a bad index or any other error.
     */
    public String chapterToJson(String bookDir, int chapterIndex) {
        if (this.bookDirName.compareTo(bookDir) != 0) {
            return null;
        }

        try {
            ChapterItem chapter = (ChapterItem) this.chapters.get(chapterIndex);
            JsonObject jsonObj = new JsonObject();
            jsonObj.put("booksavepath", (Object) bookDir);
            jsonObj.putInt("position", chapterIndex);
            jsonObj.put("chaptername", (Object) chapter.title);
            jsonObj.put("chapterurl", (Object) chapter.author);

            JsonArray pagesArr = new JsonArray();
            for (int i = 0; i < chapter.getPageCount(); i++) {
                JsonObject pageObj = new JsonObject();
                pageObj.put("path", (Object) chapter.getPage(i));
                pagesArr.put(pageObj);
            }
            jsonObj.put("paths", pagesArr);

            return jsonObj.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * The flag is set first so loops stop, then in-flight page requests are aborted, then worker
     * futures are interrupted.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.pageSource != null) {
            this.pageSource.abort();
        }
        this.cancelFutures();
    }

    /**
     * Blocks the caller until every worker has ended. Workers start 200 ms apart with ids taken
     * from the current activeThreads count, so they usually get 0, 1, 2 and so on.
     */
    public void startDownload(int threadCount) {
        failCount = 0;
        this.checkSpecialSite();

        try {
            this.activeThreads = 0;
            this.cancelFutures();

            for (int i = 0; i < threadCount; i++) {
                this.submitWorker(this.activeThreads);
                Thread.sleep(200L);
            }

            // Each wake-up, from every tenth downloadNextChapter call or the last worker exiting,
            // saves the book XML; the while loop waits again while workers remain and is skipped
            // if all have already ended.
            synchronized (this.stateLock) {
                while (this.activeThreads > 0) {
                    this.stateLock.wait();
                    try {
                        BookFileUtil.saveBookXml(this.bookDirName, this.bookInfo, this.chapters);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (this.pendingChapters != null) {
                this.pendingChapters.clear();
                this.pendingChapters = null;
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The worker is counted and its future recorded under stateLock, after it was submitted.
     */
    private void submitWorker(int id) {
        DownloadWorker worker = new DownloadWorker(this, id);
        Future future = this.threadPool.submit(worker);
        synchronized (this.stateLock) {
            this.activeThreads++;
            this.futures.add(future);
        }
    }
}
