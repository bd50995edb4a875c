/*
 * Runs a book search screen. A typed keyword is checked against a title blocklist and a network
 * check, then searched across the configured book sites on a cached thread pool. Results are
 * filtered by the static search mode and handed to the UI thread through Handler messages. Worker
 * tasks take sites at random from a shared queue guarded by the activity's monitor. Every visible
 * result is also kept in an unfiltered list, so a mode change or a restored history entry can
 * rebuild the shown list without searching again. Tapping a result opens a dialog or chapter
 * screen chosen by intent extras read in onCreate, and hardware keys page the list.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.ads.AdsManager;
import com.torberix.download.a.SearchActivity;
import com.torberix.download.a.WebActivity;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;
import com.torberix.readbook.SearchAdapter;
import com.torberix.style.SearchStyleLoader;
import com.torberix.util.ChineseConverter;
import com.torberix.util.DeviceFlags;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity whose lifecycle owns the executor, both handlers and the result lists; onDestroy
 * releases them and nulls handler so posts from late workers are dropped.
 */
public class BookSearchActivity extends BaseActivity {

    // Titles that are filtered out of search results and rejected as keywords
    static final String[] blockedWords = new String[] {
            "黑天使","绿帽","黑星女侠","现代艳帝传奇","星光伴我淫","混蛋神风流史","秦青的幸福生活",
            "四海龙女","逃亡艳旅","狡猾的风水,师","江湖淫娘","红楼绮梦","骆冰淫传","夫妇乐园",
            "阿里布达年代记","爱神之传奇","不良少女日记","梦中的女孩","我的性启蒙老师","沧澜曲",
            "创世之子猎艳之旅","东北风情熟女之惑","风骚侍女","海盗的悠闲生活","风尘劫","美少妇的哀羞",
            "阿兵哥言语录","遥想当年春衫薄","睡着的武神","少年阿宾","王子淫传","神雕外传之郭襄",
            "狂风暴雨","俪影蝎心","倚天屠龙别记","淫术炼金士","十景缎","往事追忆录","舌战法庭","少妇白洁",
            "风月大陆", "金瓶梅", "金瓶", "瓶梅"};

    // 0: any result, 1: title or author contains the keyword, 2: title or author equals the keyword
    static int searchMode = 1;

    /**
     * Radio group for the search mode; its change listener is attached in onCreate.
     */
    private RadioGroup modeGroup;

    /**
     * Progress container toggled by showPanel and hidePanel; onCreate hides it right after lookup.
     */
    private ViewGroup progressPanel;

    private ListView resultList = null;

    /**
     * Filtered items that back resultAdapter. It is cleared before each new search or refilter and
     * set to null in onDestroy, which is why the methods that read it check for null first.
     */
    ArrayList resultItems;
    SearchAdapter resultAdapter = null;

    TextView statusText;

    /**
     * Created only when the issignalchapter extra is true; null otherwise.
     */
    ChapterDownloadDialog chapterDialog;
    /**
     * Created only when ischangecover is set and issignalchapter is not; null otherwise.
     */
    private BookDetailDialog coverDialog;

    /**
     * Created lazily by ensureFilterDialog on the first toggleFilter call, then reused.
     */
    private SearchActivity filterDialog;

    /**
     * Read from the "seeksiteon" preference; when true, an incoming searchName opens the config
     * search screen instead of searching all sites.
     */
    boolean seekSiteOn = false;

    EditText searchInput = null;
    private ImageButton clearButton = null;

    /**
     * These two flags and the save path come from intent extras and decide what handleItemClick
     * does with a tapped result.
     */
    private boolean isSignalChapter = false;
    private boolean isChangeCover = false;
    private String bookSavePath = null;

    /**
     * Status lines joined by refreshStatus; changed only through the synchronized add, remove and
     * clear methods.
     */
    private ArrayList statusLines;

    private RelativeLayout bottomPanel;

    private TextView titleText;
    private ImageButton historyButton;

    /**
     * Index from the "position" extra, passed on to the chapter dialog; it is not the index of the
     * tapped result.
     */
    private int position = 0;

    /**
     * Runs both the SearchRunnable that starts a search and the BookSearchWaiter tasks;
     * shutdownNow in onDestroy interrupts them.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Every visible result of the current search, unfiltered. All access is synchronized on this
     * list, because worker threads add to it while the UI thread clears or refilters it.
     */
    final ArrayList searchedItems = new ArrayList();

    /**
     * Receives status messages whose Bundle carries "msg" and "msgid"; set to null in onDestroy.
     */
    Handler handler = new BookSearchMessageHandler(this);

    /**
     * Tap handler for the history popup, attached when the popup is first built in showHistory.
     */
    private OnItemClickListener historyClickListener = new SearchResultClickListener(
            this);

    SearchKeyPopup historyPopup = null;

