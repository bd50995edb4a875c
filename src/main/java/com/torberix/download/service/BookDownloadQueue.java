/*
 * Queues book download tasks and runs them one after another on a single background worker,
 * reporting progress to remote listeners and through broadcast intents. Callers add DownloadTask
 * entries with the enqueue methods and then call startDelayed. The worker thread calls
 * processQueue, which removes each task and dispatches it by mode to updateBook, reloadBook,
 * resumeBook or refreshBook. Each of these loads the saved book info into the shared chapters
 * field, picks a site parser for the book path, may fetch new chapters and the cover and save the
 * book XML, and then hands the list to a ChapterDownloader. The steps poll isCancelled between
 * stages: cancelAll stops the whole queue, while abortCurrent stops only the book being processed.
 */
package com.torberix.download.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.HandleCallback;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.fragment.BookShelf;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.FileWrapper;
import com.torberix.readbook.ListItem;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 书籍下载队列管理
 * 管理任务队列、下载进度和状态回调
 */
public class BookDownloadQueue implements Cancellable
{
    /**
     * Service whose notification the worker shows before a queue run and hides after it.
     */
    UpdateService updateService;
    /**
     * True while a QueueWorker is draining the queue. startWorker sets it and the worker clears it
     * when processQueue returns, so a second worker is not started while one runs.
     */
    boolean running = false;
    /**
     * Set by cancelAll to stop the whole queue. processQueue checks it before and after each task,
     * and the worker resets it when the run ends.
     */
    boolean aborted = false;
    /**
     * Pending DownloadTask entries, oldest first. Code that changes or scans it synchronizes on
     * the list itself, not on queueLock.
     */
    private final ArrayList queue;
    /**
     * Serialises callback broadcasts, because a RemoteCallbackList allows only one
     * beginBroadcast/finishBroadcast pass at a time.
     */
    private final Lock queueLock;
    /**
     * Chapter entries returned by the site parser for the current book. They are copied into
     * chapters and then dropped.
     */
    private ArrayList pendingItems;
    /**
     * Chapter list of the book being processed. loadBookInfo fills it, the ChapterDownloader and
     * broadcastChapter use it, and it is set to null between books.
     */
    private ArrayList chapters;
    /**
     * Site definitions, loaded the first time getPageInterface needs them.
     */
    private ArrayList siteConfigs;
    private ExecutorService executor;
    final String errorSuffix = AareadApp.getResourceString(R.string.load_error_suffix);
    private Context context;
    /**
     * Stops only the current book. Each book method resets it to false at its start, so an
     * abortCurrent does not carry over to the next task.
     */
    private boolean stopRequested = false;
    
    final RemoteCallbackList<TaskCallback> callbacks = new RemoteCallbackList<TaskCallback>();
    /**
     * Text of the last type 205 message, replayed to listeners that register while the queue is
     * running.
     */
    private String lastStatus = "";

    /**
     * Downloader of the current book, or null between books. The cancel methods and getChapterText
     * go through it.
     */
    private ChapterDownloader downloader = null;
    private PlaceholderCallback cancelHandle = null;
    /**
     * Parser of the current book. cancelAll and abortCurrent can abort it through this field, and
     * updateBook reads its site definition.
     */
    private PageInterface currentPage = null;

    /**
     * The executor created here is replaced in startWorker if it has since been shut down.
     */
    public BookDownloadQueue(Context ctx, UpdateService svc)
    {
        this.context = ctx;
        this.updateService = svc;
        this.queue = new ArrayList();
        this.queueLock = new ReentrantLock();
        this.executor = Executors.newCachedThreadPool();
    }

    /**
     * Returns null when no site configs load or when no site matches info.bookPath. The book
     * methods treat a null parser together with a non-empty path as an error and report it with
     * type 204.
     */
    private PageInterface getPageInterface(BookInfo info)
    {
        if (siteConfigs == null) loadSiteConfigs();
        if (siteConfigs == null) return null;
        SiteInfo site = Sitemanager.findSiteInfo(info.bookPath, siteConfigs);
        if (site == null) return null;
        return Sitemanager.loadClass(site);
    }

    private String fetchCoverUrl(PageInterface page, BookInfo info)
    {
        return page.getCoverUrl(info.bookPath);
    }

