/*
 * Shows one downloaded book's chapter list with its cover and details, and sends the user on to
 * reading, searching, exporting or updating. Setup runs in stages: onCreate reads the extras or
 * saved state and posts message 3. initChapters builds the BookDownloader and either takes its
 * chapters at once or starts a load thread, and setupChapterList fills the list and may open the
 * current chapter or queue a download. onResume binds UpdateService and onPause drops the
 * callback, so downloadService calls depend on that binding. The static loading flag keeps
 * refreshes and downloads from overlapping, and opening a chapter or a search finishes this
 * activity.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.cache.BitmapCache;
import com.torberix.cache.CacheImagwView;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.download.service.DownloadControl;
import com.torberix.download.service.TaskCallback;
import com.torberix.download.service.UpdateService;
import com.torberix.readbook.BookMover;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.style.ChapterActivityStyle;
import com.torberix.util.DeviceFlags;
import com.torberix.util.ViewUtils;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.torberix.widget.ChapterPicker;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChapterActivity extends BaseActivity implements ChapterEventListener, DownloadObserver {

    /**
     * Raw list whose elements are cast to ChapterItem everywhere. The same list object is given to
     * ChapterListAdapter, the export dialog and the downloader handed to the search screen, so
     * clearing it here empties what they were given.
     */
    ArrayList chapters;
    String bookName;
    /**
     * Folder name under AppSettings.appPath that holds the book, including its book.img cover. A
     * value starting with "cache" marks a cached book: initChapters sets cacheBook for it, and
     * updateViews shows the book name as the title instead of this folder name.
     */
    String bookSavePath;
    /**
     * Overlay whose visibility decides whether startDownload shows the preparing dialog; showTip
     * hides it.
     */
    ViewGroup containerView;
    /**
     * The four labels are read from app resources once, when the activity object is constructed.
     */
    final String labelFirst = AareadApp.getResourceString(R.string.chapterlastread);
    final String labelSecond = AareadApp.getResourceString(R.string.chapterlastedit);
    final String labelThird = AareadApp.getResourceString(R.string.exportselect);
    final String noBookMessage = AareadApp.getResourceString(R.string.nobookmessage);
    ListView chapterListView = null;
    ChapterListAdapter chapterAdapter = null;
    BookDownloader bookManager = null;
    BookInfo bookInfo = null;
    private boolean autoOpen = false;
    private boolean fromSearch = false;
    private boolean newBook = false;
    /**
     * Starts as true, but readIntentExtras replaces it with false whenever extras exist and lack
     * "ischangeurl".
     */
    private boolean changeUrl = true;
    private boolean overChapter = false;
    private boolean downloadAll = false;
    /**
     * Zero-based index of the current chapter; updateViews and the pickers show it as currentIndex
     * + 1.
     */
    int currentIndex = 0;
    /**
     * Set to true only once serviceCallback is registered with the service, and cleared by
     * unbindDownloadService; onResume binds again only while it is false.
     */
    boolean serviceBound = false;
    DownloadControl downloadService = null;
    TextView tipView = null;
    /**
     * Lets the first onResume after onCreate skip refreshChapters, since initial loading already
     * runs from the setup started by onCreate.
     */
    private boolean firstCreate = true;

    DownloadProgressDialog loadingDialog = null;
    /**
     * Set by beforeBookDelete; once true, onResume returns before re-adding the listener or
     * refreshing.
     */
    private boolean bookDeleted = false;
    /**
     * True for a book whose save path starts with "cache"; finishWithMover then offers a save
     * dialog instead of finishing directly.
     */
    private boolean cacheBook = false;

    // Book info views
    private TextView titleView;
    TextView authorView;
    private TextView chapterCountView;
    private TextView sourceView;
    private TextView statusView;
    private TextView updateView;
    private CacheImagwView coverView;
    private CheckBox favoriteCheckBox;

    private View.OnClickListener onPrevClick = new ChapterRefreshClickListener(this);
    private View.OnClickListener onNextClick = new ChapterSearchClickListener(this);
    private View.OnClickListener onMenuClick = new ChapterMenuShowClickListener(this);


    private boolean fromCache = false;
    // cached SiteInfo of the book's source
    private SiteInfo siteInfo = null;

    private ImageButton backButton;
    private Button menuButton;

    // Cover bitmap, recycled when it is released
    private Bitmap coverBitmap = null;

    /**
     * Built on the first showActionMenu call and reused afterwards.
     */
    StringPopupMenu actionPopup = null;

    /**
     * Becomes null in releaseResources; sendMessage checks for this and drops messages after
     * teardown.
     */
    private ChapterMessageHandler messageHandler;

    /**
     * Created lazily by createExportMenu; its request id (1, 3 or 4) is read back in
     * openSelectedChapterMode once it is dismissed.
     */
    private ChapterSelectDialog exportMenu;
    /**
     * These three flags are static, so they are shared by every instance of this activity. loading
     * is set while a chapter load, refresh or reload runs, and loadBookInfo and setupChapterList
     * clear it.
     */
    static boolean chapterChanged = true;
    static boolean loading = false;
    static boolean downloadPending = false;

    private AdapterView.OnItemClickListener onItemClick = new ChapterMenuItemClickListener(this);
    /**
     * Index of the chapter a context menu or selection action applies to; it must be a valid index
     * into chapters when onContextItemSelected or openSelectedChapter runs.
     */
    int selectedIndex = 0;
    private AdapterView.OnItemLongClickListener onItemLongClick = new ChapterItemLongClickListener(this);
    /**
     * -1 means no chapter is waiting to load. openChapter compares against it to decide between an
     * error message and the delete dialog.
     */
    int loadingIndex = -1;
    private AdapterView.OnItemClickListener onItemSelect = new ChapterItemSelectListener(this);
    /**
     * Registered with the service in bindDownloadService and unregistered in
     * unbindDownloadService.
     */
    TaskCallback serviceCallback = new ChapterServiceCallback(this);
    private ServiceConnection serviceConnection = new ChapterServiceConnection(this);


    /**
     * Queues a whole-book download task and starts the service. It stops quietly when there is no
     * book, the book has a blank source path, a load is in progress, or the service is not bound,
     * and it shows the network settings dialog when offline. Exceptions from the service calls are
     * swallowed.
     */
    final void startDownload() {
        if (bookInfo == null) {
            return;
        }
        if (bookInfo.bookPath == null || bookInfo.bookPath.trim().length() == 0) {
            return;
        }
        if (ChapterActivity.loading) {
            return;
        }
        if (!BookFileUtil.checkNetwork(this)) {
            BookFileUtil.showNetworkDialog(this,
                    AareadApp.getResourceString(R.string.network_setting_dialog_title),
                    AareadApp.getResourceString(R.string.network_setting_dialog_message));
            return;
        }
        if (downloadService == null) {
            return;
        }
        try {
            // The preparing dialog is only shown while the overlay is hidden, so the two never
            // appear together.
            if (containerView.getVisibility() != View.VISIBLE) {
                if (loadingDialog != null) loadingDialog.showPreparing();
            }
            // Mode 1 with zeros for the two numbers is the same full-book request used by
            // clearCache and createNewBook for new books.
            downloadService.addTaskWithOptions(bookSavePath, bookInfo.bookName, null, 1, 0, 0);
            downloadService.start();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a picker with the 1-based current chapter, then 1 and the chapter count; for
     * currentIndex 4 in a 20-chapter book this passes 5, 1 and 20.
     */
    final void pickChapterAll() {
        int chapterCount = chapters.size();
        new ChapterPicker(
                this,
                new ChapterStartDateListener(this),
                currentIndex + 1, 1, chapterCount, labelFirst).show();
    }

    /**
     * The last number passed is currentIndex, which in 1-based counting is the chapter just before
     * the current one; on the first chapter it is 0.
     */
    final void pickChapterBefore() {
        new ChapterPicker(
                this,
                new ChapterRangeSelectListener(this),
                1, 1, currentIndex, labelSecond).show();
    }

    /**
     * Same numbers as pickChapterAll, but with a different listener and the second label.
     */
    final void pickChapterAfter() {
        int chapterCount = chapters.size();
        new ChapterPicker(
                this,
                new ChapterRangeSelectListenerB(this),
                currentIndex + 1, 1, chapterCount, labelSecond).show();
    }

    /**
     * Same numbers as pickChapterAll, with the range listener and the export label.
     */
    final void pickChapterRange() {
        int chapterCount = chapters.size();
        new ChapterPicker(
                this,
                new ChapterRangeSelectListenerC(this),
                currentIndex + 1, 1, chapterCount, labelThird).show();
    }

    /**
     * Scrolls back by one full list height, so each press moves exactly one screen.
     */
    private void scrollUp() {
        int offset = -chapterListView.getHeight();
        ViewUtils.scrollList(chapterListView, offset);
        chapterListView.postInvalidate();
    }

    private void scrollDown() {
        int offset = chapterListView.getHeight();
        ViewUtils.scrollList(chapterListView, offset);
        chapterListView.postInvalidate();
    }

    /**
     * Opens the chapter whose download was awaited, if any; with loadingIndex at -1 nothing
     * happens.
     */
    final void openLoadingChapter() {
        if (loadingIndex < 0) {
            return;
        }
        openChapter(loadingIndex, false);
    }

    final void showNoNetworkToast() {
        Toast.makeText(
                getApplicationContext(),
                AareadApp.getResourceString(R.string.cannotopen),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the refresh error text through the handler as message 205, the same path
     * sendStatusMessage uses.
     */
    private void showLoadError() {
        String errorMsg = AareadApp.getResourceString(R.string.refresherror);
        sendStatusMessage(errorMsg);
    }

    /**
     * Request id 1 is read back in openSelectedChapterMode, where a confirmed dialog starts
     * bookManager.startUpdate.
     */
    final void exportTxt() {
        if (exportMenu == null) {
            createExportMenu();
        }
        exportMenu.showChapters(1, labelFirst, bookSavePath, chapters);
    }

    /**
     * Request id 3 maps to bookManager.confirmClearAll once the dialog is confirmed.
     */
    final void exportEpub() {
        if (exportMenu == null) {
            createExportMenu();
        }
        exportMenu.showChapters(3, labelSecond, bookSavePath, chapters);
    }

    /**
     * Request id 4 maps to bookManager.confirmTruncate once the dialog is confirmed.
     */
    final void exportPdf() {
        if (exportMenu == null) {
            createExportMenu();
        }
        exportMenu.showChapters(4, labelThird, bookSavePath, chapters);
    }

    /**
     * Shows the current cover in a dialog with three actions. The loaded bitmap is reused only
     * while it is not recycled; otherwise a built-in drawable is shown. Each button listener
     * receives the dialog so it can dismiss it.
     */
    final void showCoverDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        int acId = 2130968608;
        View contentView = inflater.inflate(acId, null);
        ImageView coverImage = (ImageView) contentView.findViewById(2131558516);
        Button button1 = (Button) contentView.findViewById(R.id.genneralquestion);
        Button button2 = (Button) contentView.findViewById(R.id.changecover);
        Button button3 = (Button) contentView.findViewById(R.id.kvp_view);
        Bitmap coverBitmap = this.coverBitmap;
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverImage.setImageBitmap(coverBitmap);
        } else {
            coverImage.setImageResource(2130837630);
        }
        button1.setOnClickListener(new ChapterPromptClickListener(this, alertDialog));
        button2.setOnClickListener(new DismissAndRunListener(this, alertDialog));
        button3.setOnClickListener(new DismissOnlyClickListener(this, alertDialog));
        alertDialog.setView(contentView);
        alertDialog.show();
    }

    /**
     * Starts the search screen in change-cover mode for this book and finishes this activity.
     */
    final void openBookSearch() {
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), BookSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchName", this.bookName);
        bundle.putBoolean("ischangecover", true);
        bundle.putString("booksavepath", this.bookSavePath);
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Deletes the stored cover and queues a fresh full-book download. recycleCover runs first so
     * the view stops drawing the bitmap before it is recycled, and the file path is also removed
     * from BitmapCache so a stale copy is not reused. Unlike startDownload, it sets
     * downloadPending before queuing and does not check the loading flag.
     */
    final void clearCache() {
        if (bookInfo.bookPath == null || bookInfo.bookPath.trim().length() == 0) {
            return;
        }
        recycleCover();
        String coverPath = AppSettings.appPath + File.separator + bookSavePath + File.separator + "book.img";
        BookFileUtil.deleteBook(coverPath);
        BitmapCache.remove(coverPath);
        if (!BookFileUtil.checkNetwork(this)) {
            BookFileUtil.showNetworkDialog(
                    this,
                    AareadApp.getResourceString(R.string.network_setting_dialog_title),
                    AareadApp.getResourceString(R.string.network_setting_dialog_message));
            return;
        }
        if (downloadService == null) {
            return;
        }
        try {
            downloadPending = true;
            downloadService.addTaskWithOptions(bookSavePath, bookInfo.bookName, null, 1, 0, 0);
            downloadService.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks between two dialog layouts depending on whether the app runs full screen, then wires
     * the dismiss listener that later leads to openSelectedChapterMode.
     */
    private void createExportMenu() {
        int menu_res = 0;
        if (AppSettings.fullShown) {
            // full-screen size
            menu_res = 2131296264;
        } else {
            // normal size
            menu_res = 2131296263;
        }
        exportMenu = new ChapterSelectDialog(this, menu_res);
        exportMenu.setOnDismissListener(new ChapterDismissListener(this));
    }

    /**
     * Acts only when the export dialog was confirmed; a cancelled dialog or any other request id
     * does nothing.
     */
    final void openSelectedChapterMode() {
        int dialogType = exportMenu.getRequestId();
        if (1 == dialogType && exportMenu.isConfirmed()) {
            bookManager.startUpdate(this);
        }
        else if (3 == dialogType && exportMenu.isConfirmed()) {
            bookManager.confirmClearAll(this);
        }
        else if (4 == dialogType && exportMenu.isConfirmed()) {
            bookManager.confirmTruncate(this);
        }
    }

    final void openBookManager() {
        bookManager.showBookDialog(this);
    }

    /**
     * Focus is requested first, so that setSelection highlights the row in touch mode. The adapter
     * keeps its own selected position for drawing, and errors, such as a list being torn down, are
     * printed instead of thrown.
     */
    private void selectChapter(int chapterIndex) {
        try {
            chapterListView.requestFocus();
            chapterListView.requestFocusFromTouch();
            chapterListView.bringToFront();
            chapterListView.setSelection(chapterIndex);
            chapterAdapter.setSelectedPosition(chapterIndex);
            chapterListView.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the id under "msgid" and the text under "msg" into the message's Bundle and posts it
     * to the handler, which runs it later on the handler's thread. Calls made after
     * releaseResources are dropped because the handler is null.
     */
    void sendMessage(int msgId, String text) {
        try {
            if (messageHandler != null) {
                Message msg = messageHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("msg", text);
                data.putInt("msgid", msgId);
                msg.setData(data);
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chapter in VipImageActivity if all of its pages exist. If the chapter was never read
     * or lacks pages, the download service's task info is used to rebuild its title, link and page
     * list first. If pages are still missing, the chapter that was awaited (loadingIndex) shows a
     * load error, and any other chapter shows the delete dialog; both clear loadingIndex. For
     * example, with loadingIndex 7, an incomplete chapter 7 gives the error, while an incomplete
     * chapter 3 gives the dialog.
     */
    void openChapter(int chapterIndex, boolean auto) {
        ChapterItem chapter = (ChapterItem) chapters.get(chapterIndex);
        if (chapter == null) {
            return;
        }
        if (chapter.getCurrentPage() == null || !chapter.hasAllPages(bookSavePath)) {
            // chapter not read or damaged, check if a download task exists
            try {
                String tasks = downloadService.getTaskInfo(bookSavePath, chapterIndex);
                if (tasks != null) {
                    JsonObject taskInfo = new JsonObject(tasks);
                    chapter.title = taskInfo.getString("chaptername");
                    chapter.author = taskInfo.getString("chapterurl");
                    // The page list is reset before the task's paths are added, so pages are
                    // replaced rather than appended to the old list.
                    chapter.pageFiles = null;
                    JsonArray matchedPageFiles = taskInfo.getJsonArray("paths");
                    for (int j = 0; j < matchedPageFiles.length(); j++) {
                        chapter.addPage(matchedPageFiles.getJsonObject(j).getString("path"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Checked again because the task info above may have filled in the missing pages.
        if (!chapter.hasAllPages(bookSavePath)) {
            if (loadingIndex == chapterIndex) {
                showLoadError();
                loadingIndex = -1;
                return;
            }
            else {
                loadingIndex = -1;
                try {
                    showDeleteDialog(chapter, chapterIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        currentIndex = chapterIndex;
        Intent intent = new Intent();
        intent.setClass(this, VipImageActivity.class);
        Bundle bundle = new Bundle();
        // Stops downloader events from reaching this activity, which finishes right after starting
        // the reader.
        bookManager.removeListener(this);
        bundle.putString("bookSavePath", bookSavePath);
        bundle.putString("bookName", bookName);
        bundle.putInt("position", currentIndex);
        bundle.putBoolean("isAuto", auto);
        bundle.putBoolean("isfromchapter", false);
        intent.putExtras(bundle);
        autoOpen = true;
        startActivity(intent);
        finish();
    }

    /**
     * Edits the chapter title in a text field; the confirm listener receives both the field and
     * the chapter to apply the change.
     */
    private void showRenameDialog(ChapterItem chapter) {
        final EditText renameEdit = new EditText(this);
        renameEdit.setText(chapter.title);
        new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.renamechapter))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(renameEdit)
                .setPositiveButton(AareadApp.getResourceString(R.string.dialogok), new ChapterNameEditConfirmListener(this, renameEdit, chapter))
                .setNegativeButton(AareadApp.getResourceString(R.string.dialogcancel), null)
                .show();
    }

    /**
     * Applies a task update to the chapter at "position", using the same keys openChapter reads,
     * then redraws the list. A bad index or a missing key is printed and ends the update, possibly
     * after some fields have changed.
     */
    void applyChapterJson(JsonObject data) {
        try {
            int chapterIndex = data.getInt("position");
            ChapterItem chapter = (ChapterItem) chapters.get(chapterIndex);
            chapter.title = data.getString("chaptername");
            chapter.author = data.getString("chapterurl");
            chapter.pageFiles = null;
            JsonArray pageFiles = data.getJsonArray("paths");
            for (int i = 0; i < pageFiles.length(); i++) {
                chapter.addPage(pageFiles.getJsonObject(i).getString("path"));
            }
            chapterAdapter.notifyDataSetChanged();
            chapterListView.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showMessageDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(AareadApp.getResourceString(R.string.dialogok), new ChapterCancelClickListener(this))
                .create();
        alertDialog.show();
    }

    /**
     * Negative directions scroll up; zero and positive directions scroll down.
     */
    private void scrollBy(int direction) {
        if (direction < 0) {
            scrollUp();
        }
        else {
            scrollDown();
        }
    }

    /**
     * Shows a tip text, marks chapters as changed, closes the progress dialog and hides the
     * overlay.
     */
    void showTip(String text) {
        chapterChanged = true;
        tipView.setText(text);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (containerView.getVisibility() == View.VISIBLE) {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped when BookFileUtil.readBookFail returns 1 for this book, so the prompt is not shown
     * for that case.
     */
    private void showSiteMissingDialog(String title, String message) {
        if (BookFileUtil.readBookFail(bookSavePath) == 1) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNeutralButton(AareadApp.getResourceString(2131362177), new SiteMissingNeutralListener(this))
                .setPositiveButton(AareadApp.getResourceString(R.string.dialogok), new SiteMissingConfirmListener(this))
                .create().show();
    }

    // key scrolling, direction reversed when both flags are set
    private void scrollByKey(int direction) {
        // Example: with both flags set, the -1 from D-pad up becomes 1 and scrolls down.
        scrollBy(DeviceFlags.reverseKeys && DeviceFlags.flipKeys ? direction * -1 : direction);
    }

    /**
     * Opens a fresh search for the given name, with no book path, and finishes this activity.
     */
    void openSearchWithName(String name) {
        Intent intent = new Intent();
        intent.setClass(this, BookSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchName", name);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Edits the book's author; the confirm listener receives the text field to read the new value.
     */
    final void showAuthorDialog() {
        final EditText authorEdit = new EditText(this);
        authorEdit.setText(bookInfo.author);
        new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.renameauthor))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(authorEdit)
                .setPositiveButton(AareadApp.getResourceString(R.string.dialogok), new AuthorEditConfirmListener(this, authorEdit))
                .setNegativeButton(AareadApp.getResourceString(R.string.dialogcancel), null)
                .show();
    }

    private void showChapterDetail(int chapterIndex) {
        ChapterItem chapter = (ChapterItem) chapters.get(chapterIndex);
        bookManager.showChapterDialog(this, chapter);
    }

    /**
     * Unregisters the callback and clears serviceBound only if a callback was registered. With
     * disconnect true, as in onDestroy, it also unbinds and drops the service reference; onPause
     * passes false so the binding survives the pause.
     */
    private void unbindDownloadService(boolean disconnect) {
        // unregister callback from the service
        if (serviceBound) {
            try {
                if (downloadService != null) {
                    downloadService.unregisterCallback(serviceCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            serviceBound = false;
        }
        if (disconnect) {
            // disconnect from the service interface
            unbindService(serviceConnection);
            downloadService = null;
        }
    }

    /**
     * Reopens the book's saved current chapter in auto mode; it does nothing when the list is
     * empty or there is no book.
     */
    final void reloadChapter() {
        try {
            if (chapters.size() > 0 && bookInfo != null) {
                openChapter(bookInfo.currentchapter, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the on-disk status in step with the checkbox: checked means status 0 and unchecked
     * means status 1, matching updateViews. It reads the stored status first and writes only on
     * change; for example, stored 0 with the box unchecked writes 1, while stored 1 with the box
     * unchecked returns without writing.
     */
    final void toggleStatus(boolean checked) {
        int newStatus = 0;
        BookInfo stored = new BookInfo();
        BookFileUtil.loadBookStatus(bookSavePath, stored);
        if (stored.status == 0) {
            if (checked) {
                // no further action needed
                return;
            }
            newStatus = 1;
        }
        else if (checked) {
            newStatus = 0;
        }
        else {
            return;
        }
        bookInfo.status = newStatus;
        stored.status = newStatus;
        try {
            BookFileUtil.saveBookStatus(bookSavePath, stored);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts message 302 first. Without a service reference it starts UpdateService, as a
     * foreground service from API 26, and binds with auto-create. With an existing reference it
     * registers the callback, marks the service bound and calls shutdown. A RemoteException drops
     * the reference so the next resume binds from scratch.
     */
    private void bindDownloadService() {
        sendMessage(302, "");
        // start and bind the service, or register with the bound one
        if (downloadService == null) {
            Intent intent = new Intent();
            intent.setClass(this, UpdateService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                this.startForegroundService(intent);
            }
            else {
                this.startService(intent);
            }
            this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        else {
            try {
                downloadService.registerCallback(serviceCallback);
                serviceBound = true;
                downloadService.shutdown();
            } catch (RemoteException e) {
                downloadService = null;
                serviceBound = false;
                e.printStackTrace();
            }
        }
    }

     /**
      * Clears the list and reloads chapters on a background thread. The adapter is detached and
      * the list emptied before the thread starts, so the view never draws a list that is being
      * rebuilt. The loading guard stops overlapping refreshes; it is cleared here only on failure
      * and otherwise by loadBookInfo.
      */
     final void refreshChapters() {
         if (loading) {
             return;
         }
        try {
            if (bookManager != null) {
                ChapterActivity.loading = true;
                // remove the adapter while loading
                chapterListView.setAdapter(null);
                chapterListView.postInvalidate();
                if (chapterAdapter != null) {
                    chapterAdapter.clear();
                    chapters.clear();
                    chapterAdapter.notifyDataSetChanged();
                }
                new ChapterRefreshThread(this).start();
            }
        } catch (Exception e) {
            ChapterActivity.loading = false;
        }
    }

    /**
     * Re-reads the book after a refresh and redraws. A missing book ends the activity with a
     * result, and the adapter is attached again if refreshChapters had detached it. Clearing
     * loading here allows the next refresh.
     */
    final void loadBookInfo() {
        if (bookManager == null) {
            return;
        }
        bookInfo = bookManager.getBookInfo();
        if (bookInfo == null) {
            finishWithResult();
            return;
        }
        currentIndex = bookInfo.currentchapter;
        updateViews();
        chapterListView.setSelectionAfterHeaderView();
        if (chapterListView.getAdapter() == null) {
            chapterAdapter.notifyDataSetChanged();
            chapterListView.setAdapter(chapterAdapter);
        }
        else {
            chapterAdapter.notifyDataSetChanged();
        }
        selectChapter(bookInfo.currentchapter);
        ChapterActivity.loading = false;
    }

    /**
     * Cached books get a save dialog with a callback listener; other books finish directly.
     */
    final void finishWithMover() {
        if (cacheBook) {
            WeakReference<ChapterActivity> self = new WeakReference<>(this);
            BookMover mover = new BookMover(self.get());
            mover.showSaveDialog(bookName, new ChapterSaveCallbackListener(this));
        }
        else {
            finish();
        }
    }

    /**
     * Decodes book.img from the book folder, sampled to the cover view's size, and shows the
     * default cover when decoding yields no usable bitmap. The previous bitmap is recycled first
     * so only one stays in memory, and any exception leaves the cover view without a bitmap.
     */
    final void loadCover() {
        // clear the previous bitmap
        recycleCover();
        String path = null;
        try {
            // load cover image
            if (coverView == null) {
                return;
            }
            if (bookInfo != null) {
                path = AppSettings.appPath + File.separator + bookSavePath + File.separator + "book.img";
                coverBitmap = BookFileUtil.decodeSampledBitmap(path, coverView.getWidth(), coverView.getHeight());
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    coverView.setImageBitmap(coverBitmap);
                }
                else {
                    coverView.setImageResource(R.drawable.cover);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fast scroll is forced always visible only when the SDK level is above 11.
     */
    private void initListView() {
        chapterListView = (ListView) findViewById(R.id.chapterlist);
        chapterListView.setDrawingCacheEnabled(false);
        if (AppSettings.sdkLevel > 11) {
            chapterListView.setFastScrollAlwaysVisible(true);
        }
        chapterListView.setFastScrollEnabled(true);
    }

    /**
     * Reads the book identity and launch flags from the intent. With no extras every field keeps
     * its initial value; otherwise each missing flag becomes false.
     */
    private void readIntentExtras() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        bookName = bundle.getString("bookName");
        bookSavePath = bundle.getString("bookSavePath");
        fromSearch = bundle.getBoolean("issearchbook", false);
        autoOpen = bundle.getBoolean("isAuto", false);
        newBook = bundle.getBoolean("isnewbook", false);
        changeUrl = bundle.getBoolean("ischangeurl", false);
        overChapter = bundle.getBoolean("isoverchapter", false);
        downloadAll = bundle.getBoolean("isdownall", false);
    }

    /**
     * Creates the downloader for this book and registers this activity as its listener. A search
     * launch without the overChapter flag takes the chapters at once and starts a truncate task;
     * every other launch loads them on a background thread.
     */
    final void initChapters() {
        if ( bookSavePath != null && bookSavePath.startsWith("cache") && !fromCache ) {
            cacheBook = true;
        }
        chapterListView.setAdapter(null);
        chapterListView.postInvalidate();
        bookManager = new BookDownloader(bookSavePath, bookName);
        bookManager.addListener(this);
        if (fromSearch && !overChapter) {
            chapters = bookManager.getChapters();
            chapterAdapter = new ChapterListAdapter(this, 2130968600, chapters);
            chapterAdapter.setSelectedName(bookSavePath);
            bookManager.startTruncateTask(this);
        }
        else {
            startLoadThread();
        }
    }

    private void startLoadThread() {
        new ChapterLoadThread(this).start();
    }

    /**
     * Sets loading and reloads the book, then posts message 2 even if the reload threw.
     */
    final void reloadBook() {
        try {
            ChapterActivity.loading = true;
            bookManager.reload();
        } catch (Exception e) {
            e.printStackTrace();
            ChapterActivity.loading = false;
        }
        sendMessage(2, "");
    }

    /**
     * Builds a new adapter over the downloader's chapters and shows the book. A missing book ends
     * the activity with a result. After the listeners are set, autoOpen opens the saved chapter,
     * which finishes this activity, and otherwise the chapter is selected. With overChapter, a
     * download is also queued: the whole book when downloadAll is set, or mode 3 from the current
     * chapter to the chapter count; for currentchapter 12 in 40 chapters this passes 3, 12 and 40.
     */
    final void setupChapterList() {
        if (chapterListView.getAdapter() != null) {
            chapterListView.setAdapter(null);
            chapterListView.postInvalidate();
        }
        chapters = bookManager.getChapters();
        chapterAdapter = new ChapterListAdapter(this, 2130968600, chapters);
        chapterAdapter.setSelectedName(bookSavePath);
        bookInfo = bookManager.getBookInfo();
        if (bookInfo == null) {
            finishWithResult();
            return;
        }
        currentIndex = bookInfo.currentchapter;
        updateViews();
        chapterListView.setSelectionAfterHeaderView();
        if (chapterListView.getAdapter() == null) {
            chapterAdapter.notifyDataSetChanged();
            chapterListView.setAdapter(chapterAdapter);
        }

        chapterListView.setOnItemClickListener(onItemSelect);
        chapterListView.setOnItemLongClickListener(onItemLongClick);
        chapterListView.setOnCreateContextMenuListener(new ChapterContextMenuListener(this));
        bookManager.addListener(this);
        ChapterActivity.loading = false;
        if (autoOpen) {
            // reopen current chapter
            openChapter(bookInfo.currentchapter, true);
        }
        else {
            // select current chapter
            selectChapter(bookInfo.currentchapter);
        }
        if (overChapter) {
            try {
                if (downloadAll) {
                    if (loadingDialog != null) loadingDialog.showPreparing();
                    downloadService.addTask(bookSavePath, bookInfo.bookName, bookInfo.bookPath);
                    downloadService.start();
                } else {
                    if (loadingDialog != null) loadingDialog.showPreparing();
                    downloadService.addTaskWithOptions(bookSavePath, bookInfo.bookName, bookInfo.bookPath, 3, bookInfo.currentchapter, chapters.size());
                    downloadService.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Searches for a replacement source for the chapter at selectedIndex.
     */
    final void openSelectedChapter() {
        ChapterItem selectedChapter = (ChapterItem) chapters.get(selectedIndex);
        if (selectedChapter == null) {
            return;
        }
        searchChapter(selectedChapter);
    }

    /**
     * Opens the search screen in single-chapter mode for the selected chapter. A fresh
     * BookDownloader carrying the current book info and chapter list is stored on the application
     * object before the screen starts, and this activity finishes.
     */
    private void searchChapter(ChapterItem chapter) {
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), BookSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchName", bookName);
        bundle.putInt("position", selectedIndex);
        bundle.putBoolean("issignalchapter", true);
        bundle.putString("chapterName", chapter.title);
        bundle.putString("booksavepath", bookSavePath);
        AareadApp some = (AareadApp) getApplicationContext();
        some.downloadTask = new BookDownloader(bookSavePath, bookName);
        some.downloadTask.setBookAndChapters(bookInfo, chapters);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Creates a fresh BookInfo from the intent extras, so it needs those extras to be present. The
     * new book starts at chapter 0 with version 2.0, the chapter list is emptied and the book is
     * saved. With a bound service, a new book or changed link queues a full-book download, and any
     * other case starts a downloader refresh with a toast. Without a service nothing is queued.
     */
    private void createNewBook() {
        // refresh book info
        final Bundle bundle = getIntent().getExtras();
        bookInfo = new BookInfo();
        bookInfo.bookName = bookName;
        bookInfo.bookPath = bundle.getString("bookPath");
        bookInfo.author = bundle.getString("bookAuthor");
        bookInfo.lastdate = bundle.getString("bookLastdate");
        bookInfo.lastupdate = bundle.getString("bookLastupdate");
        bookInfo.content = bundle.getString("bookContent");
        BookFileUtil.saveModifyTime(bookSavePath, bookInfo, 0L);
        bookInfo.version = "2.0";
        bookInfo.currentchapter = 0;
        bookManager.setBook(bookInfo);
        if (chapters != null) {
            chapters.clear();
            chapterAdapter.notifyDataSetChanged();
        }
        bookManager.saveBook();
        if (chapterListView.getAdapter() == null) {
            chapterListView.setAdapter(chapterAdapter);
        }
        chapterListView.setOnItemClickListener(onItemSelect);
        updateViews();
        if (downloadService != null) {
            try {
                if (newBook) {
                    // book download task
                    AppSettings.updateOnStart = true;
                    if (loadingDialog != null) loadingDialog.showPreparing();
                    downloadService.addTaskWithOptions(bookSavePath, bookInfo.bookName, bookInfo.bookPath, 1, 0, 0);
                    downloadService.start();
                } else {
                    // not a new book, check update mode
                    if (changeUrl) {
                        if (loadingDialog != null) loadingDialog.showPreparing();
                        downloadService.addTaskWithOptions(bookSavePath, bookInfo.bookName, bookInfo.bookPath, 1, 0, 0);
                        downloadService.start();
                    }
                    else {
                        bookManager.startRefresh(this);
                        Toast.makeText(getApplicationContext(),AareadApp.getResourceString(R.string.chaptertask),Toast.LENGTH_SHORT).show();	
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The second setResult replaces the first, so the caller receives result code 9 together with
     * the book's save path.
     */
    private void finishWithResult() {
        Bundle extras = new Bundle();
        extras.putString("booksavepath", bookSavePath);
        Intent result = new Intent();
        result.putExtras(extras);
        setResult(RESULT_OK,result);
        setResult(9, result);
        finish();
    }

    /**
     * Tears down everything the activity holds when it is finishing: the list, adapter and
     * drawables, the downloader, the dialog, the cover bitmap and pending handler messages.
     * AppSettings.reset runs last, and any failure is printed rather than thrown.
     */
    private void releaseResources() {
        try {
            if (chapterListView != null) {
                chapterListView.setAdapter(null);
                chapterListView = null;
            }
            if (chapters != null) {
                chapters.clear();
            }
            if (chapterAdapter != null) {
                chapterAdapter.clear();
            }
            if (bookManager != null) {
                bookManager.release();
            }
            bookManager = null;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (chapterAdapter != null) {
                chapterAdapter.releaseDrawables();
                chapterAdapter = null;
            }

            try {
                recycleCover();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
                messageHandler = null;
            }

            siteInfo = null;
            bookManager = null;
            chapters = null;

            AppSettings.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the site for the book's source path and caches the result in siteInfo; the result
     * may be null.
     */
    private SiteInfo findSiteInfo() {
        siteInfo = Sitemanager.findSiteInfo(bookInfo.bookPath);
        return siteInfo;
    }

    /**
     * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
     * bitmap. The field is always cleared.
     */
    private void recycleCover() {
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        this.coverBitmap = null;
    }

    /**
     * Fills the book details from bookInfo and does nothing when it is null. The title is the book
     * name for cached books or a null path, and the folder name otherwise. The site lookup is
     * cached after the first call. A fixed set of site addresses triggers a notice toast when
     * AppSettings.notifyVip is on. Finally the cover is reloaded and the missing-site prompt may
     * be shown.
     */
    private void updateViews() {
        try {
            if (bookInfo == null) {
                return;
            }
            titleView.setText(this.bookSavePath == null || this.bookSavePath.startsWith("cache") ? bookInfo.bookName : this.bookSavePath);
            String author = AareadApp.getResourceString(R.string.autherlabel);
            // An empty author, or the literal text "null", falls back to the default label.
            if (bookInfo.author != null && bookInfo.author.length() > 0) {
                author = bookInfo.author;
                if (author.equals("null")) {
                    author = AareadApp.getResourceString(R.string.autherlabel);

                }
            }
            authorView.setText(AareadApp.getResourceString(R.string.authorprefix) + author);
            // If there are no chapters, show only the total number
            if (chapters.size() == 0) {
                // Example: 30 chapters with currentIndex 4 shows the total 30 followed by position
                // 5.
                chapterCountView.setText(AareadApp.getResourceString(R.string.totalcount) + chapters.size());
            } else {
                // If chapters exist, also show the current chapter number
                chapterCountView.setText(AareadApp.getResourceString(R.string.totalcount) + chapters.size() + AareadApp.getResourceString(R.string.totalpos) + (this.currentIndex + 1));
            }
            // Use cached SiteInfo if already looked up
            if (this.siteInfo == null) findSiteInfo();
            final SiteInfo siteInfo = this.siteInfo;
            if (siteInfo != null) {
                sourceView.setText(AareadApp.getResourceString(R.string.sourceprefix) + siteInfo.getName());
                String url = siteInfo.getAddress();
                if (AppSettings.notifyVip
                        && (url.equals("www.qidian.com") || url.equals("qidian.com")
                        || url.equals("www.tadu.com") || url.equals("www.17k.com")
                        || url.equals("book.zongheng.com") || url.equals("vip.book.sina.com.cn")
                        || url.equals("chuangshi.qq.com"))) {
                    Toast.makeText(
                            getApplicationContext(),
                            AareadApp.getResourceString(R.string.toast_notify_vip),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                sourceView.setText(AareadApp.getResourceString(R.string.sourceprefix) + AareadApp.getResourceString(R.string.autherlabel));
            }
            String status;
            // Status 0 checks the box; toggleStatus relies on the same mapping.
            if (bookInfo.status == 0) {
                status = AareadApp.getResourceString(2131361898);
                favoriteCheckBox.setChecked(true);
            }
            else {
                status = AareadApp.getResourceString(2131361898);
                favoriteCheckBox.setChecked(false);
            }
            statusView.setText(status);
            updateView.setText(AareadApp.getResourceString(R.string.updateprefix) + bookInfo.lastupdate);
            loadCover();
            // The site-missing prompt appears only for status-0 books that have a non-blank source
            // path but no matching site.
            if (bookInfo.status == 0
                    && this.siteInfo == null
                    && bookInfo.bookPath != null && bookInfo.bookPath.trim().length() > 0) {
                showSiteMissingDialog(
                        AareadApp.getResourceString(R.string.vipdownload),
                        noBookMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the bound service reports a running task, only a toast is shown and the menu stays
     * closed. Otherwise the popup is built once from the menulist array and toggles between shown
     * and hidden, anchored on menuButton.
     */
    public void showActionMenu() {
        try {
            if (serviceBound) {
                if (downloadService != null && downloadService.isRunning()) {
                    showNoNetworkToast();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (actionPopup == null) {
            actionPopup = new StringPopupMenu(this);
            actionPopup.addItems(getResources().getStringArray(R.array.menulist));
            actionPopup.setOnItemClickListener(onItemClick);
        }
        if (actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
        else {
            actionPopup.showAt(menuButton);
        }
    }

    /**
     * Offers three choices for an incomplete chapter; two of the listeners receive its index and
     * the third triggers a reload.
     */
    public void showDeleteDialog(ChapterItem chapter, int chapterIndex) {
        new AlertDialog.Builder(this)
                .setTitle(AareadApp.getResourceString(R.string.deletetitle))
                .setMessage(AareadApp.getResourceString(R.string.confirmtodelete) + "《" + chapter.title + "》？")
                .setPositiveButton(AareadApp.getResourceString(R.string.openreload), new ChapterSelectClickListener2(this, chapterIndex))
                .setNegativeButton(AareadApp.getResourceString(R.string.deletechapter), new ChapterDeleteItemListener(this, chapterIndex))
                .setNeutralButton(AareadApp.getResourceString(R.string.reloadchapter), new ChapterReloadConfirmListener(this))
                .show();
    }

    /**
     * Deletes one chapter: it alone is marked, then the downloader removes the marked chapters.
     */
    final void deleteChapter(int chapterIndex) {
        // Every other chapter's flag is cleared, so marks left from an earlier selection are not
        // deleted too.
        for (int i = 0; i < chapters.size(); i++) {
            ((ChapterItem) chapters.get(i)).finished = i == chapterIndex;
        }
        bookManager.startTruncate(this);
    }

    public void sendStatusMessage(String t) {
        sendMessage(205, t);
    }

    /**
     * Empties and detaches the list before the downloader deletes the book, and sets bookDeleted
     * so onResume no longer refreshes.
     */
    @Override
    public void beforeBookDelete() {
        if (chapters != null) {
            chapterListView.setAdapter(null);
            chapterListView.postInvalidate();
            chapters.clear();
            chapterAdapter.clear();
            chapterAdapter.notifyDataSetChanged();
        }
        this.bookDeleted = true;
    }

    /**
     * When value keys are enabled, both volume keys are consumed on press and release, so the
     * system volume does not change; only the press scrolls. These keys use scrollBy, so the
     * reverse flags do not apply.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (AppSettings.valueKeyEnabled) {
            switch (event.getKeyCode()) {
                // global volume keys
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollBy(-1);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        scrollBy(1);
                    }
                    return true;
                }
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Pauses the download service while the downloader loads, and reports it through status
     * message 205.
     */
    @Override
    public void onLoadStart() {
        try {
            downloadService.pause();
            sendMessage(205, AareadApp.getResourceString(R.string.task_stopped));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the service paused in onLoadStart and reports it the same way.
     */
    @Override
    public void onLoadEnd() {
        try {
            downloadService.resume();
            sendMessage(205, AareadApp.getResourceString(R.string.task_resumed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * Marks the shelf for an update on start before closing this screen.
     */
    @Override
    public void onBookDelete() {
        AppSettings.updateOnStart = true;
        finish();
    }

    /**
     * Downloader events are turned into handler messages with ids 303 and 1000, except
     * onChapterUpdate, which refreshes directly on the calling thread.
     */
    @Override
    public void onChapterFresh() {
        sendMessage(303, "");
    }

    @Override
    public void onChapterUpdate() {
        refreshChapters();
    }

    @Override
    public void onChapterUpdateAndOpen() {
        sendMessage(1000, "");
    }

    /**
     * The downloader's dialog is cancelled on a configuration change, so bookManager must already
     * exist by then.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        bookManager.cancelDialog();
    }

    /**
     * Menu ids 0 to 3 open, search, show details for or rename the chapter at selectedIndex. Every
     * path returns true, so the menu event never goes further.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        super.onContextItemSelected(menuItem);
        ChapterItem chapter = (ChapterItem) chapters.get(selectedIndex);
        if (chapter == null) {
            return true;
        }
        switch (menuItem.getItemId()) {

            case 0:
                openChapter(selectedIndex, false);
                break;

            case 1: {
                searchChapter(chapter);
                break;
            }
            case 2: {
                showChapterDetail(selectedIndex);
                break;
            }
            case 3: {
                showRenameDialog(chapter);
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so any theme it sets is in place when
        // the layout is inflated.
        AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        ((AareadApp) getApplicationContext()).ensureInitialized();
        BitmapCache.clear();
        this.firstCreate = true;
        setContentView(R.layout.activity_aare_mu);
        ChapterActivityStyle.apply(this, getWindow());
        // The handler must exist before sendMessage(3) below, or that message would be dropped.
        messageHandler = new ChapterMessageHandler(this);
        Button exitButton = (Button) findViewById(R.id.chapter_exit_button);
        exitButton.setOnClickListener(new ExitClickListener(this));
        Button sortButton = (Button) findViewById(R.id.chapter_sort_button);
        sortButton.setOnClickListener(new ChapterSortClickListener(this));
        Button filterButton = (Button) findViewById(R.id.chapter_select_button);
        filterButton.setOnClickListener(new ChapterSelectClickListener(this));
        // this button also anchors the action popup
        this.menuButton = (Button) findViewById(R.id.chapter_back_button);
        menuButton.setOnClickListener(new ChapterBackClickListener(this));
        Button editButton = (Button) findViewById(R.id.chapter_edit_button);
        editButton.setOnClickListener(new ChapterEditClickListener(this));
        this.backButton = (ImageButton) findViewById(R.id.chapter_info_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new ChapterInfoClickListener(this));
        // Created once per activity; onResume and onPause register and unregister its receiver.
        loadingDialog = new DownloadProgressDialog(this, 2131296262);
        loadingDialog.setOnDismissListener(new ChapterMenuDismissListener(this));
        containerView = (ViewGroup) findViewById(2131558504);
        tipView = (TextView) findViewById(2131558746);
        titleView = (TextView) findViewById(2131558441);
        authorView = (TextView) findViewById(R.id.label_book_author);
        chapterCountView = (TextView) findViewById(R.id.label_chapter_count);
        sourceView = (TextView) findViewById(R.id.label_source);
        statusView = (TextView) findViewById(R.id.label_status);
        updateView = (TextView) findViewById(R.id.label_update);
        coverView = (CacheImagwView) findViewById(R.id.book_cover_image);
        coverView.setOnClickListener(new ChapterOpenClickListener(this));
        favoriteCheckBox = (CheckBox) findViewById(R.id.book_favorite_check);
        favoriteCheckBox.setOnCheckedChangeListener(new ChapterCheckChangeListener(this));
        ((ImageButton) findViewById(R.id.btn_chapter_prev)).setOnClickListener(onPrevClick);
        ((ImageButton) findViewById(R.id.btn_chapter_next)).setOnClickListener(onNextClick);
        ((ImageButton) findViewById(R.id.btn_chapter_menu)).setOnClickListener(onMenuClick);
        ((ProgressBar) findViewById(R.id.top_progress_bar)).setOnClickListener(onMenuClick);
        // The overlay and the progress bar share the menu click listener.
        containerView.setOnClickListener(onMenuClick);
        // setup the list
        initListView();
        // A fresh instance has no bookManager. Extras are read on a first launch, saved state on a
        // recreate, and message 3 starts the rest of the setup on the handler.
        if (bookManager == null) {
            if (savedInstanceState == null) {
                readIntentExtras();
            }
            else {
                bookName = savedInstanceState.getString("bookName");
                bookSavePath = savedInstanceState.getString("bookSavePath");
                autoOpen = savedInstanceState.getBoolean("isAuto", false);
            }
            sendMessage(3, "");
        }
        else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fully unbinds here, unlike onPause, and clears queued messages so none reach a destroyed
        // activity. Resources are released only when finishing, so a recreate keeps nothing
        // half-freed.
        unbindDownloadService(true);

        messageHandler.removeCallbacksAndMessages(null);
        try {
            if (isFinishing()) {
                releaseResources();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the key code is unknown, the scan code is used in its place, so keys that report
        // only a scan code can still match below.
        keyCode = keyCode == KeyEvent.KEYCODE_UNKNOWN ? event.getScanCode() : keyCode;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            // scroll backwards
            scrollByKey(-1);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            // scroll forwards
            scrollByKey(1);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            // scroll forwards
            scrollByKey(1);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            // scroll backwards
            scrollByKey(-1);
            return true;
        }
        // select key
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        else if (keyCode == 94 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        else if (keyCode == 95 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_PAGE_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        else if ((keyCode == 105 || keyCode == 125) && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(-1);
            return true;
        }
        else if ((keyCode == 106 || keyCode == 126) && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByKey(1);
            return true;
        }
        // media and headset keys
        else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Media and headset keys scroll only when AppSettings.wireKeyEnabled is set; otherwise
            // they return false so the system can handle them.
            if (AppSettings.wireKeyEnabled) {
                scrollBy(1);
                return true;
            }
            return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppSettings.wireKeyEnabled) {
                scrollBy(-1);
                return true;
            }
            return false;
        }
        // menu key support
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showActionMenu();
            return true;
        }
        // back key
        else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back is handed to the handler as message 1024; repeated events from a held key are
            // ignored.
            sendMessage(1024,"exit");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the dialog's receiver, drops the service callback but keeps the binding, and
     * stops downloader events. The adapter is detached only when the activity is not finishing;
     * refreshChapters restores it on the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.loadingDialog.unregisterReceiver();
            unbindDownloadService(false);
            if (bookManager != null) {
                bookManager.removeListener(this);
            }
            if (!isFinishing()) {
                this.chapterListView.setAdapter(null);
                this.chapterListView.postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the service if needed and reapplies preferences and activity settings. After a book
     * deletion it stops there; otherwise it listens to the downloader again, refreshes on any
     * resume after the first, and re-registers the dialog's receiver. Exceptions are swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!serviceBound) {
                bindDownloadService();
            }
            AppSettings.loadAllPreferences(this);
            AppSettings.applyActivitySettings(this, ChapterActivityStyle.lightStatus);
            if (bookDeleted) {
                return;
            }
            if (bookManager != null) {
                bookManager.addListener(this);
            }
            if (!firstCreate) {
                refreshChapters();
            }
            else {
                firstCreate = false;
            }
            this.loadingDialog.registerReceiver();
        } catch (Exception e) {

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads back on a recreate.
        super.onSaveInstanceState(outState);
        outState.putString("bookName", bookName);
        outState.putString("bookSavePath", bookSavePath);
        outState.putBoolean("isAuto", autoOpen);
        outState.putBoolean("isSearch", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Rebuilds the book from the intent extras through createNewBook.
     */
    @Override
    public void onTrancate() {
        createNewBook();
    }

}