    /**
     * Sites still to be searched for the current keyword. It is built in searchAllSites and
     * drained under the activity's monitor in searchRandomSite.
     */
    private ArrayList siteQueue = null;

    /**
     * Checked by searchRandomSite before it takes a site, so setting it stops further sites from
     * starting; a site already being searched runs to its end.
     */
    boolean searchCancelled = false;

    /**
     * Count of search tasks submitted by launchSearches. It is reset to zero at the start of each
     * launch, and both writes happen under the activity's monitor.
     */
    int sentCount = 0;

    /**
     * Receives id 1 messages, each carrying one ListItem, posted from worker threads by searchPage
     * and from refreshResults.
     */
    final BookSearchHandler uiHandler = new BookSearchHandler(this);

    /**
     * Tap handler for result rows, attached to resultList in onCreate.
     */
    private OnItemClickListener resultClickListener = new SearchListItemClickListener(
            this);

    /**
     * Builds a new preview dialog on every call, full-screen or normal style according to
     * AppSettings.fullShown, and closable by touching outside it.
     */
    private WebActivity createPreviewDialog(Context context) {
        WebActivity dialog = new WebActivity(context, AppSettings.fullShown ? R.style.full_dialog:R.style.normal_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new BackKeyListener3(this));
        return dialog;
    }

    /**
     * Lets worker threads hand data to the UI thread, since views may only be touched there.
     */
    private void postToUi(int msgId, Object data) {
        Message m = uiHandler.obtainMessage(msgId, data);
        uiHandler.sendMessage(m);
    }

