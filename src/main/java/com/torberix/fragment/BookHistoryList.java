/*
 * Builds and opens a merged reading-history list. reload starts a worker thread that runs
 * loadList. loadList clears the list, adds app-level history entries whose files still exist,
 * then, when local books are shown, adds local-book history entries backed by favorite records,
 * deleting stale database rows along the way. The merged list may then be sorted with
 * compareByName. openItem starts the reader activity that matches an entry's type, and with
 * autoOpenLast set the first completed load opens entry 0.
 */
package com.torberix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torberix.AareadApp;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.download.BookTool;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.lbook.HistoryDatabase;
import com.torberix.lbook.HistoryItem;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class BookHistoryList {
    /**
     * Merged entries in display order; openItem positions index into it.
     */
    private ArrayList<BookHis> history;
    private Context context = null;
    /**
     * True until the first loadList call finishes, so the auto-open happens at most once per
     * instance.
     */
    private boolean firstLoad = true;
    /**
     * Set while loadList runs; a second load that starts meanwhile returns at once.
     */
    private boolean loading = false;


    public BookHistoryList(Context context){
        this.context = context;
        history = new ArrayList<BookHis>();

    }

    /**
     * Linear search by id that returns the first match, or null when no favorite has that id.
     */
    private FavoriteRecord findBookById(int id, ArrayList bookmarks) {
        int count = bookmarks.size();
        for (int i = 0; i < count; ++i) {
            FavoriteRecord book = (FavoriteRecord) bookmarks.get(i);
            if (id == book.id) {
                return book;
            }
        }
        return null;
    }
    /**
     * A null book or record still starts TxtBookActivity, but with an empty bundle, as
     * openEmptyTxtBook does.
     */
    private void openTxtBook(BookHis book) {
        Intent intent = new Intent();
        Bundle mbundle = new Bundle();
        if (book == null || book.record == null) {

        } else {
            mbundle.putString("txtpath", book.record.path);
            mbundle.putLong("position", book.record.position);
        }
        intent.putExtras(mbundle);
        intent.setClass(context, TxtBookActivity.class);

        context.startActivity(intent);
    }

    /**
     * The title doubles as the save path, and auto is passed on as openStart; openItem always
     * passes false.
     */
    private void openChmBook(BookHis bi, boolean auto) {
        if (bi == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, ChmBookActivity.class);
        Bundle bun = new Bundle();
        bun.putString("bookSavePath", bi.title);
        bun.putBoolean("openStart", auto);
        intent.putExtras(bun);
        context.startActivity(intent);
    }


    /**
     * Opens and closes a fresh database for each call; a null book is ignored.
     */
    private void removeBookRecord(FavoriteRecord book) {
        if (book != null) {
            FavoriteDatabase db = new FavoriteDatabase(context);
            db.removeById(book.id);
            db.close();
        }
    }
    /**
     * Keys are collated with a Chinese-locale Collator, right against left, so the order is
     * descending: a key "b" sorts before "a". Title keys and date keys are compared in the same
     * ordering.
     */
    static int compareByName(BookHis a, BookHis b) {
        String left = getSortKey(a);
        String right = getSortKey(b);
        return Collator.getInstance(Locale.CHINESE).compare(right, left);
    }

    private void deleteRecord(int bookId) {
        HistoryDatabase db = new HistoryDatabase(context);
        db.removeHistory(bookId);
        db.close();
    }
    /**
     * Checks appPath/title/chmBookFile; any dostate result other than -1 counts as downloaded.
     */
    private boolean isBookDownloaded(BookHis bi) {
        String filePath = AppSettings.appPath + "/" + bi.title + "/"
                + AppSettings.chmBookFile;
        int downStatus = BookTool.dostate(filePath);
        return downStatus != -1;
    }
    private void openEmptyTxtBook() {
        Intent intent = new Intent();
        Bundle mbundle = new Bundle();

        intent.putExtras(mbundle);
        intent.setClass(context, TxtBookActivity.class);

        context.startActivity(intent);
    }

    /**
     * A null or non-numeric index makes parseInt throw, so the book opens at position 0.
     */
    private void openVipImage(BookHis bookInfo) {
        Intent intent = new Intent();
        intent.setClass(context, VipImageActivity.class);
        Bundle bun = new Bundle();
        bun.putBoolean("issearchbook", false);
        bun.putString("bookName", bookInfo.title);
        bun.putString("bookSavePath", bookInfo.title);
        try {
            int resumePos = Integer.parseInt(bookInfo.index);
            bun.putInt("position", resumePos);
        } catch (Exception ee) {
            bun.putInt("position", 0);
        }
        bun.putBoolean("isAuto", true);
        bun.putBoolean("isfromchapter", false);
        intent.putExtras(bun);
        context.startActivity(intent);
    }

    /**
     * Type 2 entries sort by record.date and need a non-null record; every other type sorts by
     * title.
     */
    private static String getSortKey(BookHis bi) {
        switch (bi.type) {
            case 0:
                return bi.title;
            case 1:
                return bi.title;
            case 2:
                return bi.record.date;
            default:
                return bi.title;
        }
    }
    /**
     * Each call starts a new thread; overlapping calls are held off only by the loading flag.
     */
    private void startLoading() {
        Runnable mLoadTask = new BookHistoryLoaderRunnable(this);
        (new Thread(mLoadTask)).start();
    }
    final void loadList() {
        try {
            Logger.debug("yywview", "begin bookhis  initlist");
            // A load already in progress makes this call a no-op instead of clearing the list
            // mid-load.
            if (loading == true) {
                return;
            }
            Logger.debug("yywview", "new bookhis  initlist");
            loading = true;
            if (history.size() > 0) {
                history.clear();
            }
            // Each loader's exceptions are swallowed on their own, so a failed history load still
            // lets bookmarks load.
            try {
                this.loadHistory();
            } catch (Exception e) {
            }
            try {
                this.loadBookmarks();
            } catch (Exception e) {
            }
            loading = false;

            // Runs only after the first successful load; firstLoad is cleared below in every case,
            // so later reloads never auto-open. openItem returns when the list is empty.
            if (AppSettings.autoOpenLast && firstLoad == true) {
                firstLoad = false;
                openItem(0);
            }
            firstLoad =false;
        } catch (Exception ee) {
            // Clears loading so a failure here does not block every later reload.
            ee.printStackTrace();
            loading = false;
        }
    }
    private void loadHistory() {
        AareadApp app = (AareadApp) this.context.getApplicationContext();
        // When reload is needed, the app's cached history is rebuilt before it is read.
        boolean update = BookFileUtil.checkHisNeedReload();
        if (update == true) {
            app.resetHistory();
        }
        ArrayList his = app.getHistoryList();
        int total = his.size();

        // Walks the app list from its last element to its first, so entries appear in reverse of
        // app order; entries whose appPath/title has a negative dostate are skipped.
        for (int i = total; i > 0; i--) {
            BookHis bi = (BookHis) his.get(i - 1);
            String filePath = AppSettings.appPath + File.separator
                    + bi.title;
            int downStatus = BookTool.dostate(filePath);
            if (downStatus < 0)
                continue;

            this.history.add(bi);
        }
    }

    private void loadBookmarks() {

        // With showLocal off, only app-level history is listed.
        if (!AppSettings.showLocal)
            return;
        FavoriteDatabase fdb = new FavoriteDatabase(context);
        ArrayList bookmarks = fdb.getAllFavorites(true);
        fdb.close();
        if (bookmarks.size() == 0)
            return;
        int bookCount = bookmarks.size();
        int index = 0;
        // Favorites whose file no longer exists are deleted from the database but stay in the
        // in-memory bookmarks list, so history rows for them still resolve below.
        while (index < bookCount) {
            FavoriteRecord book = (FavoriteRecord) bookmarks.get(index);
            File f = new File(book.path);
            if (!f.exists()) {
                this.removeBookRecord(book);
            }
            index++;
        }
        HistoryDatabase hdb = new HistoryDatabase(context);
        ArrayList recentBooks = hdb.loadHistory();
        hdb.close();
        index = 0;
        int recentBookCount = recentBooks.size();
        // History rows whose bookId matches no favorite are deleted from the history table; the
        // rest become type 2 entries carrying their favorite record.
        while (index < recentBookCount) {
            HistoryItem bh = (HistoryItem) recentBooks.get(index);
            FavoriteRecord book = this.findBookById(bh.bookId, bookmarks);
            if (book == null) {
                deleteRecord(bh.bookId);
            } else {
                BookHis bi = new BookHis(2);
                bi.iconRes = 2130837619;
                bi.record = book;
                history.add(bi);
            }
            index++;
        }
        hdb.close();
        // Sorts only when the history table had rows and the merged list is longer than that row
        // count. For example, 3 rows with 2 matches plus 2 app entries gives 4 > 3, so the list is
        // sorted.
        if (recentBooks.size() > 0 && history.size() > recentBooks.size()) {
            Collections.sort(history, new BookHistoryComparator(this));
        }
        recentBooks.clear();
        bookmarks.clear();
    }

    /**
     * Reopens entry 0 instead of reloading the list.
     */
    public void refresh(){
        openItem(0);
    }
    /**
     * Only an empty list is guarded; a position past the end throws IndexOutOfBoundsException.
     * Type 1 opens the CHM reader when funId is 3 and the book is downloaded, otherwise the image
     * viewer. Type 2 opens the text reader at its saved position, and type 0 with funId 1 or 2
     * opens an empty text reader. Anything else does nothing.
     */
    public void openItem(int position){
        if (history == null || history.size() == 0)
            return;
        BookHis bookInfo = history.get(position);
        if(bookInfo == null)
            return;
        if (bookInfo.type == 1) {
            if (bookInfo.funId == 3
                    && isBookDownloaded(bookInfo)) {
                openChmBook(bookInfo,false);
            } else {
                openVipImage(bookInfo);
            }
        } else if(bookInfo.type == 2) {
            openTxtBook(bookInfo);
        } else if(bookInfo.type == 0) {
            if (bookInfo.funId == 2
                    || bookInfo.funId == 1) {
                openEmptyTxtBook();
            }
        }
    }

    /**
     * Returns at once; the list fills on a worker thread.
     */
    public void reload(){
        startLoading();
    }

}
