/*
 * Runs the main screen of a book reader: a ViewPager of up to three list tabs (reading history,
 * book list, favorites), a radio-button tab bar, navigation and menu buttons, and the launching of
 * the explorer, search, settings and reader screens. AppSettings.hideRead decides whether the
 * history tab exists, so most index-based methods first map the pager position to a logical tab.
 * onCreate builds views, then fragments, then tab radios; onStart starts and binds UpdateService,
 * onStop drops its callback, and onDestroy stops it only when finishing. A file chosen in the
 * explorer is stored as a pending path and opened in onResume. reloadActivity restarts the screen
 * with the same intent when the storage root or the tab count changes.
 */
package com.torberix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.ads.AdsFlags;
import com.torberix.ads.AdsManager;
import com.torberix.cache.BitmapCache;
import com.torberix.cache.ThumbBitmapCache;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.config.RootItem;
import com.torberix.config.RootSelectDialog;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.download.DownloadObserver;
import com.torberix.download.DownloadProgressDialog;
import com.torberix.download.service.DownloadControl;
import com.torberix.download.service.TaskCallback;
import com.torberix.download.service.UpdateService;
import com.torberix.fragment.BookFavFragement;
import com.torberix.fragment.BookHisFragement;
import com.torberix.fragment.BookHistoryList;
import com.torberix.fragment.BooklistFragement;
import com.torberix.his.StaticHIsFunc;
import com.torberix.lbook.FavoriteDatabase;
import com.torberix.lbook.FavoriteRecord;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.lbook.TxtExplorer;
import com.torberix.style.ContentStyle;
import com.torberix.toplist.TopInfoActivity;
import com.torberix.util.ActivityCleaner;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.UserAgentPool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Also acts as the tab radios' checked listener and as a DownloadObserver that pauses and resumes
 * the bound download service around loads.
 */
public class LoginMainActivity extends BaseFragementActivity implements CompoundButton.OnCheckedChangeListener, DownloadObserver {
    private ViewGroup navTabBox;
    Toast exitToast;
    LoginMessageHandler messageHandler;
    private ImageButton downloadMenuButton;
    private ImageButton uploadMenuButton;
    private ImageButton exitMenuButton;
    private ImageButton menuToggleButton;
    private ViewGroup pagerContent;
    ViewGroup progressContainer;
    /**
     * Static, so they outlive one instance; initFragments reassigns them on every create, and many
     * methods dereference them by pager position.
     */
    static BooklistFragement booklistFragment;
    static BookHisFragement bookHisFragment;
    static BookFavFragement bookFavFragment;
    /**
     * Pager pages in display order: history (only when hideRead is false), book list, favorites.
     * The adapter holds the same list object.
     */
    ArrayList fragments;
    private ViewPager viewPager;
    private TabFragmentPagerAdapter pagerAdapter;
    private RadioGroup tabGroup;
    private LinearLayout navBar;
    private ImageButton searchButton;
    ImageView newRuleImage;
    private BookHistoryList bookHistoryList;
    private RuleUpdateChecker ruleUpdateChecker;
    private AlertDialog exitConfirmDialog;
    TextView loadingText = null;
    /**
     * Set by the service connection once bound; cleared when the connection is dropped with
     * unbindUpdateService(true).
     */
    DownloadControl serviceBinder = null;
    /**
     * True between startService/startForegroundService and stopService; startUpdateService reads
     * it to avoid starting twice.
     */
    boolean serviceStarted = false;
    /**
     * True while serviceCallback is registered on the binder; unbindUpdateService only unregisters
     * when it is set.
     */
    boolean serviceBound = false;
    /**
     * Guards unbindService so the connection is unbound at most once per bind; bindUpdateService
     * clears it again.
     */
    private boolean serviceUnbound = false;
    /**
     * Full path returned by the explorer in onActivityResult; onResume opens it. onActivityResult
     * clears it at the start of every result.
     */
    private String pendingPath = null;
    private String pendingBookName = null;
    /**
     * Set only together with a non-empty pendingPath; onResume clears it before opening, so each
     * path is opened once.
     */
    private boolean pendingPathSet = false;
    /**
     * False while the loading strip is shown by showProgress, true again after hideProgress.
     */
    boolean checked = true;
    DownloadProgressDialog progressDialog = null;
    int initialTabIndex = 0;
    /**
     * Indexed by logical tab: 0 history, 1 book list, 2 favorites, whatever the pager layout.
     */
    final RadioButton[] tabButtons = new RadioButton[3];
    /**
     * Filled by initImageButtons in a fixed index order and passed as a whole to
     * ContentStyle.apply.
     */
    private ImageButton[] navButtons = new ImageButton[6];
    /**
     * Set by reloadActivity; onDestroy then keeps the bitmap caches, and stopUpdateService passes
     * it to setAutoDownload.
     */
    private boolean reloading = false;
    private RootSelectDialog rootSelectDialog = null;
    /**
     * Between onPause and onResume; showRootSelect does nothing while it is set.
     */
    private boolean paused = false;
    /**
     * Whether the overflow buttons are visible; showToolbar flips it and hideToolButtons clears
     * it.
     */
    private boolean toolbarShown = false;
    private View.OnClickListener jumpClickListener = new LoginJumpClickListener(this);
    private View.OnClickListener nextClickListener = new LoginNextClickListener(this);
    private View.OnClickListener showDialogListener = new LoginShowDialogListener(this);
    private boolean stateFlag = false;
    private static String aboutText = "";
    TaskCallback serviceCallback = new LoginServiceCallback(this);
    private ServiceConnection serviceConnection = new LoginServiceConnection(this);
    /**
     * Static count shared with the exit dialog's key listener; reset to 0 each time the exit
     * dialog is shown or cancelled.
     */
    public static int backKeyCount;
    boolean onlineInited = false;
    boolean firstRun = true;