    /**
     * Packs the text and an id into a Bundle for handler, and swallows any exception so a worker
     * thread keeps going. The ids sent in this class are 3 and -3 around one site's search, 2 at
     * search start, and 1 after the config search screen returns.
     */
    void postStatusMessage(int msgid, String msg) {
        try {
            if (handler != null) {
                Message m = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                b.putInt("msgid", msgid);
                m.setData(b);
                handler.sendMessage(m);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the item's fields into a BookInfo: note maps to lastdate, subtitle to lastupdate and
     * summary to content. The dialog and chapter methods below use the same mapping.
     */
    final void showBookInfoDialog(final int position, final boolean isnew,
            final boolean ischangeurl) {
        if (resultItems == null)
            return;

        BookDetailDialog2 dialog = new BookDetailDialog2(BookSearchActivity.this, AppSettings.fullShown ? R.style.full_dialog:R.style.normal_dialog);

        // An index outside resultItems throws here before the null check is reached.
        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;
        BookInfo bsb = new BookInfo();
        bsb.bookName = lvi.title;
        bsb.bookPath = lvi.url;
        bsb.author = lvi.author;
        bsb.lastdate = lvi.note;
        bsb.lastupdate = lvi.subtitle;
        bsb.content = lvi.summary;

        dialog.showBook(bsb);
    }

    /**
     * Sites marked not in use are skipped with no status. When the site class loads, status 3 and
     * then -3 are posted with the site name. The catch around searchPage makes sure the -3 is
     * still sent when a site throws, so every start status has a matching end.
     */
    private void searchSite(SiteInfo siteInfo, SearchKeyItem item) {
        if (!siteInfo.isInuse())
            return;
        PageInterface p = Sitemanager.loadClass(siteInfo);
        if (p != null) {
            postStatusMessage(3, siteInfo.getName());
            try {
                searchPage(p, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
            postStatusMessage(-3, siteInfo.getName());
        }
    }

    /**
     * Replaces the unfiltered results with those stored under the history item's id. The keyword
     * goes into the input before refreshResults runs, because refreshResults filters against the
     * input text.
     */
    void restoreSearch(SearchKeyItem item) {
        SearchHistoryDbHelper sdb = new SearchHistoryDbHelper(this);
        synchronized (searchedItems) {
            searchedItems.clear();
            sdb.loadHistory(item.id, searchedItems);
        }
        searchInput.setText(item.keyword);
        refreshResults();
    }

    /**
     * Synchronized on the activity, the same monitor that guards siteQueue and sentCount.
     * refreshStatus sets a TextView, so callers must be on the UI thread.
     */
    synchronized void addStatus(String status) {
        if (statusLines != null) {
            statusLines.add(status);
        }
        refreshStatus();
    }

    /**
     * Returns false when the site gave nothing, without opening the history database. Each visible
     * item gets its title cleaned and is kept in searchedItems whatever the mode. Only items
     * passing matchesFilter are posted to the list and saved against the keyword's history entry.
     */
    private boolean searchPage(PageInterface p, SearchKeyItem item) {
        ArrayList result = new ArrayList();
        // AppSettings.pageIndexA is passed through as the first argument; results are appended to
        // the local list.
        p.searchBook(AppSettings.pageIndexA, item.keyword, result);
        if (result.size() == 0) {
            return false;
        }

        SearchHistoryDbHelper sdb = new SearchHistoryDbHelper(this);
        int count = result.size();
        for (int i = 0; i < count; i++) {
            ListItem lvi = (ListItem) result.get(i);
            if (!lvi.visible) {
                continue;
            }
            lvi.title = BookFileUtil.stripIllegalChars(lvi.title);

            // The unfiltered copy lets refreshResults refilter later without another network
            // search.
            synchronized (searchedItems) {
                this.searchedItems.add(lvi);
            }

            if (matchesFilter(lvi, item.keyword)) {
                postToUi(1, lvi);
                sdb.saveHistory(item, lvi);
            }
        }
        sdb.close();
        result.clear();
        return true;
    }

    /**
     * Only the title is checked; the author is not.
     */
    private boolean isAllowed(ListItem lvi) {
        if (!isTitleAllowed(lvi.title))
            return false;
        return true;
    }

    /**
     * Blocked titles fail in every mode. Mode 0 accepts everything else, mode 1 needs the keyword
     * inside the title or author, and mode 2 needs an exact match; any other mode value rejects
     * all. For keyword "abc", title "xabcx" passes mode 1 but fails mode 2.
     */
    private boolean matchesFilter(ListItem lvi, String keyword) {
        if (!isAllowed(lvi))
            return false;
        if (searchMode == 0)
            return true;
        if (searchMode == 1) {
            if (lvi.title != null && lvi.title.contains(keyword)) {
                return true;
            }
            if (lvi.author != null && lvi.author.contains(keyword)) {
                return true;
            }
        } else if (searchMode == 2) {
            if (lvi.title != null && lvi.title.equals(keyword)) {
                return true;
            }
            if (lvi.author != null && lvi.author.equals(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the chapter screen as a new book whose save path is the given title, not the item's
     * own title.
     */
    final void openChapterList(int position, String title) {
        if (resultItems == null)
            return;

        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this, ChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearchbook", true);
        bundle.putBoolean("isnewbook", true);
        bundle.putBoolean("ischangeurl", false);
        bundle.putString("bookName", lvi.title);
        bundle.putString("bookSavePath", title);
        bundle.putString("bookPath", lvi.url);
        bundle.putString("bookSite", lvi.siteId);

        bundle.putString("bookAuthor", lvi.author);
        bundle.putString("bookLastdate", lvi.note);
        bundle.putString("bookLastupdate", lvi.subtitle);
        bundle.putString("bookContent", lvi.summary);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same extras as openChapterList, except that the save path is the item's title and the
     * new-book and change-url flags come from the caller.
     */
    final void openChapterWithOptions(final int position, final boolean isnew,
            final boolean ischangeurl) {
        if (resultItems == null)
            return;

        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this, ChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearchbook", true);
        bundle.putBoolean("isnewbook", isnew);
        bundle.putBoolean("ischangeurl", ischangeurl);
        bundle.putString("bookName", lvi.title);
        bundle.putString("bookSavePath", lvi.title);
        bundle.putString("bookPath", lvi.url);
        bundle.putString("bookSite", lvi.siteId);

        bundle.putString("bookAuthor", lvi.author);
        bundle.putString("bookLastdate", lvi.note);
        bundle.putString("bookLastupdate", lvi.subtitle);
        bundle.putString("bookContent", lvi.summary);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Each call submits one waiter task, so the number of calls sets how many sites can be
     * searched at once.
     */
    private void launchSearch(SearchKeyItem item) {
        executor.execute(new BookSearchWaiter(this, item));
    }

    /**
     * Removes only the first equal string, so a duplicated status line needs one removal per copy.
     */
    synchronized void removeStatus(String status) {
        if (statusLines != null) {
            statusLines.remove(status);
        }
        refreshStatus();
    }

    /**
     * Clears the lines without refreshing the TextView.
     */
    final synchronized void clearStatus() {
        if (statusLines != null)
            statusLines.clear();
    }

    /**
     * 固定搜索
     */
    void openConfigSearch(int id) {
        // The result arrives in onActivityResult with the given id as the request code; an empty
        // Bundle is attached.
        Intent intent = new Intent();
        intent.setClass(this, ConfigSearchActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, id);
    }

    /**
     * Shown when a folder for the title already exists. The message is 《title》 followed by the
     * labelled item title, author and summary, with three buttons whose listeners receive the
     * position and title.
     */
    private void showBookOptions(final int position, final String title) {
        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;
        StringBuffer buffer = new StringBuffer();
        buffer.append("《");
        buffer.append(title);
        buffer.append("》");
        buffer.append(AareadApp.getResourceString(R.string.addr));
        buffer.append(lvi.title);
        buffer.append(AareadApp.getResourceString(R.string.autor));
        buffer.append(lvi.author);
        buffer.append(AareadApp.getResourceString(R.string.note));
        buffer.append(lvi.summary);

        new AlertDialog.Builder(BookSearchActivity.this)
                .setTitle(AareadApp.getResourceString(R.string.confirm))
                .setMessage(buffer.toString())
                .setPositiveButton(AareadApp.getResourceString(R.string.read),
                        new RenameConfirmListener(this, position, title))
                .setNeutralButton(AareadApp.getResourceString(R.string.reload),
                        new RetryDownloadListener(this, position))
                .setNegativeButton(
                        AareadApp.getResourceString(R.string.download),
                        new SiteDownloadConfirmListener(this, position, title))
                .show();
    }

    /**
     * Shown when no folder exists for the title; lists the name, author, update, latest chapter
     * and summary, separated by blank lines.
     */
    private void showBookDetails(final int position, final boolean isnew,
            final boolean ischangeurl) {
        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;
        StringBuffer buffer = new StringBuffer();
        buffer.append(AareadApp.getResourceString(R.string.bookname));
        buffer.append(lvi.title);
        buffer.append("\n\n");
        buffer.append(AareadApp.getResourceString(R.string.zuojia));
        buffer.append(lvi.author);
        buffer.append("\n\n");
        buffer.append(AareadApp.getResourceString(R.string.update));
        buffer.append(lvi.note);
        buffer.append("\n\n");
        buffer.append(AareadApp.getResourceString(R.string.letestzj));
        buffer.append(lvi.subtitle);
        buffer.append("\n\n");
        buffer.append(AareadApp.getResourceString(R.string.content));
        buffer.append(lvi.summary);

        new AlertDialog.Builder(BookSearchActivity.this)
                .setTitle(AareadApp.getResourceString(R.string.confirm))
                .setMessage(buffer.toString())
                .setPositiveButton(AareadApp.getResourceString(2131361884),
                        new ReloadOptionsListener(this, position, isnew,
                                ischangeurl))
                .setNeutralButton(AareadApp.getResourceString(R.string.reload),
                        new RemoveSiteListener(this, position))
                .setNegativeButton(AareadApp.getResourceString(R.string.info),
                        new StartDownloadListener(this, position)).show();
    }

    /**
     * Takes one site at random from siteQueue under the activity's monitor, then searches it
     * outside the lock, so several workers can search different sites at the same time. Returns
     * false when cancelled or when the queue is empty. Returns true after each attempt, even if
     * the site was skipped or threw, so a caller can loop until false.
     */
    boolean searchRandomSite(SearchKeyItem item) {
        if (searchCancelled) {
            return false;
        }

        final SiteInfo siteInfo;

        synchronized (this) {
            final int queueSize = siteQueue.size();
            if (queueSize == 0) {
                return false;
            }

            // Removing by random index means each queued site is searched at most once per queue
            // fill, in random order.
            siteInfo = (SiteInfo) siteQueue.remove(new Random()
                    .nextInt(queueSize));
        }

        if (siteInfo != null) {
            searchSite(siteInfo, item);
        }
        return true;
    }

    /**
     * Rejects a title that contains any of the listed fragments or any entry of blockedWords,
     * where any substring hit counts. It is used for both result titles and the typed keyword.
     */
    private boolean isTitleAllowed(String title) {
        if (title.contains("莫言"))
            return false;
        if (title.contains("坏蛋"))
            return false;
        if (title.contains("少妇"))
            return false;
        if (title.contains("白洁"))
            return false;
        if (title.contains("淫"))
            return false;
        if (title.contains("绿帽"))
            return false;
        if (title.contains("豺狼"))
            return false;
        for (int i = 0; i < blockedWords.length; i++) {
            if (title.contains(blockedWords[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty list shows the default status string; otherwise the lines are joined with newlines,
     * so ["A","B"] shows as "A\nB". Does nothing once onDestroy has nulled the list.
     */
    private void refreshStatus() {
        if (statusLines != null) {
            if (statusLines.size() == 0)
                statusText.setText(AareadApp
                        .getResourceString(R.string.mystatus));
            else {
                ArrayList list = statusLines;
                int begin = 0;
                int end = list.size();
                StringBuilder builder;
                String item = (String) list.get(begin);
                builder = new StringBuilder(item);
                for (int i = begin + 1; i < end; i++) {
                    String status = (String) list.get(i);
                    builder.append('\n');
                    builder.append(status);
                }
                statusText.setText(builder.toString());
            }
        }
    }

    /**
     * The tapped item chooses the book, while the activity's position field from the intent is
     * passed to the dialog along with it.
     */
    private void showChapterDialogAt(int position) {

        if (resultItems == null) {
            return;
        }

        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null) {
            return;
        }

        BookInfo binfo = new BookInfo();
        binfo.bookName = lvi.title;
        binfo.bookPath = lvi.url;
        binfo.author = lvi.author;
        binfo.lastdate = lvi.note;
        binfo.lastupdate = lvi.subtitle;
        binfo.content = lvi.summary;

        chapterDialog.showBook(binfo, this.position);
    }

    /**
     * Prefills the input with the title plus "_1", so "Book" becomes "Book_1"; the confirm
     * listener receives the input view and the position.
     */
    final void showRenameDialog(final int position, final String title) {
        final EditText inputServer = new EditText(this);
        inputServer.setText(title + "_1");

        new AlertDialog.Builder(this)
                .setTitle(AareadApp.getResourceString(R.string.title))
                .setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                .setPositiveButton(
                        AareadApp.getResourceString(R.string.yes),
                        new InputConfirmListener(this, inputServer, position))
                .setNegativeButton(
                        AareadApp.getResourceString(R.string.cancel), null)
                .show();
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide from.
     */
    final void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the chapter screen as an existing book saved under "cache/temp".
     */
    final void openCachedChapters(final int position) {
        if (resultItems == null)
            return;

        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this, ChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearchbook", true);
        bundle.putBoolean("isnewbook", false);
        bundle.putBoolean("ischangeurl", false);
        bundle.putString("bookName", lvi.title);
        bundle.putString("bookSavePath", "cache/temp");
        bundle.putString("bookPath", lvi.url);
        bundle.putString("bookSite", lvi.siteId);

        bundle.putString("bookAuthor", lvi.author);
        bundle.putString("bookLastdate", lvi.note);
        bundle.putString("bookLastupdate", lvi.subtitle);
        bundle.putString("bookContent", lvi.summary);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Asks how to proceed for the title, with three buttons whose listeners receive the position.
     */
    final void showDeleteDialog(int position, String title) {
        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;

        StringBuffer buffer = new StringBuffer();
        buffer.append("《");
        buffer.append(title);
        buffer.append("》");
        buffer.append(AareadApp.getResourceString(R.string.autorhis));

        new AlertDialog.Builder(BookSearchActivity.this)
                .setTitle(AareadApp.getResourceString(R.string.confirm))
                .setMessage(buffer.toString())
                .setPositiveButton(AareadApp.getResourceString(R.string.all),
                        new ResumeDownloadListener(this, position))
                .setNeutralButton(AareadApp.getResourceString(R.string.cancel),
                        new CancelListener(this))
                .setNegativeButton(AareadApp.getResourceString(R.string.page),
                        new ReloadConfirmListener(this, position)).show();
    }

    /**
     * Changes visibility only when it differs from the current value.
     */
    final void showPanel() {
        if (progressPanel.getVisibility() != View.VISIBLE) {
            progressPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selected items load their details in a BookInfoLoadTask. On API 11 and up the task gets its
     * own cached pool, because a plain execute there runs tasks one after another. Unselected
     * items go straight to handleItemClick.
     */
    final void loadBookDetails(int position) {
        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi.selected) {
            if (Build.VERSION.SDK_INT >= 11) {
                new BookInfoLoadTask(this, position).executeOnExecutor(
                        Executors.newCachedThreadPool(), new String[0]);
            } else {
                new BookInfoLoadTask(this, position).execute(new String[0]);
            }
        } else {
            handleItemClick(position);
        }
    }

    final void hidePanel() {
        if (progressPanel.getVisibility() != View.GONE) {
            progressPanel.setVisibility(View.GONE);
        }
    }

    /**
     * The issignalchapter mode takes priority over ischangecover; with neither set, the default
     * menu is shown.
     */
    private void handleItemClick(final int position) {
        ListItem lvi = (ListItem) resultItems.get(position);
        if (isSignalChapter) {
            showChapterDialogAt(position);
        } else if (isChangeCover) {
            setCoverFromBook(position);
        } else {
            showDefaultItemMenu(position);
        }
    }

    /**
     * Reloads all preferences on each resume, so changes made on other screens show here.
     */
    private void applyTheme() {
        AppSettings.loadAllPreferences(this);
        AppSettings.applyActivitySettings(this, SearchStyleLoader.lightStatus);
    }

    private void setCoverFromBook(final int position) {
        if (resultItems == null)
            return;
        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;

        BookInfo binfo = new BookInfo();
        binfo.bookName = lvi.title;
        binfo.bookPath = lvi.url;
        binfo.author = lvi.author;
        binfo.lastdate = lvi.note;
        binfo.lastupdate = lvi.subtitle;
        binfo.content = lvi.summary;

        // bookSavePath comes from the intent and tells the dialog which saved book the cover is
        // for.
        coverDialog.bindBook(binfo, bookSavePath);
    }

    /**
     * Order matters here. Empty and blocked keywords are rejected with dialogs before anything is
     * stored. The keyword is then kept in AppSettings.bgPath so onCreate can prefill it later. The
     * network check runs before any list is cleared, so a failed check leaves the old results on
     * screen.
     */
    final void onSearchClicked() {
        String keyword = searchInput.getText().toString().trim();
        if (keyword.length() == 0) {
            BookFileUtil.showNetworkDialog(
                    this,
                    AareadApp.getResourceString(R.string.reminder),
                    AareadApp.getResourceString(R.string.inputbookname));
            return;
        } else if (!isTitleAllowed(keyword)) {
            BookFileUtil.showNetworkDialog(
                    this,
                    AareadApp.getResourceString(R.string.reminder),
                    AareadApp.getResourceString(R.string.netbada));
            return;
        }

        AppSettings.bgPath = keyword;

        if (!BookFileUtil.checkNetwork(this)) {
            BookFileUtil.showNetworkDialog(
                    this,
                    AareadApp.getResourceString(R.string.seterror),
                    AareadApp.getResourceString(R.string.nonetwork));
            return;
        }

        // Resets cancellation and empties both lists before the search is handed to the executor.
        searchCancelled = false;
        resultItems.clear();
        synchronized (searchedItems) {
            searchedItems.clear();
        }
        resultAdapter.notifyDataSetChanged();

        postStatusMessage(2, AareadApp.getResourceString(R.string.start));

        runSiteSearches();
    }

    /**
     * Picks the dialog by whether a folder named after the title already exists.
     */
    private void showDefaultItemMenu(int position) {
        if (resultItems == null)
            return;

        ListItem lvi = (ListItem) resultItems.get(position);
        if (lvi == null)
            return;

        final String title = lvi.title;

        if (BookFileUtil.directoryExists(title)) {
            showBookOptions(position, title);
        } else {
            showBookDetails(position, true, false);
        }
    }

    private void runSiteSearches() {
        executor.execute(new SearchRunnable(this));
    }

    private void scrollList(int direction) {
        if (direction < 0) {
            scrollUp();
        } else {
            scrollDown();
        }
    }

    /**
     * Rebuilds the shown list from searchedItems using the current mode and input text, posting
     * each match as an id 1 message. The lock is held while posting, so workers cannot add items
     * during the walk.
     */
    final void refreshResults() {
        resultItems.clear();
        resultAdapter.notifyDataSetChanged();
        String keyword = searchInput.getText().toString().trim();
        synchronized (searchedItems) {
            int size = this.searchedItems.size();
            for (int i = 0; i < size; i++) {
                ListItem lvi = (ListItem) searchedItems.get(i);
                if (matchesFilter(lvi, keyword)) {
                    postToUi(1, lvi);
                }
            }
        }
    }

    /**
     * On e-ink devices with changeEinkKey set the direction is flipped, so -1 pages down.
     */
    private void scrollByKey(int direction) {
        if (AppSettings.changeEinkKey && DeviceFlags.isEinkDevice) {
            direction = -direction;
        }
        scrollList(direction);
    }

    /**
     * Loads all site configs and a list of excluded addresses. Only when that list is non-empty is
     * each site reset to in use. In local mode a site stays off unless its address contains one of
     * three fixed hosts. Then any site whose address equals an excluded entry is switched off.
     * With an empty list the in-use flags are left as they were.
     */
    private ArrayList loadEnabledSites() {
        ArrayList rules = Sitemanager.getConfigs();
        ArrayList items = new ArrayList();
        BookFileUtil.loadSiteRules(items);
        if (items.size() > 0) {
            for (int i = 0; i < rules.size(); i++) {
                SiteInfo siteInfo = (SiteInfo) rules.get(i);
                siteInfo.setInuse(true);
                String siteAddress = siteInfo.getAddress();
                if (AppSettings.localMode) {
                    siteInfo.setInuse(false);
                    // A null or non-matching address skips the exclusion loop and leaves the site
                    // off.
                    if (siteAddress == null || !siteAddress.contains("qidian.com") && !siteAddress.contains("zongheng.com") && !siteAddress.contains("qq.com"))
                        continue;
                    siteInfo.setInuse(true);
                }
                for (int j = 0; j < items.size(); j++) {
                    String site = (String) items.get(j);
                    if (siteAddress.compareTo(site) == 0) {
                        siteInfo.setInuse(false);
                        break;
                    }
                }
            }
        }
        items.clear();
        return rules;
    }

    /**
     * 全网搜索
     */
    final void searchAllSites() {
        String keyword = searchInput.getText().toString().trim();
        if (AppSettings.pageIndexB == 1) {
            keyword = ChineseConverter.toSimplified(keyword);
        } else if (AppSettings.pageIndexB == 2) {
            keyword = ChineseConverter.toTraditional(keyword);
        }

        ArrayList rules = loadEnabledSites();

        if (rules == null || rules.size() == 0) return;

        if (siteQueue == null) {
            siteQueue = new ArrayList();
        } else {
            siteQueue.clear();
        }

        // Called before any worker task is started.
        AppSettings.shutdownPlainClient();

        final int n = rules.size();
        for (int i = 0; i < n; i++) {
            SiteInfo item = (SiteInfo) rules.get(i);
            siteQueue.add(item);
        }

        SearchKeyDbHelper searchDbHelper = new SearchKeyDbHelper(this);
        final SearchKeyItem item = searchDbHelper.addKeyword(keyword, System.currentTimeMillis());
        searchDbHelper.close();
        launchSearches(AppSettings.searchThreads, item);
    }

    /**
     * The dialog is created once and reused; the numeric style is passed as given.
     */
    private void ensureFilterDialog() {
        if (filterDialog == null) {
            filterDialog = new SearchActivity(this, 2131296262);
            filterDialog.setCanceledOnTouchOutside(true);
            filterDialog.setOnKeyListener(new CancelKeyListener(this));
        }
    }

    /**
     * Scrolls by one full list height, which pages the list.
     */
    private void scrollUp() {
        int dy = resultList.getHeight();
        ViewUtils.scrollList(resultList, -dy);
        resultList.postInvalidate();
    }

    private void scrollDown() {
        int dy = resultList.getHeight();
        ViewUtils.scrollList(resultList, dy);
        resultList.postInvalidate();
    }

    /**
     * Toggles the popup. Each time it opens, the keywords are reloaded; an empty result leaves the
     * popup's previous items in place.
     */
    public void showHistory() {
        if (historyPopup == null) {
            historyPopup = new SearchKeyPopup(this);
            historyPopup.setOnItemClickListener(historyClickListener);
        }

        if (historyPopup.isShowing()) {
            historyPopup.dismiss();
        } else {
            SearchKeyDbHelper adapter = new SearchKeyDbHelper(this);
            ArrayList items = adapter.getAllKeywords();
            adapter.close();
            if (items != null && items.size() > 0) {
                historyPopup.setItems(items);
            }
            historyPopup.showBelow(historyButton);
        }
    }

    /**
     * Opens the result's URL in the preview dialog, with JavaScript on only when the site's info
     * asks for it. An unknown site id means no JavaScript.
     */
    public void showBookPreview(int position) {
        if (resultItems == null)
            return;
        ListItem selectedItem = (ListItem) resultItems.get(position);
        if (selectedItem == null)
            return;

        WebActivity dialog = createPreviewDialog(this);

        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            SiteInfo siteInfo = Sitemanager.findSiteInfo(selectedItem.siteId);
            boolean javascript = siteInfo != null ? siteInfo.isIsneedjavascript()
                    : false;
            dialog.show();
            dialog.loadUrl(selectedItem.url, javascript);
        }
    }

    /**
     * Submits one waiter task per thread, pausing 100 ms between submissions so their first
     * requests are staggered; the pause blocks the calling thread. An interrupt stops the
     * remaining submissions, and sentCount then equals the number of tasks actually counted.
     */
    public void launchSearches(int threads, SearchKeyItem item) {
        try {
            synchronized (this) {
                sentCount = 0;
            }
            for (int i = 0; i < threads; i++) {
                synchronized (this) {
                    sentCount++;
                }
                launchSearch(item);
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows and resets the filter dialog, or cancels it if it is showing.
     */
    public void toggleFilter() {
        if (filterDialog == null) {
            ensureFilterDialog();
        }

        if (filterDialog.isShowing()) {
            filterDialog.cancel();
        } else {
            filterDialog.show();
            filterDialog.reset();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        if (AppSettings.valueKeyEnabled) {
            switch (paramKeyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollList(-1);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    scrollList(1);
                }
                return true;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(paramKeyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == requestCode) {
            postStatusMessage(1, "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.setFullScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_search);

        SearchStyleLoader.apply(this, getWindow());

        bottomPanel = (RelativeLayout) findViewById(R.id.bookSearchBottom);
        titleText = (TextView) findViewById(R.id.textWindowTitle);
        progressPanel = (ViewGroup) findViewById(R.id.download_progressbar);
        hidePanel();

        statusText = (TextView) findViewById(R.id.statusInfo);

        clearButton = (ImageButton) findViewById(R.id.clearSearchButton);
        clearButton.setOnClickListener(new StartSearchClickListener(this));

        Button startButton = (Button) findViewById(R.id.startSearchButton);
        startButton.setOnClickListener(new StartSearchListener(this));

        ImageButton settingButton = (ImageButton) findViewById(R.id.settingButton);
        settingButton.setOnClickListener(new SearchOrStopListener(this));

        historyButton = (ImageButton) findViewById(R.id.historyButton);
        historyButton.setOnClickListener(new ClearClickListener(this));

        Button closeButton = (Button) findViewById(R.id.closeSearchButton);
        closeButton.setOnClickListener(new FinishClickListener(this));

        Button okButton = (Button) findViewById(R.id.okSearchSiteButton);
        okButton.setOnClickListener(new SearchClickListener(this));

        modeGroup = (RadioGroup) findViewById(R.id.seekModes);
        modeGroup.setOnCheckedChangeListener(new SearchTypeListener(this));

        // The preference file is private to the app; a missing key means the config search screen
        // is off.
        SharedPreferences shared = getSharedPreferences("aareaderconfig", MODE_PRIVATE);
        seekSiteOn = shared.getBoolean("seeksiteon", false);

        resultItems = new ArrayList();
        statusLines = new ArrayList();

        resultList = (ListView) findViewById(R.id.list);
        resultAdapter = new SearchAdapter(this, R.layout.site_row, resultItems);
        resultAdapter.setShowSiteInfo(true);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(resultClickListener);

        Bundle extras = getIntent().getExtras();

        String searchName = extras.getString("searchName");
        isSignalChapter = extras.getBoolean("issignalchapter", false);
        isChangeCover = extras.getBoolean("ischangecover", false);
        bookSavePath = extras.getString("booksavepath");
        position = extras.getInt("position", 0);

        if (isSignalChapter) {
            BookDownloader readerBook = ((AareadApp) getApplicationContext()).downloadTask;
            chapterDialog = new ChapterDownloadDialog(this, AppSettings.fullShown ? R.style.full_dialog:R.style.normal_dialog);
            chapterDialog
                    .setOnDismissListener(new BookSearchDismissListener(this));
            chapterDialog.setReaderBook(readerBook);
        } else if (isChangeCover) {
            coverDialog = new BookDetailDialog(this, AppSettings.fullShown ? R.style.full_dialog:R.style.normal_dialog);
        }

        resultList.bringToFront();

        searchInput = (EditText) findViewById(R.id.serachSiteText);
        String hint = searchInput.getHint().toString();
        OnFocusChangeListener focusListener = new HintFocusListener(this, hint);
        searchInput.setOnFocusChangeListener(focusListener);

        OnEditorActionListener editorListener = new SearchEditorActionListener(
                this);
        searchInput.setOnEditorActionListener(editorListener);

        // A keyword from a previous search prefills the input; a searchName extra below overrides
        // it.
        if (AppSettings.bgPath != null && AppSettings.bgPath.length() > 0) {
            searchInput.setText(AppSettings.bgPath);
        }
        bottomPanel.setVisibility(View.GONE);

        // A non-empty searchName starts a search at once: through the config screen when
        // seekSiteOn is set, otherwise across all sites.
        if (searchName != null && searchName.length() > 0) {
            searchInput.setText(searchName.trim());
            if (seekSiteOn) {
                openConfigSearch(1);
            } else {
                postStatusMessage(2,
                        AareadApp.getResourceString(R.string.start));
                searchAllSites();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages and nulling handler turns postStatusMessage into a no-op for
        // workers that finish after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (resultList != null) {
            resultList.setAdapter(null);
            resultList = null;
        }
        if (resultAdapter != null) {
            resultAdapter.clear();
            resultAdapter = null;
        }
        if (resultItems != null) {
            resultItems.clear();
            resultItems = null;
        }
        if (statusLines != null) {
            statusLines.clear();
            statusLines = null;
        }
        if (chapterDialog != null) {
            chapterDialog.clearDownloader();
            chapterDialog = null;
        }

        // Releases the app-wide download task, which onCreate gave to the chapter dialog.
        AareadApp app = (AareadApp) getApplicationContext();
        if (app.downloadTask != null) {
            app.downloadTask.release();
            app.downloadTask = null;
        }

        // shutdownNow interrupts running searches and drops any queued tasks.
        if (executor != null && !executor.isTerminated()) {
            executor.shutdownNow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Some devices report keyCode 0 and put the key in the scan code, so the scan code is used
        // instead.
        if (keyCode == 0)
            keyCode = event.getScanCode();
        // Each paging key scrolls on press only and is consumed. Up, left and page up go back;
        // down, right, centre and page down go forward. The remaining keys below each have a fixed
        // direction in the same pattern.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SWITCH_CHARSET
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BUTTON_R2 || keyCode == KeyEvent.KEYCODE_FORWARD)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        // Media and headset keys scroll only when wireKeyEnabled is set. Otherwise false is
        // returned without calling super, so the key is left unhandled here.
        if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppSettings.wireKeyEnabled) {
                scrollList(1);
                return true;
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppSettings.wireKeyEnabled) {
                scrollList(-1);
                return true;
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are paused and resumed together with the activity.
        AdsManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
        AdsManager.onResume(this);
    }
}