    /**
     * Sends one message to every registered listener. A listener that throws is skipped, so the
     * rest still receive the message.
     */
    void broadcastStatus(int msgType, String content)
    {
        if (msgType == 205) lastStatus = content;
        if (callbacks == null) return;
        try
        {
            queueLock.lock();
            final int n = callbacks.beginBroadcast();
            if (n > 0)
            {
                for (int i = 0; i < n; i++)
                {
                    try
                    {
                        TaskCallback tc = (TaskCallback) callbacks.getBroadcastItem(i);
                        tc.onTaskUpdate(msgType, content);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // finishBroadcast has to close every beginBroadcast, even when no listener is
            // registered, or the next broadcast cannot begin.
            callbacks.finishBroadcast();
        }
        finally
        {
            queueLock.unlock();
        }
    }

    /**
     * Tells the parser to look for a cover only when book.img is not yet in the book folder.
     */
    private void updateCheckCover(PageInterface page, String saveDir, BookInfo info)
    {
        page.setcheckcover(!BookFileUtil.fileExists(AppSettings.appPath + File.separator + saveDir + File.separator + "book.img"));
    }

    /**
     * Returns without downloading when book.img exists or the parser gives no cover URL. For book
     * paths containing one particular host the page URL argument is passed as null. Otherwise the
     * book path goes along with the cover URL.
     */
    private void downloadCover(PageInterface page, String saveDir, BookInfo info, HandleCallback cb)
    {
        String coverPath = AppSettings.appPath + File.separator + saveDir + File.separator + "book.img";
        
        if (BookFileUtil.fileExists(coverPath)) return;
        
        String coverUrl = fetchCoverUrl(page, info);
        if (coverUrl == null) return;
        
        try
        {
            if (info.bookPath.indexOf("wap.baidu.com") == -1)
                page.downloadWithCallback(cb, info.bookPath, coverUrl, coverPath, null, 200);
            else
                page.downloadWithCallback(cb, null, coverUrl, coverPath, null, 200);

            // If the download left no file, an empty book.img is created, so the fileExists check
            // above skips this book on later runs.
            File f = new File(coverPath);
            if (!f.exists()) f.createNewFile();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the progress intent only while AppSettings.downloadProgressActive is set. The step
     * argument runs from 1 at the start to 100 when the book ends, whether it finishes or fails.
     */
    private void sendTitleBroadcast(String bookTitle, String phase, int step)
    {
        if (!AppSettings.downloadProgressActive) return;
        Intent intent = new Intent();
        intent.setAction("com.torberix.download.title");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("tagtitle", bookTitle);
        intent.putExtra("taghead", phase);
        intent.putExtra("tagindex", step);
        context.sendBroadcast(intent);
    }

    /**
     * Serves task modes 0 and 1, which processQueue passes in as fetchLatest. With 0 the book is
     * skipped unless its saved status is 0, and with 1 it is always checked. The method fetches
     * the chapter list from the site, appends what the parser returns, saves the book XML and then
     * downloads chapter content from the first new chapter.
     */
    private void updateBook(String saveDir, String bookName, String bookUrl, int fetchLatest)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(AareadApp.getResourceString(R.string.download_downloading));
        sb.append(bookName);
        String title = sb.toString();
        
        sb.setLength(0);
        sb.append(AareadApp.getResourceString(R.string.network_checking));
        sb.append(bookName);
        String status = sb.toString();
        sb.setLength(0);

        stopRequested = false;
        if (fetchLatest == 0 && BookFileUtil.readBookStatus(saveDir) != 0) return;
        if (!BookFileUtil.checkNetwork(context)) return;

        broadcastStatus(205, status);
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_init), 1);

        // loadBookInfo also replaces chapters with a fresh list, so chapters is non-null below
        // even when info is null.
        BookInfo info = loadBookInfo(saveDir);
        
        // A book with no saved info can only be started from a URL. Without one the method has
        // nothing to fetch and returns.
        if (info == null)
        {
            info = new BookInfo();
            info.bookName = bookName;
            info.totalchapter = 0;
            if (bookUrl == null) return;
        }
        // A given URL replaces the saved path and discards the saved chapter list, so the whole
        // list is fetched again from that address.
        if (bookUrl != null)
        {
            info.bookPath = bookUrl;
            info.totalchapter = 0;
            chapters.clear();
        }

        try { BookFileUtil.updateUnread(saveDir, info); }
        catch (IOException e) { e.printStackTrace(); }

        PageInterface page = getPageInterface(info);
        // A missing parser for a non-empty path ends the book with step 100 and an error message.
        // With an empty path and no parser the method returns quietly below.
        if (page == null && info.bookPath != null && info.bookPath.trim().length() > 0)
        {
            sendTitleBroadcast(title, AareadApp.getResourceString(R.string.txtloading100), 100);
            broadcastStatus(204, AareadApp.getResourceString(R.string.download_status_downchapterlist) + " " + bookName + errorSuffix);
            return;
        }
        currentPage = page;
        if (isCancelled()) return;
        if (page == null) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_search), 10);
        ((BaseBookParse) page).setHandler(null);
        if (isCancelled()) return;

        ProgressCallback progressCb = new ProgressCallback(context, this, 0,
                AareadApp.getResourceString(R.string.book_fetching_info), "");

        updateCheckCover(page, saveDir, info);
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_downchapterlist), 20);

        if (pendingItems != null)
        {
            pendingItems.clear();
            pendingItems = null;
        }
        pendingItems = new ArrayList();
        int startIndex = info.lastPageSize;
        // totalchapter is set to the count already held before getChapterList fills pendingItems.
        // The items it returns are then appended after those chapters.
        info.totalchapter = chapters.size();

        page.getChapterList(info, pendingItems, progressCb);
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_localimg), 25);
        if (isCancelled()) return;

        downloadCover(page, saveDir, info, progressCb);

        // With no new items the book ends here, unless the site definition forces the last chapter
        // to be fetched again.
        if (pendingItems.size() == 0 && !currentPage.getSiteDefine().lastChapterForceUpdate) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_list), 30);

        // Content download starts at the first new chapter. When the site forces a last-chapter
        // update, it starts one earlier to fetch the last saved chapter again. For example, with
        // 10 saved chapters it starts at 9, and with none the -1 is clamped to 0.
        int downloadStart = chapters.size();
        if (currentPage.getSiteDefine().lastChapterForceUpdate)
        {
            downloadStart--;
            if (downloadStart < 0) downloadStart = 0;
        }

        int count = pendingItems.size();
        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                ChapterItem ci = new ChapterItem();
                ci.loadFrom((ListItem) pendingItems.get(i));
                chapters.add(ci);
            }
            info.totalchapter = chapters.size();
            // The book's latest-update title and date come from the last returned item.
            // nullToEmpty keeps null site values out of the saved info.
            info.lastupdate = BookFileUtil.nullToEmpty(((ListItem) pendingItems.get(count - 1)).title);
            info.lastdate = BookFileUtil.nullToEmpty(((ListItem) pendingItems.get(count - 1)).note);

            pendingItems.clear();
            pendingItems = null;

            sb.setLength(0);
            String dirPath = sb.append(AppSettings.appPath).append(File.separator).append(saveDir).append(File.separator).toString();
            File dir = new File(dirPath);
            // The folder may not exist yet for a book added by URL, so it is created before the
            // XML is written into it.
            if (!dir.exists()) dir.mkdir();
            
            try
            {
                BookFileUtil.saveBookXml(saveDir, info, chapters);
                // Type 203 carries the folder name of the book just saved.
                broadcastStatus(203, saveDir);
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_content), 40);

        // 下载章节内容
        downloader = new ChapterDownloader(this, context, saveDir, info, page, chapters, downloadStart, false);
        // The thread count is the user setting capped by the parser's limit and raised to at least
        // 1. For example, a setting of 5 with a limit of 3 gives 3, and a limit of 0 gives 0 and
        // then 1.
        int threadCount = AppSettings.downloadThreads;
        if (page.getmaxthread() == 1) threadCount = 1;
        if (page.getmaxthread() < threadCount) threadCount = page.getmaxthread();
        if (threadCount <= 0) threadCount = 1;
        downloader.startDownload(threadCount);

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_complete), 99);

        // 完成处理
        try
        {
            BookFileUtil.updateUnread(saveDir, info);
            broadcastStatus(203, saveDir);
        }
        catch (IOException e) { e.printStackTrace(); }

        // Once the list and downloader are dropped, getChapterText returns null and
        // broadcastChapter returns early for this book.
        chapters.clear();
        chapters = null;
        downloader = null;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_none), 100);
    }

    /**
     * Serves task mode 3. It continues the content download from resumeIndex over the saved
     * chapter list and does not fetch a new list. stopAfterResume is handed to the
     * ChapterDownloader as it is. A book with no saved info is skipped.
     */
    private void resumeBook(String saveDir, String bookName, String bookUrl, int resumeIndex, int stopAfterResume)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(AareadApp.getResourceString(R.string.download_downloading));
        sb.append(bookName);
        String title = sb.toString();
        
        sb.setLength(0);
        sb.append(AareadApp.getResourceString(R.string.network_checking));
        sb.append(bookName);
        String status = sb.toString();
        sb.setLength(0);

        stopRequested = false;
        broadcastStatus(205, status);
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_init), 1);

        // Here the network check comes after the first status and title messages, so listeners see
        // the book start even when the device is offline.
        if (!BookFileUtil.checkNetwork(context)) return;
        if (isCancelled()) return;

        BookInfo info = loadBookInfo(saveDir);
        if (info == null) return;

        PageInterface page = getPageInterface(info);
        if (page == null && info.bookPath != null && info.bookPath.trim().length() > 0)
        {
            sendTitleBroadcast(title, AareadApp.getResourceString(R.string.txtloading100), 100);
            broadcastStatus(204, AareadApp.getResourceString(R.string.download_status_downchapterlist) + " " + bookName + errorSuffix);
            return;
        }
        currentPage = page;
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_search), 10);
        ((BaseBookParse) page).setHandler(null);
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_content), 40);

        downloader = new ChapterDownloader(this, context, saveDir, info, page, chapters, resumeIndex, stopAfterResume);
        // Uses the same thread-count clamp as updateBook.
        int threadCount = AppSettings.downloadThreads;
        if (page.getmaxthread() == 1) threadCount = 1;
        if (page.getmaxthread() < threadCount) threadCount = page.getmaxthread();
        if (threadCount <= 0) threadCount = 1;
        downloader.startDownload(threadCount);

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_complete), 99);

        try
        {
            BookFileUtil.updateUnread(saveDir, info);
            broadcastStatus(203, saveDir);
        }
        catch (IOException e) { e.printStackTrace(); }

        chapters.clear();
        chapters = null;
        downloader = null;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_none), 100);
    }

    /**
     * Reads the saved info and chapters from the book folder, then adds reading history and
     * status. The old list is replaced first, even when the folder is missing and null is
     * returned, so callers can still use chapters afterwards.
     */
    private BookInfo loadBookInfo(String saveDir)
    {
        String path = AppSettings.appPath + File.separator + saveDir + File.separator;
        File dir = new File(path);
        // Clearing before dropping empties the old list object itself, and that object may still
        // be held by a finished downloader.
        if (chapters != null) { chapters.clear(); chapters = null; }
        chapters = new ArrayList();
        if (!dir.exists()) return null;

        BookInfo info = BookFileUtil.parseBookInfo(saveDir, chapters);
        if (info == null) return null;

        BookFileUtil.loadBookHistory(saveDir, info);
        BookFileUtil.loadBookStatus(saveDir, info);
        return info;
    }

    /**
     * Serves task mode 2, which enqueueUpdate queues. It downloads content over the saved chapter
     * list using the ChapterDownloader constructor that takes no start index, and it fetches no
     * new chapter list.
     */
    private void reloadBook(String saveDir, String bookName, String bookUrl)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(AareadApp.getResourceString(R.string.download_downloading));
        sb.append(bookName);
        String title = sb.toString();
        
        sb.setLength(0);
        sb.append(AareadApp.getResourceString(R.string.download_add_queue));
        sb.append(bookName);
        String status = sb.toString();
        sb.setLength(0);

        stopRequested = false;
        broadcastStatus(205, status);
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_init), 1);
        if (!BookFileUtil.checkNetwork(context)) return;
        if (isCancelled()) return;

        BookInfo info = loadBookInfo(saveDir);
        if (info == null) return;

        PageInterface page = getPageInterface(info);
        if (page == null && info.bookPath != null && info.bookPath.trim().length() > 0)
        {
            sendTitleBroadcast(title, AareadApp.getResourceString(R.string.txtloading100), 100);
            broadcastStatus(204, AareadApp.getResourceString(R.string.download_status_downchapterlist) + " " + bookName + errorSuffix);
            return;
        }
        currentPage = page;
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_search), 10);
        ((BaseBookParse) page).setHandler(null);
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_content), 40);

        downloader = new ChapterDownloader(this, context, saveDir, info, page, chapters);
        int threadCount = AppSettings.downloadThreads;
        if (page.getmaxthread() == 1) threadCount = 1;
        if (page.getmaxthread() < threadCount) threadCount = page.getmaxthread();
        if (threadCount <= 0) threadCount = 1;
        downloader.startDownload(threadCount);

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_complete), 99);

        try
        {
            BookFileUtil.updateUnread(saveDir, info);
            broadcastStatus(203, saveDir);
        }
        catch (IOException e) { e.printStackTrace(); }

        chapters.clear();
        chapters = null;
        downloader = null;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_none), 100);
    }

    /**
     * Serves task mode 4. It fetches new chapters like updateBook, but always ends when none are
     * returned. In mode 4 it starts the content download from the book's current chapter rather
     * than from the first new one.
     */
    private void refreshBook(String saveDir, String bookName, String bookUrl, int mode)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(AareadApp.getResourceString(R.string.download_downloading));
        sb.append(bookName);
        String title = sb.toString();
        
        sb.setLength(0);
        sb.append(AareadApp.getResourceString(R.string.network_checking));
        sb.append(bookName);
        String status = sb.toString();
        sb.setLength(0);

        stopRequested = false;
        if (mode == 0 && BookFileUtil.readBookStatus(saveDir) != 0) return;
        if (!BookFileUtil.checkNetwork(context)) return;

        broadcastStatus(205, status);
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_init), 1);

        BookInfo info = loadBookInfo(saveDir);
        if (info == null)
        {
            info = new BookInfo();
            info.bookName = bookName;
            info.totalchapter = 0;
            if (bookUrl == null) return;
        }
        if (bookUrl != null)
        {
            info.bookPath = bookUrl;
            info.totalchapter = 0;
            chapters.clear();
        }

        try { BookFileUtil.updateUnread(saveDir, info); }
        catch (IOException e) { e.printStackTrace(); }

        PageInterface page = getPageInterface(info);
        if (page == null && info.bookPath != null && info.bookPath.trim().length() > 0)
        {
            sendTitleBroadcast(title, AareadApp.getResourceString(R.string.txtloading100), 100);
            broadcastStatus(204, AareadApp.getResourceString(R.string.download_status_downchapterlist) + " " + bookName + errorSuffix);
            return;
        }
        currentPage = page;
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_search), 10);
        ((BaseBookParse) page).setHandler(null);
        if (isCancelled()) return;

        ProgressCallback progressCb = new ProgressCallback(context, this, 0,
                AareadApp.getResourceString(R.string.book_fetching_info), "");
        updateCheckCover(page, saveDir, info);
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_downchapterlist), 20);

        if (pendingItems != null)
        {
            pendingItems.clear();
            pendingItems = null;
        }
        pendingItems = new ArrayList();
        int startIndex = info.lastPageSize;
        info.totalchapter = chapters.size();

        page.getChapterList(info, pendingItems, progressCb);
        if (isCancelled()) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_localimg), 25);
        downloadCover(page, saveDir, info, progressCb);
        // No forced last-chapter update is checked here, so an empty result ends the book.
        if (pendingItems.size() == 0) return;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_list), 30);

        // Index of the first new chapter, used as the download start in every mode except 4.
        int downloadFrom = chapters.size();
        int count = pendingItems.size();

        for (int i = 0; i < count; i++)
        {
            ChapterItem ci = new ChapterItem();
            ci.loadFrom((ListItem) pendingItems.get(i));
            chapters.add(ci);
        }

        info.totalchapter = chapters.size();
        info.lastupdate = BookFileUtil.nullToEmpty(((ListItem) pendingItems.get(count - 1)).title);
        info.lastdate = BookFileUtil.nullToEmpty(((ListItem) pendingItems.get(count - 1)).note);

        pendingItems.clear();
        pendingItems = null;

        sb.setLength(0);
        String dirPath = sb.append(AppSettings.appPath).append(File.separator).append(saveDir).append(File.separator).toString();
        File dir = new File(dirPath);
        if (!dir.exists()) dir.mkdir();
        
        try
        {
            BookFileUtil.saveBookXml(saveDir, info, chapters);
            broadcastStatus(203, saveDir);
        }
        catch (Exception e) { e.printStackTrace(); }

        downloader = null;
        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_content), 40);

        if (mode == 4)
        {
            // Starts at currentchapter minus one, clamped at 0. For example, currentchapter 5
            // gives index 4, and currentchapter 0 gives -1 and so 0. Only this path passes true as
            // the last constructor argument.
            downloadFrom = info.currentchapter - 1;
            if (downloadFrom < 0) downloadFrom = 0;
            downloader = new ChapterDownloader(this, context, saveDir, info, page, chapters, downloadFrom, true);
        }
        else
        {
            downloader = new ChapterDownloader(this, context, saveDir, info, page, chapters, downloadFrom, false);
        }

        int threadCount = AppSettings.downloadThreads;
        if (page.getmaxthread() == 1) threadCount = 1;
        if (page.getmaxthread() < threadCount) threadCount = page.getmaxthread();
        if (threadCount <= 0) threadCount = 1;
        downloader.startDownload(threadCount);

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_status_down_complete), 99);

        try
        {
            BookFileUtil.updateUnread(saveDir, info);
            broadcastStatus(203, saveDir);
        }
        catch (IOException e) { e.printStackTrace(); }

        chapters.clear();
        chapters = null;
        downloader = null;

        sendTitleBroadcast(title, AareadApp.getResourceString(R.string.download_none), 100);
    }

    private void loadSiteConfigs()
    {
        siteConfigs = Sitemanager.getConfigs();
    }

    /**
     * Builds the book list for enqueueLocalBooks. It takes non-hidden folders under the app path
     * whose saved status is 0, and leaves out the names rule, cache, shu and null, names starting
     * with a dot, and folders holding the local or chm flag file. These go into a fresh BookShelf,
     * whose load and collectUnassorted produce the returned items.
     */
    private ArrayList listLocalBooks()
    {
        File curDir = new File(AppSettings.appPath);
        // The app folder is created when missing, so the listing below has a folder to read.
        if (!curDir.exists()) curDir.mkdir();

        File[] children = AppSettings.listBookFiles(curDir);
        ArrayList<FileWrapper> list = new ArrayList<FileWrapper>();

        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i].isDirectory() && !children[i].isHidden())
                {
                    if (BookFileUtil.readBookStatus(children[i].getName()) == 0)
                        list.add(new FileWrapper(children[i]));
                }
            }
        }

        int total = list.size();
        BookShelf bs = new BookShelf();
        bs.clear();
        ArrayList listItems = bs.getListItems();

        for (int i = 0; i < total; i++)
        {
            ListItem item = new ListItem(1);
            item.title = list.get(i).getFile().getName();

            if (!item.title.equals("rule") && !item.title.equals("cache") && !item.title.equals("shu")
                    && !item.title.equals("null") && !item.title.startsWith("."))
            {
                item.url = list.get(i).getFile().getPath();
                File localFlag = new File(list.get(i).getFile(), AppSettings.localFlagFile);
                File chmFlag = new File(list.get(i).getFile(), AppSettings.chmBookFile);

                if (!(localFlag.exists() || chmFlag.exists()))
                    listItems.add(item);
            }
        }

        bs.load();
        ArrayList resultList = new ArrayList(total);
        bs.collectUnassorted(resultList);
        list.clear();
        return resultList;
    }

    /**
     * Runs on the worker thread until the queue is empty or aborted. Each task is removed under
     * the queue lock and dispatched by its mode. Modes 0 and 1 both go to updateBook, which uses
     * the mode to decide whether the saved status is checked. A task with a mode outside 0 to 4 is
     * dropped without any work.
     */
    final void processQueue()
    {
        while (true)
        {
            try
            {
                while (queue != null && queue.size() != 0)
                {
                    DownloadTask task;
                    // The empty check is repeated under the lock because cancelAll may clear the
                    // queue after the size test above.
                    synchronized (queue) { task = queue.isEmpty() ? null : (DownloadTask) queue.remove(0); }
                    if (task == null) break;
                    if (aborted) break;

                    switch (task.mode)
                    {
                        case 0:
                            updateBook(task.dirName, task.bookName, task.bookPath, task.mode);
                            break;
                        case 1:
                            updateBook(task.dirName, task.bookName, task.bookPath, task.mode);
                            break;
                        case 2:
                            reloadBook(task.dirName, task.bookName, task.bookPath);
                            break;
                        case 3:
                            resumeBook(task.dirName, task.bookName, task.bookPath, task.startIndex, task.flag);
                            break;
                        case 4:
                            refreshBook(task.dirName, task.bookName, task.bookPath, task.mode);
                            break;
                    }
                    
                    // Early returns in the book methods can leave chapters and pendingItems
                    // filled, so both are released after every task.
                    clearCache();
                    if (aborted) break;
                    // Pauses one second between books.
                    Thread.sleep(1000L);
                }
            }
            catch (Exception e)
            {
                // The failing task has already been removed from the queue, so restarting the
                // outer loop moves on to the next one.
                e.printStackTrace();
                // 出错后继续处理队列中剩余的任务
                continue;
            }
            
            // Reached when the inner loop ends without an exception: the queue is empty, the run
            // was aborted, or no task was left.
            clearCache();
            return;
        }
    }

    private void clearCache()
    {
        if (chapters != null) { chapters.clear(); chapters = null; }
        if (pendingItems != null) { pendingItems.clear(); pendingItems = null; }
    }

    /**
     * The running check sits inside the synchronized method, so two quick calls cannot start two
     * workers. A shut-down executor is replaced before the QueueWorker is submitted.
     */
    private synchronized void startWorker()
    {
        if (running) return;
        running = true;
        aborted = false;
        if (executor == null || executor.isShutdown() || executor.isTerminated())
            executor = Executors.newCachedThreadPool();
        executor.execute(new QueueWorker(this));
    }

    /**
     * Returns null when no book is downloading. Otherwise the JSON comes from the current
     * ChapterDownloader.
     */
    public String getChapterText(String saveDir, int index)
    {
        return downloader != null ? downloader.chapterToJson(saveDir, index) : null;
    }

    /**
     * After registering, every listener is sent either type 201 with the last status while
     * running, or type 802 with empty text, because broadcastStatus sends to all listeners.
     */
    public void registerCallback(TaskCallback cb)
    {
        if (cb != null)
        {
            callbacks.register(cb);
            int type = running ? 201 : 802;
            String content = running ? lastStatus : "";
            broadcastStatus(type, content);
        }
    }

    /**
     * Sends a chapter's folder, position, title, page paths and its author field (as chapterurl)
     * as JSON. Position comes from indexOf on chapters, so items not in the current book's list
     * return without sending. The loop delivers the message only to the first registered listener,
     * as type 503 through onTaskError.
     */
    public void broadcastChapter(String saveDir, ChapterItem item)
    {
        if (item == null) return;
        if (chapters == null) return;

        JsonObject json = new JsonObject();
        int position = chapters.indexOf(item);
        if (position == -1) return;
        
        try
        {
            json.put("booksavepath", (Object) saveDir);
            json.put("position", position);
            json.put("chaptername", (Object) item.title);
            json.put("chapterurl", (Object) item.author);

            JsonArray pathArray = new JsonArray();
            for (int i = 0; i < item.getPageCount(); i++)
            {
                JsonObject pathObj = new JsonObject();
                pathObj.put("path", (Object) item.getPage(i));
                pathArray.put(pathObj);
            }
            json.put("paths", pathArray);
            
            if (callbacks != null)
            {
                try
                {
                    queueLock.lock();
                    final int n = callbacks.beginBroadcast();
                    if (n > 0)
                    {
                        for (int i = 0; i < 1; i++)
                        {
                            try
                            {
                                TaskCallback tc = (TaskCallback) callbacks.getBroadcastItem(i);
                                tc.onTaskError(503, json.toString());
                            }
                            catch (Exception e) { e.printStackTrace(); }
                        }
                    }
                    callbacks.finishBroadcast();
                }
                finally { queueLock.unlock(); }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Adds a mode 2 task, handled by reloadBook. The call is ignored when a task with the same
     * book name is already queued.
     */
    public void enqueueUpdate(String saveDir, String bookName, String bookUrl)
    {
        if (isQueued(bookName)) return;
        DownloadTask task = new DownloadTask();
        task.dirName = saveDir;
        task.bookName = bookName;
        task.bookPath = bookUrl;
        task.mode = 2;
        synchronized (queue) { queue.add(task); }
    }

    /**
     * Adds a task with the given mode. startIdx and stopAfter are read only by mode 3, which
     * passes them to resumeBook.
     */
    public void enqueueRange(String saveDir, String bookName, String bookUrl, int mode, int startIdx, int stopAfter)
    {
        if (isQueued(bookName)) return;
        DownloadTask task = new DownloadTask();
        task.dirName = saveDir;
        task.bookName = bookName;
        task.bookPath = bookUrl;
        task.mode = mode;
        task.startIndex = startIdx;
        task.flag = stopAfter;
        synchronized (queue) { queue.add(task); }
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean hasTasks()
    {
        return !queue.isEmpty();
    }

    /**
     * Matches by book name only, so two tasks for different folders with the same name count as
     * duplicates.
     */
    public boolean isQueued(String bookName)
    {
        synchronized (queue)
        {
            final Iterator it = queue.iterator();
            while (it.hasNext())
            {
                DownloadTask task = (DownloadTask) it.next();
                if (task.bookName.compareTo(bookName) == 0) return true;
            }
            return false;
        }
    }

    /**
     * Queues a mode 0 task for each local book not already queued. The folder name serves as both
     * folder and book name, with no URL, so updateBook does work only for books that have saved
     * info.
     */
    public void enqueueLocalBooks()
    {
        try
        {
            ArrayList books = listLocalBooks();
            if (books == null) return;
            
            Iterator it = books.iterator();
            while (it.hasNext())
            {
                ListItem item = (ListItem) it.next();
                if (isQueued(item.title)) continue;
                
                DownloadTask task = new DownloadTask();
                task.dirName = item.title;
                task.bookName = item.title;
                task.bookPath = null;
                task.mode = 0;
                synchronized (queue) { queue.add(task); }
            }
            books.clear();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * After removal, the remaining listeners are sent type 802.
     */
    public void unregisterCallback(TaskCallback cb)
    {
        if (cb != null)
        {
            callbacks.unregister(cb);
            broadcastStatus(802, "");
        }
    }

    /**
     * Waits 100 ms on the caller's thread, then starts the worker unless one is already running.
     */
    public void startDelayed()
    {
        try { Thread.sleep(100L); }
        catch (InterruptedException e) { e.printStackTrace(); }
        if (!running) startWorker();
    }

    /**
     * Stops the whole queue: it sets aborted, drops the queued tasks and aborts the current parser
     * and downloader. Exceptions from abort and cancel are swallowed, so each later step still
     * runs.
     */
    public void cancelAll()
    {
        if (!aborted) aborted = true;
        synchronized (queue) { queue.clear(); }
        
        if (cancelHandle != null) cancelHandle.cancel();
        
        try
        {
            if (currentPage != null) currentPage.abort();
        }
        catch (Exception e) { /* ignore */ }
        
        try
        {
            if (downloader != null) downloader.cancel();
        }
        catch (Exception e) { /* ignore */ }
    }

    /**
     * Stops only the running book through stopRequested. Queued tasks stay, and the next task
     * resets the flag.
     */
    public void abortCurrent()
    {
        stopRequested = true;
        if (cancelHandle != null) cancelHandle.cancel();
        try
        {
            if (currentPage != null) currentPage.abort();
        }
        catch (Exception e) { /* ignore */ }
        if (downloader != null) downloader.cancel();
    }

    /**
     * The book methods poll this between steps. ProgressCallback and ChapterDownloader are also
     * given this object.
     */
    @Override
    public boolean isCancelled()
    {
        return aborted || stopRequested;
    }
}