    /**
     * Builds the page list, preferring fragments the FragmentManager restored under the adapter's
     * tags so a recreated activity keeps one instance per page.
     */
    private void initFragments() {
        this.fragments = new ArrayList();
        try {
            // Reuse fragments that FragmentPagerAdapter restored under its own tags
            int offset = AppSettings.hideRead ? -1 : 0;
            Fragment hisFragment = AppSettings.hideRead ? null : getSupportFragmentManager().findFragmentByTag(makeSwitcherTag(R.id.pager, 0));
            if (hisFragment != null) {
                bookHisFragment = (BookHisFragement) hisFragment;
            } else {
                bookHisFragment = new BookHisFragement();
            }
            Fragment listFragment = getSupportFragmentManager().findFragmentByTag(makeSwitcherTag(R.id.pager, 1 + offset));
            if (listFragment != null) {
                booklistFragment = (BooklistFragement) listFragment;
                // A restored list fragment already holds its data, so the update-on-start request
                // is dropped.
                AppSettings.updateOnStart = false;
            } else {
                booklistFragment = new BooklistFragement();
            }
            Fragment favFragment = getSupportFragmentManager().findFragmentByTag(makeSwitcherTag(R.id.pager, 2 + offset));
            if (favFragment != null) {
                bookFavFragment = (BookFavFragement) favFragment;
            } else {
                bookFavFragment = new BookFavFragement();
            }
            if (!AppSettings.hideRead) {
                this.fragments.add(bookHisFragment);
            }
            this.fragments.add(booklistFragment);
            this.fragments.add(bookFavFragment);
        } catch (Exception ex) {
        }
        // Any exception above is swallowed, and the adapter is built from whatever pages were
        // added before it.
        this.pagerAdapter = new TabFragmentPagerAdapter(this.fragments, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerAdapter.notifyDataSetChanged();
        // Keeps the tab radios in step with swipes; the listener receives this activity.
        this.viewPager.setOnPageChangeListener(new LoginPageChangeListener(this));
    }

    private void placeholder() {
    }

    final void openTopList() {
        Intent intent = new Intent();
        intent.setClass(this, TopInfoActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns the folder part of the pending path, or of the saved "localbook" preference,
     * including the trailing slash. Example: "/sdcard/books/a.txt" gives "/sdcard/books/". A path
     * whose only slash is at index 0 is returned whole, and with no path at all it falls back to
     * AppSettings.sdcardRoot.
     */
    private String getLocalBookDir() {
        String str = null;
        try {
            if (this.pendingPath != null) {
                str = this.pendingPath;
            } else {
                str = getSharedPreferences("aareaderconfig", 0).getString("localbook", null);
            }
            if (str != null) {
                // 47 is the character code of '/'.
                int lastSlash = str.lastIndexOf(47);
                if (lastSlash > 0) {
                    str = str.substring(0, lastSlash + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str == null ? AppSettings.sdcardRoot : str;
    }

    /**
     * Same source as getLocalBookDir but returns the part after the last slash, e.g. "a.txt" for
     * "/sdcard/books/a.txt"; can return null when neither the pending path nor the preference is
     * set.
     */
    private String getLocalBookName() {
        String str = null;
        try {
            if (this.pendingPath != null) {
                str = this.pendingPath;
            } else {
                str = getSharedPreferences("aareaderconfig", 0).getString("localbook", null);
            }
            if (str != null) {
                int lastSlash = str.lastIndexOf(47);
                if (lastSlash > 0) {
                    str = str.substring(lastSlash + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Opens the explorer in the last used folder with the last file name; request code 18 is the
     * one onActivityResult reads a chosen file from.
     */
    final void openTxtExplorer() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String localBookDir = getLocalBookDir();
        String localBookName = getLocalBookName();
        bundle.putString("filepath", localBookDir);
        bundle.putBoolean("isshowumd", true);
        bundle.putString("lastname", localBookName);
        intent.putExtras(bundle);
        intent.setClass(this, TxtExplorer.class);
        startActivityForResult(intent, 18);
    }

    /**
     * Each button gets its own listener holding this activity; the array slot, not the lookup
     * order, is what ContentStyle.apply sees.
     */
    private void initImageButtons() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.imgbtn_nav_open);
        imageButton.setOnClickListener(new LoginAccessListener(this));
        this.navButtons[2] = imageButton;
        ImageButton imageButton2 = (ImageButton) findViewById(R.id.imgbtn_nav_record);
        imageButton2.setOnClickListener(new LoginLaunchListener(this));
        this.navButtons[1] = imageButton2;
        ImageButton imageButton3 = (ImageButton) findViewById(R.id.imgbtn_nav_alt);
        imageButton3.setOnClickListener(new LoginSecondaryClickListener(this));
        this.navButtons[0] = imageButton3;
        ImageButton imageButton4 = (ImageButton) findViewById(R.id.imgbtn_nav_flip);
        imageButton4.setOnClickListener(new LoginRefreshListener(this));
        this.navButtons[3] = imageButton4;
        this.searchButton = (ImageButton) findViewById(R.id.imgbtn_search);
        this.searchButton.setOnClickListener(new LoginCancelClickListener(this));
        this.navButtons[4] = this.searchButton;
        ImageButton imageButton5 = (ImageButton) findViewById(R.id.imgbtn_search_edit);
        imageButton5.setOnClickListener(new LoginSubmitListener(this));
        this.navButtons[5] = imageButton5;
    }

    /**
     * Must run after initFragments: setChecked below fires onCheckedChanged, which moves the pager
     * and hides the menu buttons created in onCreate.
     */
    private void initTabRadios() {
        this.tabGroup = (RadioGroup) findViewById(R.id.nav_tab_container);
        this.navBar = (LinearLayout) findViewById(R.id.navbar);
        this.tabButtons[0] = (RadioButton) findViewById(R.id.rab_btn_nav_tab1);
        this.tabButtons[1] = (RadioButton) findViewById(R.id.rab_btn_nav_tab2);
        this.tabButtons[2] = (RadioButton) findViewById(R.id.rab_btn_nav_tab3);
        this.tabButtons[0].setOnCheckedChangeListener(this);
        this.tabButtons[1].setOnCheckedChangeListener(this);
        this.tabButtons[2].setOnCheckedChangeListener(this);
        this.tabButtons[2].setOnClickListener(new LoginPopupOneListener(this));
        this.tabButtons[1].setOnClickListener(new LoginPopupTwoListener(this));
        this.tabButtons[0].setOnClickListener(new LoginPopupThreeListener(this));
        // When the default page is 0, tab 1 is checked first; RadioGroup then unchecks tab 0, so
        // checking tab 0 next is a state change that reaches onCheckedChanged.
        if (this.initialTabIndex == AppSettings.defaultPage) {
            this.initialTabIndex = 1;
            this.tabButtons[1].setChecked(true);
        }
        int i = AppSettings.defaultPage;
        this.initialTabIndex = i;
        this.tabButtons[i].setChecked(true);
        if (AppSettings.hideRead) {
            // The history radio is hidden rather than removed, so tabButtons keeps its three
            // logical slots.
            this.tabButtons[0].setVisibility(View.GONE);
        }
    }

    private void hideToolButtons() {
        this.downloadMenuButton.setVisibility(View.GONE);
        this.uploadMenuButton.setVisibility(View.GONE);
        this.exitMenuButton.setVisibility(View.GONE);
        this.menuToggleButton.setImageResource(R.drawable.ic_menu_moreoverflow);
        this.toolbarShown = false;
    }

    /**
     * Needs a bound service: if the download is running the user is asked to cancel it; otherwise
     * pending tasks are cancelled and the service is started again with the progress dialog in its
     * preparing state. Without a binder an error dialog asks the user to reopen the app.
     */
    private void confirmStopDownload() {
        if (this.serviceBinder != null) {
            boolean running = false;
            try {
                // A failing call leaves running false, so the cancel-and-restart path is taken.
                running = this.serviceBinder.isRunning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (running) {
                new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.cancel_download)).setMessage(AareadApp.getResourceString(R.string.cancel_download_detail)).setPositiveButton(AareadApp.getResourceString(R.string.hit_cancel_download), new LoginDisconnectListener(this)).setNegativeButton(AareadApp.getResourceString(R.string.cancel_cancel_download), new LoginDialogCancelListener(this)).show();
                return;
            }
            try {
                this.progressDialog.showPreparing();
                this.serviceBinder.cancelAll();
                this.serviceBinder.start();
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        showMessage("错误", "请退出后重新打开");
    }

    /**
     * With hideRead there is no history tab, so the standalone history list is refreshed instead;
     * otherwise the history fragment opens its entry, or message -9 reports that nothing was
     * found.
     */
    final void handleBackPress() {
        if (AppSettings.hideRead) {
            if (this.bookHistoryList != null) {
                this.bookHistoryList.refresh();
            }
        } else if (bookHisFragment == null || !bookHisFragment.hasHistory()) {
            sendHandlerMessage(-9, AareadApp.getResourceString(R.string.reading_notfound));
        } else {
            bookHisFragment.requestOpen();
        }
    }

    /**
     * Shows the no-network dialog instead of touching the service when BookFileUtil reports no
     * connection.
     */
    final void startDownloadIfNetwork() {
        if (!BookFileUtil.checkNetwork(this)) {
            BookFileUtil.showNetworkDialog(this, AareadApp.getResourceString(R.string.cancel_download_nonet), AareadApp.getResourceString(R.string.cancel_download_ask_captial));
        } else {
            confirmStopDownload();
        }
    }

    /**
     * Creates only the last directory level; mkdir does not create missing parents and its result
     * is not checked.
     */
    private void ensureStorageDir() {
        File file = new File(AppSettings.appPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Request code 8: onActivityResult reloads all preferences afterwards. Both bitmap caches are
     * emptied while the settings screen is in front.
     */
    final void openSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        intent.putExtras(new Bundle());
        startActivityForResult(intent, 8);
        BitmapCache.clear();
        ThumbBitmapCache.clear();
    }

    final void exitApp() {
        finish();
        AdsManager.resetAds(this);
    }

    /**
     * Runs from onDestroy only when the activity is finishing: resets ads when the SDK check
     * passes and a network is present, pauses screenControl, then stops and unbinds the update
     * service.
     */
    private void cleanupOnExit() {
        Logger.debug("dorecycle");
        if (AppSettings.hasSdkLevel4() && BookFileUtil.checkNetwork(this)) {
            AdsManager.resetAds(this);
        }
        AppSettings.firstLaunch = true;
        if (this.screenControl != null) {
            this.screenControl.pause(false);
        }
        stopUpdateService();
        this.exitConfirmDialog = null;
        if (this.ruleUpdateChecker != null) {
            this.ruleUpdateChecker = null;
        }
    }

    /**
     * Sends page-down to the fragment under the current pager position. With hideRead, position 0
     * is the book list and 1 is favorites; otherwise 0, 1 and 2 are history, list and favorites.
     * Any other position does nothing.
     */
    private void refreshCurrentTab() {
        int currentItem = this.viewPager.getCurrentItem();
        if (AppSettings.hideRead) {
            if (currentItem == 0) {
                booklistFragment.pageDown();
                return;
            } else {
                if (currentItem != 1) {
                    return;
                }
                bookFavFragment.pageDown();
                return;
            }
        }
        if (currentItem == 0) {
            bookHisFragment.pageDown();
        } else if (currentItem == 1) {
            booklistFragment.pageDown();
        } else {
            if (currentItem != 2) {
                return;
            }
            bookFavFragment.pageDown();
        }
    }

    /**
     * A back press while the exit dialog is already showing finishes the app; otherwise the dialog
     * is shown with a key listener and the shared back-key count starts at 0.
     */
    private void toggleExitDialog() {
        if (this.exitConfirmDialog.isShowing()) {
            exitApp();
            return;
        }
        this.exitConfirmDialog.setOnKeyListener(new LoginBackKeyListener(this));
        this.exitConfirmDialog.show();
        backKeyCount = 0;
    }

    /**
     * Cancels only a dialog that exists and is showing, so it can be called at any time.
     */
    final void dismissExitDialog() {
        AlertDialog alertDialog = this.exitConfirmDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.exitConfirmDialog.cancel();
            backKeyCount = 0;
        }
    }

    /**
     * Title, version text from aboutText, and two buttons whose listeners receive this activity.
     */
    private void showAboutDialog() {
        new AlertDialog.Builder(this).setTitle(AareadApp.getResourceString(R.string.about)).setMessage(aboutText).setPositiveButton(AareadApp.getResourceString(R.string.hit_cancel_download), new LoginExitConfirmListener(this)).setNegativeButton(AareadApp.getResourceString(R.string.cancel_cancel_download), new LoginExitCancelListener(this)).show();
    }

    /**
     * Skipped below SDK level 4. Reads the site total and three device identifiers, replaces each
     * null identifier with a fixed fallback string, and clears AppSettings.firstLaunch only when
     * StaticHIsFunc.checkvvv returns 1.
     */
    private void checkLicense() {
        if (AppSettings.sdkLevel < 4) {
            return;
        }
        int checkValue = BookFileUtil.readSiteTotal();
        String deviceCode = ActivityCleaner.getImei(getApplicationContext());
        String systemCode = ActivityCleaner.getSerialNumber();
        String appCode = ActivityCleaner.getWifiMacAddress(getApplicationContext());
        if (deviceCode == null) {
            deviceCode = "000000";
        }
        if (systemCode == null) {
            systemCode = "001020";
        }
        if (appCode == null) {
            appCode = "012000";
        }
        if (StaticHIsFunc.checkvvv(checkValue, deviceCode, systemCode, appCode) == 1) {
            AppSettings.firstLaunch = false;
        }
    }

    private void startAppService() {
        AdsManager.preInit(this);
    }

    final void stopAppService() {
        AdsManager.init(this);
    }

    /**
     * Compares the stored "ruleversion" with the MobclickAgent online parameter of the same name.
     * A missing or non-numeric online value parses as 0 and never counts as newer. Example: stored
     * 3, online "5" stores 5 and sets shownewrule and onlineMode to true; a later check with
     * online still 5 finds no newer version and clears both. Message 28 is posted either way.
     */
    final void checkRuleUpdate() {
        SharedPreferences sharedPreferences = getSharedPreferences("ruleconfig", 0);
        int localVersion = sharedPreferences.getInt("ruleversion", 0);
        int onlineVersion = 0;
        try {
            onlineVersion = Integer.parseInt(MobclickAgent.getConfigParams(this, "ruleversion"));
        } catch (Exception ex) {
        }
        AppSettings.onlineMode = sharedPreferences.getBoolean("shownewrule", false);
        if (onlineVersion > localVersion) {
            sharedPreferences.edit().putInt("ruleversion", onlineVersion).commit();
            sharedPreferences.edit().putBoolean("shownewrule", true).commit();
            AppSettings.onlineMode = true;
        } else {
            sharedPreferences.edit().putBoolean("shownewrule", false).commit();
            AppSettings.onlineMode = false;
        }
        sendHandlerMessage(28, "");
    }

    /**
     * Reloads the shared root dialog; does nothing while the activity is paused.
     */
    final void showRootSelect() {
        if (this.paused) {
            return;
        }
        getRootSelectDialog().reload();
    }

    /**
     * Creates the dialog once and reuses it; touches outside do not close it, and its dismiss
     * listener receives this activity.
     */
    private RootSelectDialog getRootSelectDialog() {
        if (this.rootSelectDialog == null) {
            this.rootSelectDialog = new RootSelectDialog(this, R.style.progress_dialog);
            this.rootSelectDialog.setCanceledOnTouchOutside(false);
            this.rootSelectDialog.setOnDismissListener(new LoginDismissListener(this));
        }
        return this.rootSelectDialog;
    }

    /**
     * Builds the tag FragmentPagerAdapter gives each page it adds, e.g. "android:switcher:" +
     * pager id + ":1" for position 1, so initFragments can find restored pages.
     */
    private static String makeSwitcherTag(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    /**
     * Negative direction pages up through triggerAltAction; zero or positive pages down through
     * refreshCurrentTab.
     */
    private void handleVolumeKey(int offset) {
        if (offset < 0) {
            triggerAltAction();
        } else {
            refreshCurrentTab();
        }
    }

    /**
     * Posts a Bundle with "msg" and "msgid" to the UI handler; does nothing before onCreate
     * creates the handler, and any exception is dropped.
     */
    void sendHandlerMessage(int msgId, String text) {
        try {
            if (this.messageHandler != null) {
                final Message msg = this.messageHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("msg", text);
                data.putInt("msgid", msgId);
                msg.setData(data);
                this.messageHandler.sendMessage(msg);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Single-button dialog; the button's listener receives this activity.
     */
    void showMessage(String title, String message) {
        AlertDialog alertdialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).create();
        alertdialog.setButton(AareadApp.getResourceString(R.string.hit_cancel_download), new LoginDialogDismissListener(this));
        alertdialog.show();
    }

    /**
     * Checks for the CHM data file at appPath/name/chmBookFile; BookTool.dostate returning -1
     * means it is not there.
     */
    private boolean hasBookFile(String s) {
        return BookTool.dostate(new StringBuilder().append(AppSettings.appPath).append("/").append(s).append("/").append(AppSettings.chmBookFile).toString()) != -1;
    }

    /**
     * Saves the chosen root as "apppath" and sets forceNook before reloadActivity; a null
     * selection leaves everything unchanged.
     */
    final void applyRootSelection() {
        try {
            final RootItem rootitem = this.rootSelectDialog.getSelectedItem();
            if (rootitem == null) {
                return;
            }
            this.getSharedPreferences("aareaderconfig", 0).edit().putString("apppath", rootitem.path).commit();
            ((AareadApp) this.getApplicationContext()).forceNook = true;
            this.reloadActivity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On e-ink devices with changeEinkKey set the direction is inverted, e.g. a direction of -1
     * becomes 1 and pages down.
     */
    private void scrollPage(int direction) {
        handleVolumeKey(AppSettings.changeEinkKey && DeviceFlags.isEinkDevice ? direction * -1 : direction);
    }

    /**
     * Request code 0 has no case in onActivityResult. The bitmap caches are cleared while search
     * is in front.
     */
    void openSearch(String s) {
        Intent intent = new Intent();
        intent.setClass(this, BookSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchName", s);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
        BitmapCache.clear();
        ThumbBitmapCache.clear();
    }

    /**
     * Always unregisters the callback if one is registered. Only with flag true is the connection
     * itself unbound, once, and the binder dropped; reloadActivity and onStop pass false and keep
     * the connection.
     */
    private void unbindUpdateService(boolean flag) {
        if (this.serviceBound) {
            try {
                if (this.serviceBinder != null) {
                    this.serviceBinder.unregisterCallback(this.serviceCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.serviceBound = false;
        }
        if (flag && !this.serviceUnbound) {
            unbindService(this.serviceConnection);
            this.serviceBinder = null;
            this.serviceUnbound = true;
        }
    }

    /**
     * Opens the explorer on an exact file path under "canonicalpath" instead of the folder and
     * name used by openTxtExplorer.
     */
    private void openTxtExplorerAt(String s) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        getLocalBookDir();
        bundle.putString("canonicalpath", s);
        bundle.putBoolean("isshowumd", true);
        intent.putExtras(bundle);
        intent.setClass(this, TxtExplorer.class);
        startActivityForResult(intent, 18);
    }

    /**
     * Opens a text book from its start, position 0, unlike openLocalBookIfAny which restores the
     * saved position.
     */
    private void openTxtBook(String s) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("txtpath", s);
        bundle.putLong("position", 0L);
        intent.putExtras(bundle);
        intent.setClass(this, TxtBookActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the chapter list with the book name used as both name and save path; a null name does
     * nothing.
     */
    private void openChapterList(String s) {
        if (s == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("issearchbook", false);
        bundle.putString("bookName", s);
        bundle.putString("bookSavePath", s);
        bundle.putBoolean("isAuto", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens a CHM book from its start; a null save path does nothing.
     */
    private void openChmBook(String s) {
        if (s == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ChmBookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookSavePath", s);
        bundle.putBoolean("openStart", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows the inline loading strip only when the progress dialog is not already showing, so both
     * never appear together.
     */
    final void showProgress(String s) {
        this.checked = false;
        this.loadingText.setText(s);
        if (!this.progressDialog.isShowing() && this.progressContainer.getVisibility() != View.VISIBLE) {
            this.progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the progress, then reloads history and list fragments that exist.
     */
    final void finishLoading(String text) {
        hideProgress(text);
        if (bookHisFragment == null || booklistFragment == null) {
            placeholder();
        }
        if (bookHisFragment != null) {
            bookHisFragment.reloadList();
        }
        if (booklistFragment != null) {
            booklistFragment.reloadList();
        }
    }

    /**
     * Dismisses the dialog and hides the strip in one call, so it works whichever of the two was
     * shown.
     */
    final void hideProgress(String s) {
        this.checked = true;
        this.loadingText.setText(s);
        this.progressDialog.dismiss();
        if (this.progressContainer.getVisibility() == View.VISIBLE) {
            this.progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and onRestart. Errors in the rule and online-config step are logged,
     * and the steps after it still run; checkLicense errors are ignored.
     */
    private void initAppConfig() {
        try {
            if (AppSettings.ruleUpdate) {
                if (this.ruleUpdateChecker == null) {
                    this.ruleUpdateChecker = new RuleUpdateChecker(this);
                }
                this.ruleUpdateChecker.check();
            }
            MobclickAgent.updateOnlineConfig(this);
            MobclickAgent.setOnlineConfigureListener(new LoginOnlineConfigListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadCheckActivityConfig();
        UserAgentPool.loadUserAgents(getApplicationContext());
        startAppService();
        BookFileUtil.createNoMediaFile();
        try {
            checkLicense();
        } catch (Exception e) {
        }
    }

    /**
     * Opens a file passed in the launch intent. The extension test finds ".txt", ".umd", ".chm" or
     * ".epub" anywhere in the lowercased path. UMD, EPUB and CHM go to the explorer and return
     * false, so onCreate still starts its delayed init; only a plain text file opened here returns
     * true.
     */
    private boolean openLocalBookIfAny() {
        String path = takePendingTxtPath();
        if (path == null) {
            return false;
        }
        if (path.trim().toLowerCase().lastIndexOf(".txt") != -1 || path.trim().toLowerCase().lastIndexOf(".umd") != -1 || path.trim().toLowerCase().lastIndexOf(".chm") != -1 || path.trim().toLowerCase().lastIndexOf(".epub") != -1) {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
            String canonicalPath;
            try {
                // The canonical path is the key the favorites database is searched by; if it
                // cannot be resolved the raw path is used.
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                canonicalPath = path;
            }
            if (path.trim().toLowerCase().lastIndexOf(".umd") != -1 || path.trim().toLowerCase().lastIndexOf(".epub") != -1 || path.trim().toLowerCase().lastIndexOf(".chm") != -1) {
                openTxtExplorerAt(canonicalPath);
                return false;
            }
            // Plain text opens directly at the last saved reading position
            FavoriteDatabase fdb = new FavoriteDatabase(this);
            FavoriteRecord fav = fdb.findByPath(canonicalPath);
            // No favorite record means the book opens at position 0.
            long position = fav != null ? fav.position : 0L;
            fdb.close();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("txtpath", canonicalPath);
            bundle.putLong("position", position);
            intent.putExtras(bundle);
            intent.setClass(this, TxtBookActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Returns the "txtpath" extra, or null when the intent has no extras (the null Bundle throws
     * and is caught).
     */
    private String takePendingTxtPath() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String localPath = bundle.getString("txtpath");
            Logger.info("yywview", "loginmain  retrieve  ..........filepath=" + localPath);
            // Consume the path so the book is not opened again
            bundle.remove("txtpath");
            intent.removeExtra("txtpath");
            return localPath;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs on create and on every configuration change. The brightness level is the smaller screen
     * side over 320: a 720x1280 screen gives 720 / 320 = 2.25.
     */
    private void updateDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppSettings.fontScaleBase = metrics.scaledDensity;
        AppSettings.lineScale = metrics.density;
        AppSettings.tempCounterA = metrics.widthPixels;
        AppSettings.tempCounterB = metrics.heightPixels;
        int smaller = metrics.widthPixels;
        if (smaller > metrics.heightPixels) {
            smaller = metrics.heightPixels;
        }
        AppSettings.brightnessLevel = ((float) smaller) / 320.0f;
        AppSettings.loadAllPreferences(this);
    }

    /**
     * Must precede initFragments, which sets the adapter on the viewPager found here.
     */
    private void initViews() {
        updateDisplayMetrics();
        AareadApp app = (AareadApp) getApplicationContext();
        AareadApp.loadStyle();
        String versionName = "";
        PackageManager manager = getPackageManager();
        try {
            versionName = manager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.error("SendMail", e.getMessage(), e);
        }
        aboutText = getString(R.string.varclass) + " " + versionName + "\n\n作者：Sam Chen";
        this.navTabBox = (ViewGroup) findViewById(R.id.nav_tab_box);
        this.pagerContent = (ViewGroup) findViewById(R.id.fl_pager_content);
        this.progressContainer = (ViewGroup) findViewById(R.id.setting_progress_bar_container);
        this.progressContainer.setVisibility(View.GONE);
        this.loadingText = (TextView) findViewById(R.id.tv_loading_txt);
        ((ImageButton) findViewById(R.id.setting_btn_right)).setOnClickListener(this.jumpClickListener);
        ((ImageButton) findViewById(R.id.reflash_btn)).setOnClickListener(this.nextClickListener);
        ((ImageButton) findViewById(R.id.setting_btn_left)).setOnClickListener(this.showDialogListener);
        ((ProgressBar) findViewById(R.id.progressBar1)).setOnClickListener(this.showDialogListener);
        this.progressContainer.setOnClickListener(this.showDialogListener);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setDrawingCacheEnabled(false);
        // Duration 0 is Toast.LENGTH_SHORT.
        this.exitToast = Toast.makeText(this, AareadApp.getResourceString(R.string.container_exit_progress), 0);
        // Turns off message logging on the main looper.
        getMainLooper().setMessageLogging(null);
    }

    /**
     * Runs from onStart after preferences are reloaded, so a hideRead change made in settings is
     * seen on return.
     */
    private void reloadIfCountChanged() {
        AppSettings.loadAllPreferences(this);
        AppSettings.applyActivitySettings(this, ContentStyle.lightStatus);
        // Skipped before the adapter and page list exist or when the list is empty.
        if (this.pagerAdapter != null && this.fragments != null && this.fragments.size() > 0) {
            // The tab count no longer matches the hide-read setting, so rebuild the screen
            if (!AppSettings.hideRead ? this.fragments.size() < 3 : this.fragments.size() >= 3) {
                ((AareadApp) getApplicationContext()).forceNook = true;
                reloadActivity();
            }
        }
    }

    /**
     * If the service was already started and a binder exists, only the callback is re-registered
     * and shutdown is called on the binder. Otherwise the service is started, as a foreground
     * service on Android O and later, and bound; flag 1 is Context.BIND_AUTO_CREATE.
     */
    private void startUpdateService() {
        if (this.serviceStarted && this.serviceBinder != null) {
            if (!this.serviceBound) {
                bindUpdateService();
            }
            try {
                this.serviceBinder.shutdown();
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, UpdateService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        this.serviceStarted = true;
        bindService(intent, this.serviceConnection, 1);
    }

    /**
     * Unregisters the callback and passes the reloading flag to setAutoDownload while still bound,
     * then unbinds the connection and stops the service if this activity started it.
     */
    private void stopUpdateService() {
        Logger.debug("stopServer");
        if (this.serviceBinder != null && this.serviceBound) {
            try {
                this.serviceBinder.unregisterCallback(this.serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                Logger.debug("mBoundService.killService");
                this.serviceBinder.setAutoDownload(this.reloading);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        unbindUpdateService(true);
        try {
            if (this.serviceStarted) {
                Intent intent = new Intent();
                intent.setClass(this, UpdateService.class);
                stopService(intent);
                this.serviceStarted = false;
            }
        } catch (Exception e3) {
        }
    }

    /**
     * Needs serviceBinder set. Registers the callback and marks the connection as bound again; a
     * RemoteException leaves it marked unbound.
     */
    private void bindUpdateService() {
        sendHandlerMessage(302, "");
        try {
            this.serviceBinder.registerCallback(this.serviceCallback);
            this.serviceBound = true;
            this.serviceBinder.shutdown();
            this.serviceUnbound = false;
        } catch (RemoteException e) {
            this.serviceBound = false;
            e.printStackTrace();
        }
    }

    /**
     * When the storage root is missing only message -9 is posted. When it changed, app history is
     * reset and the list and history fragments reload, the history one forced.
     */
    final void checkStorageAndRefresh() {
        if (!AppSettings.refreshStorage()) {
            sendHandlerMessage(-9, "存储路径" + AppSettings.appPath + "不存在，请检查存储卡是否正常！");
            return;
        }
        if (AppSettings.storageChanged) {
            AareadApp app = (AareadApp) getApplicationContext();
            if (app != null) {
                app.resetHistory();
            }
            if (booklistFragment != null) {
                booklistFragment.reloadList();
            }
            if (bookHisFragment != null) {
                bookHisFragment.forceReload = true;
                bookHisFragment.reloadList();
            }
        }
    }

    /**
     * Refreshes only the tab under position 0 (history, or the book list with hideRead) or
     * position 1 when that is the book list; favorites are never refreshed here.
     */
    public void refreshPage() {
        int currIdx = this.viewPager.getCurrentItem();
        if (currIdx == 0) {
            if (!AppSettings.hideRead) {
                if (bookHisFragment != null) {
                    bookHisFragment.refresh();
                }
                return;
            } else if (booklistFragment == null) {
                return;
            }
        } else if (currIdx != 1 || AppSettings.hideRead || booklistFragment == null) {
            return;
        }
        booklistFragment.refresh();
    }

    /**
     * Forwards the four strings and index to the book list fragment's renameItem; does nothing
     * before that fragment exists.
     */
    public void handleLoginDelegate(String first, String second, String third, String fourth, int index) {
        if (booklistFragment != null) {
            booklistFragment.renameItem(first, second, third, fourth, index);
        }
    }

    public void setStartingActivity(boolean setStarting) {
        this.startingActivity = setStarting;
    }

    /**
     * Toggles the overflow buttons. Logical tab 0 (history) shows download only, 1 (book list)
     * shows download and upload, 2 (favorites) shows neither; exit is shown in each case.
     */
    public void showToolbar() {
        if (this.toolbarShown) {
            hideToolButtons();
            return;
        }
        this.toolbarShown = true;
        this.menuToggleButton.setImageResource(R.drawable.ic_menu_moreoverflow_pressed);
        int currIdx = this.viewPager.getCurrentItem();
        // Map the page index to the logical tab when the history tab is hidden
        if (currIdx == 0) {
            currIdx = !AppSettings.hideRead ? 0 : 1;
        } else if (currIdx == 1) {
            currIdx = AppSettings.hideRead ? 2 : 1;
        }
        if (currIdx == 0) {
            this.downloadMenuButton.setVisibility(View.VISIBLE);
            this.uploadMenuButton.setVisibility(View.GONE);
        } else if (currIdx == 1) {
            this.downloadMenuButton.setVisibility(View.VISIBLE);
            this.uploadMenuButton.setVisibility(View.VISIBLE);
        } else if (currIdx != 2) {
            return;
        } else {
            this.downloadMenuButton.setVisibility(View.GONE);
            this.uploadMenuButton.setVisibility(View.GONE);
        }
        this.exitMenuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same position-to-tab mapping as showToolbar: with hideRead, 0 becomes 1 and 1
     * becomes 2. The fragment for that tab runs its primary action if it exists.
     */
    public void triggerPrimaryAction() {
        int currIdx = this.viewPager.getCurrentItem();
        if (currIdx == 0) {
            currIdx = !AppSettings.hideRead ? 0 : 1;
        } else if (currIdx == 1) {
            currIdx = AppSettings.hideRead ? 2 : 1;
        }
        if (currIdx == 0) {
            if (bookHisFragment != null) {
                bookHisFragment.doPrimaryAction();
            }
        } else if (currIdx == 1) {
            if (booklistFragment != null) {
                booklistFragment.doPrimaryAction();
            }
        } else if (currIdx == 2) {
            if (bookFavFragment != null) {
                bookFavFragment.doPrimaryAction();
            }
        }
    }

    /**
     * Acts only when the current page is the book list: position 0 with hideRead or position 1
     * without.
     */
    public void refreshList() {
        int currIdx = this.viewPager.getCurrentItem();
        if (currIdx == 0) {
            if (!AppSettings.hideRead || booklistFragment == null) {
                return;
            }
        } else if (currIdx != 1 || AppSettings.hideRead || booklistFragment == null) {
            return;
        }
        booklistFragment.refreshList();
    }

    /**
     * Runs before onKeyDown. With valueKeyEnabled, the menu key is consumed, search opens on
     * key-up, and volume keys act on key-down but both halves are consumed so the system volume
     * does not change.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (AppSettings.valueKeyEnabled) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    openSearch("");
                    return true;
                }
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            handleVolumeKey(-1);
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            handleVolumeKey(1);
                        }
                        return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the "checkActivity" online parameter: "1" enables debugEnabled, any other number
     * disables it, null or empty leaves it as it was, and a non-numeric value disables it.
     */
    public void loadCheckActivityConfig() {
        try {
            String modeStr = MobclickAgent.getConfigParams(getApplicationContext(), "checkActivity");
            Logger.debug("checkActivity=" + modeStr);
            if (modeStr == null || modeStr.length() <= 0) {
                return;
            }
            if (Integer.parseInt(modeStr) == 1) {
                AppSettings.debugEnabled = true;
            } else {
                AppSettings.debugEnabled = false;
            }
        } catch (Exception e) {
            AppSettings.debugEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * Restarts this screen with its own intent. Clears forceNook first so the new instance does
     * not reload again, keeps the service connection, and sets reloading so onDestroy keeps the
     * caches. 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION.
     */
    public void reloadActivity() {
        BookFileUtil.setHisNeedReload();
        Logger.info("yywview", "reload");
        ((AareadApp) getApplicationContext()).forceNook = false;
        try {
            unbindUpdateService(false);
            this.progressDialog.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        intent.addFlags(65536);
        this.reloading = true;
        ((AareadApp) getApplicationContext()).appInitialized = false;
        // Finishing before startActivity replaces this instance instead of stacking a second one.
        finish();
        startActivity(intent);
    }

    public void refreshHistory() {
        if (bookHisFragment != null) {
            bookHisFragment.reloadList();
        }
    }

    /**
     * Page-up counterpart of refreshCurrentTab with the same mapping: with hideRead, position 1
     * falls through to the favorites call at the end.
     */
    public void triggerAltAction() {
        int currIdx = this.viewPager.getCurrentItem();
        if (AppSettings.hideRead) {
            if (currIdx == 0) {
                booklistFragment.pageUp();
                return;
            } else if (currIdx != 1) {
                return;
            }
        } else if (currIdx == 0) {
            bookHisFragment.pageUp();
            return;
        } else if (currIdx == 1) {
            booklistFragment.pageUp();
            return;
        } else if (currIdx != 2) {
            return;
        }
        bookFavFragment.pageUp();
    }

    /**
     * Reloads history and list, skipping any that do not exist yet.
     */
    public void refreshAll() {
        if (bookHisFragment != null) {
            bookHisFragment.reloadList();
        }
        if (booklistFragment != null) {
            booklistFragment.reloadList();
        }
    }

    /**
     * Pauses the service's downloading while a load runs and posts message 205; a null binder
     * throws and is only logged.
     */
    @Override
    public void onLoadStart() {
        try {
            this.serviceBinder.pause();
            sendHandlerMessage(205, AareadApp.getResourceString(R.string.stop_auto));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resumes the service after the load and posts message 205 with the start text.
     */
    @Override
    public void onLoadEnd() {
        try {
            this.serviceBinder.resume();
            sendHandlerMessage(205, AareadApp.getResourceString(R.string.start_auto));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {
    }

    /**
     * Releases the list and history fragments before a reload.
     */
    public void refreshAllFragments() {
        if (booklistFragment != null) {
            booklistFragment.release();
        }
        if (bookHisFragment != null) {
            bookHisFragment.release();
        }
    }

    /**
     * Any result clears the pending path first. Request 8 reloads preferences and shows the about
     * dialog for result 888. Request 18 with RESULT_OK (-1) stores a non-empty "txtpath" and
     * "bookname" for onResume to open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.pendingPath = null;
        this.pendingPathSet = false;
        Logger.info("yywview", "LoginActivity onActivityResult requestCode=" + requestCode + "  resultCode=" + resultCode);
        if (8 == requestCode) {
            AppSettings.loadAllPreferences(this);
            AppSettings.updateOnStart = true;
            if (888 == resultCode) {
                showAboutDialog();
            }
        } else if (2 != requestCode && 18 == requestCode && -1 == resultCode) {
            Bundle b = data.getExtras();
            if (b != null) {
                String localpath = b.getString("txtpath");
                String bookName = b.getString("bookname");
                if (localpath != null && localpath.length() > 0) {
                    this.pendingPath = localpath;
                    this.pendingBookName = bookName;
                    this.pendingPathSet = true;
                    AppSettings.updateOnStart = true;
                }
            }
        }
    }

    /**
     * Reacts only to the newly checked radio. Tab1 always shows page 0; tab2 shows page 0 with
     * hideRead, else 1; tab3 shows page 1 with hideRead, else 2. Each case hides the overflow
     * buttons.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            int i = 1;
            switch (compoundButton.getId()) {
                case R.id.rab_btn_nav_tab1 /* 2131558632 */:
                    this.viewPager.setCurrentItem(0);
                    hideToolButtons();
                    return;
                case R.id.rab_btn_nav_tab2 /* 2131558633 */:
                    if (AppSettings.hideRead) {
                        this.viewPager.setCurrentItem(0);
                    } else {
                        this.viewPager.setCurrentItem(1);
                    }
                    hideToolButtons();
                    return;
                case R.id.rab_btn_nav_tab3 /* 2131558634 */:
                    hideToolButtons();
                    ViewPager viewPager = this.viewPager;
                    if (!AppSettings.hideRead) {
                        i = 2;
                    }
                    viewPager.setCurrentItem(i);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Screen size and density change with rotation, so the stored metrics are recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateDisplayMetrics();
    }

    /**
     * Style and theme are applied before super.onCreate and setContentView so the layout is
     * inflated with them. forceNook triggers a reload, but setup below still runs on the finishing
     * instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AareadApp app = (AareadApp) getApplicationContext();
        if (!app.forceNook && !app.styleInitialized) {
            Logger.debug("onCreate  check not init  ,try initStyle, now path=" + AppSettings.appPath);
            app.loadStylePreferences();
        }
        app.ensureInitialized();
        AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        this.reloading = false;
        if (app.forceNook) {
            reloadActivity();
        }
        setContentView(R.layout.main_activity_layout);
        this.newRuleImage = (ImageView) findViewById(R.id.imageview_new_rule);
        this.newRuleImage.setVisibility(View.GONE);
        this.downloadMenuButton = (ImageButton) findViewById(R.id.nav_menu_btn_download);
        this.downloadMenuButton.setOnClickListener(new LoginReloadListener(this));
        this.uploadMenuButton = (ImageButton) findViewById(R.id.nav_menu_btn_upload);
        this.uploadMenuButton.setOnClickListener(new LoginButtonClickListener(this));
        this.menuToggleButton = (ImageButton) findViewById(R.id.btn_nav_toggle);
        this.menuToggleButton.setOnClickListener(new LoginStartClickListener(this));
        this.exitMenuButton = (ImageButton) findViewById(R.id.nav_menu_btn_exit);
        this.exitMenuButton.setOnClickListener(new LoginStopClickListener(this));
        AdsFlags.uninit = false;
        try {
            ensureStorageDir();
        } catch (Exception ex) {
            sendHandlerMessage(-9, getApplicationContext().getString(R.string.storage_failed));
        }
        // Created after ensureStorageDir, so a storage failure message sent above has no handler
        // yet.
        this.messageHandler = new LoginMessageHandler(this);
        this.progressDialog = new DownloadProgressDialog(this, R.style.progress_dialog);
        this.progressDialog.setOnDismissListener(new LoginSplashDismissListener(this));
        this.exitConfirmDialog = new AlertDialog.Builder(this).setMessage(AareadApp.getResourceString(R.string.main_activity_exit)).create();
        initViews();
        initFragments();
        initTabRadios();
        initImageButtons();
        AareadApp app2 = (AareadApp) getApplicationContext();
        // Needs tabButtons and navButtons filled, so it runs after initTabRadios and
        // initImageButtons.
        ContentStyle.apply(this, Boolean.valueOf(AareadApp.isBuiltInStyle), AareadApp.styleName, this.navTabBox, this.navBar, this.tabButtons, this.pagerContent, this.navButtons);
        AppSettings.checkWaps(this);
        initAppConfig();
        // The delayed initialisation thread starts only when no plain text book was opened
        // directly.
        if (!openLocalBookIfAny()) {
            new Thread(new LoginDelayedInitRunnable(this)).start();
        }
    }

    /**
     * Cleanup runs only when finishing; a reload keeps both bitmap caches for the new instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("main exit onDestroy");
        try {
            AdsManager.onPause(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (isFinishing()) {
                if (!this.reloading) {
                    BitmapCache.clear();
                    ThumbBitmapCache.clear();
                }
                cleanupOnExit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A key code of 0 is replaced by the scan code. DPAD keys (19 to 23) and page keys (92, 93)
     * with the other listed codes page through scrollPage. Headset hook (79), play/pause (85) and
     * next (87) page down and previous (88) pages up, only with wireKeyEnabled. A first back press
     * (4) opens the exit dialog; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = keyCode;
        // Some devices report only a scan code
        if (code == 0) {
            code = event.getScanCode();
        }
        if (code == 19 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(-1);
            return true;
        } else if (code == 20 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(1);
            return true;
        } else if (code == 22 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(1);
            return true;
        } else if (code == 21 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(-1);
            return true;
        } else if (code == 23 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(1);
            return true;
        } else if (code == 94 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(-1);
            return true;
        } else if (code == 95 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(1);
            return true;
        } else if (code == 92 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(-1);
            return true;
        } else if (code == 93 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(1);
            return true;
        } else if ((code == 105 || code == 125) && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(-1);
            return true;
        } else if ((code == 106 || code == 126) && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollPage(1);
            return true;
        } else if ((code == 87 || code == 85 || code == 79) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppSettings.wireKeyEnabled) {
                handleVolumeKey(1);
                return true;
            }
            return false;
        } else if (code == 88 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppSettings.wireKeyEnabled) {
                handleVolumeKey(-1);
                return true;
            }
            return false;
        } else if (code != 4 || event.getRepeatCount() != 0) {
            return super.onKeyDown(code, event);
        } else {
            // With exitDialog set, the about dialog, whose buttons carry exit listeners, is shown
            // instead of the plain exit prompt.
            if (AppSettings.exitDialog) {
                showAboutDialog();
            } else {
                toggleExitDialog();
            }
            return true;
        }
    }

    /**
     * Only the full-size cache is cleared; the thumbnail cache is kept.
     */
    @Override
    public void onLowMemory() {
        BitmapCache.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
    }

    /**
     * Repeats onStart's style checks, reloading the style also when the app path no longer
     * matches, then re-runs config loading and any pending launch book.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AareadApp app = (AareadApp) getApplicationContext();
        if (!app.forceNook && !app.styleInitialized) {
            Logger.debug("onresume  check not init  ,try initStyle, now path=" + AppSettings.appPath);
            app.loadStylePreferences();
        }
        if (!app.forceNook && !AppSettings.isAppPath(app)) {
            app.loadStylePreferences();
        }
        app.ensureInitialized();
        AppSettings.loadAllPreferences(this);
        AppSettings.checkWaps(this);
        initAppConfig();
        openLocalBookIfAny();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * A pending forceNook releases fragments and reloads. Otherwise a pending explorer path is
     * opened: .txt directly, .chm when its book file exists, anything else as a chapter list. With
     * no pending path and hideRead set, the standalone history list is reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        AareadApp app = (AareadApp) getApplicationContext();
        checkStorageAndRefresh();
        if (app.forceNook) {
            Logger.debug("waiteChange  reload");
            refreshAllFragments();
            reloadActivity();
        }
        if (AppSettings.onlineMode) {
            this.newRuleImage.setVisibility(View.VISIBLE);
        } else {
            this.newRuleImage.setVisibility(View.GONE);
        }
        if (this.pendingPathSet && this.pendingPath != null) {
            this.pendingPathSet = false;
            if (this.pendingPath.trim().toLowerCase().endsWith(".txt")) {
                openTxtBook(this.pendingPath);
            } else if (this.pendingPath.trim().toLowerCase().endsWith(".chm") && hasBookFile(this.pendingBookName)) {
                openChmBook(this.pendingBookName);
            } else {
                openChapterList(this.pendingBookName);
            }
        } else if (AppSettings.hideRead) {
            if (this.bookHistoryList == null) {
                this.bookHistoryList = new BookHistoryList(this);
            }
            this.bookHistoryList.reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Paired with onStop: the service is started or re-bound and the progress receiver registered
     * on each start, then the tab count is checked against hideRead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.startingActivity = false;
        AareadApp app = (AareadApp) getApplicationContext();
        if (!app.forceNook && !app.styleInitialized) {
            Logger.debug("onresume  check not init  ,try initStyle, now path=" + AppSettings.appPath);
            app.loadStylePreferences();
        }
        if (!app.forceNook && !AppSettings.isAppPath(app)) {
            app.loadStylePreferences();
        }
        app.ensureInitialized();
        try {
            startUpdateService();
            this.progressDialog.registerReceiver();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            reloadIfCountChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When finishing, onDestroy stops the service instead, so here only a stopping-but-alive
     * activity drops its callback and receiver.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            try {
                unbindUpdateService(false);
                this.progressDialog.unregisterReceiver();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pages come straight from the shared list, so getCount and getItem follow whatever
     * initFragments added; titles are "TAB 1", "TAB 2" and so on.
     */
    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList fragments;

        public TabFragmentPagerAdapter(ArrayList fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "TAB " + (position + 1);
        }
    }
}
