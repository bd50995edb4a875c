/*
 * Runs the reading screen for one downloaded book, showing each chapter in a CommBookView,
 * ReadView or ComicView inside viewBox and keeping header, progress, zoom, auto scroll and speech
 * in step with AppSettings. onCreate builds the thread pool and MainHandler, then doCreate starts
 * an InitTask; chapters open through openPage, which shows pages already on disk or asks the bound
 * download service for them. The static currentposition and bookInfo hold the reading place that
 * saveHis, favourites and onSaveInstanceState persist. Receivers are registered in onCreate or
 * doresume and released in onPause or doclean, and the popup menu from createPop edits settings
 * through SharedPreferences.
 */
package com.torberix.vipimage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.HillReadActivity;
import com.torberix.IconLabel;
import com.torberix.MediaButtonReceiver;
import com.torberix.R;
import com.torberix.ads.AdsManager;
import com.torberix.ads.BannerAdController;
import com.torberix.ads.PointsManager;
import com.torberix.ads.RewardVideoController;
import com.torberix.cache.BitmapCache;
import com.torberix.cache.CostLayout;
import com.torberix.cache.ThumbBitmapCache;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.BgModeConfigActivity;
import com.torberix.config.FontSettingActivity;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookDownloader;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.download.ChapterEventListener;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.service.DownloadControl;
import com.torberix.download.service.SpeakService;
import com.torberix.download.service.TaskCallback;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.his.StaticHIsFunc;
import com.torberix.lbook.ChapterExplorerActivity;
import com.torberix.lbook.ReadView;
import com.torberix.readbook.BookMover;
import com.torberix.readbook.ChapterItem;
import com.torberix.style.ReadStyle;
import com.torberix.util.ActivityCleaner;
import com.torberix.util.ControlModes;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.widget.SliProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VipImageActivity extends HillReadActivity implements SeekBar.OnSeekBarChangeListener,
        ChapterEventListener, PageEventListener {

    /**
     * Values held in pagetype. TXTPAGE covers both .txt and .json chapter files; GIFPAGE and
     * JPGPAGE are never returned by getPageType and are only chosen in openPage, for files it does
     * not recognise.
     */
    public static final int TXTPAGE = 0;
    public static final int GIFPAGE = 1;
    public static final int JPGPAGE = 2;
    /**
     * Starting pagetype before a chapter is open, and what getPageType returns for a page name
     * ending in neither .txt nor .json.
     */
    public static final int UNKNOWPAGE = -1;

    /**
     * Index of the open chapter in chapterManager.getChapters(). It is static, so it outlives an
     * instance; onCreate resets it to 0 and doExit hands it back to the caller as RetPosition.
     */
    static int currentposition = 0;
    /**
     * Chapter index held before the latest move; doInit sets it equal to currentposition and
     * openPage copies the old currentposition into it before switching.
     */
    static int lastposition;

    SeekBar Contseek;
    SeekBar lightseek;
    LinearLayout layout_button;
    LinearLayout layout_page;
    /**
     * Chapter rules loaded by initRule from appPath/bookSavePath/bookRuleFile and replaced by
     * saveMatchControl; every text view created here receives it through setMatchManager.
     */
    RuleStore chapterRule;

    private Button bg1;
    private Button bg2;
    private Button bg3;
    private Button bg4;
    private Button bg5;
    private Button bg6;
    private ImageButton buttonContnext;
    private ImageButton buttonContpre;
    private Button button_appconfig;
    private Button button_landconfig;
    private Button button_modeconfig;
    private Button button_modematch;
    private Button button_moderead;
    private Button button_modeselect;
    private Button button_pageconfig;
    private Button button_sound;
    private ImageButton buttonlightnext;
    private ImageButton buttonlightpre;
    private CheckBox checkBox_Cont;
    private CheckBox checkBox_light;
    private Button jpgnext;
    private Button jpgpre;
    private LinearLayout lay3;
    private LinearLayout lay4;
    private LinearLayout laytop;
    private SeekBar mSeekBar;
    private GridView menuGrid;
    private View menuView;
    /**
     * Raw list of IconLabel entries backing readmenuAdapter; rebuilt by getMenuAdapter and edited
     * in place by changemenu.
     */
    private ArrayList menulist;
    /**
     * Half the distance between two touch points, at the last zoom step (r1) and at the current
     * move (r2); touchEvent zooms once they differ by more than 5 pixels.
     */
    private float r1;
    private float r2;
    private RadioGroup radioGroup_select1;
    private RadioGroup radioGroup_select2;
    /**
     * Page-turn radio buttons indexed like AppSettings.tunPageMode; createPop stores each button's
     * own index in its tag.
     */
    private RadioButton[] rbuttons;
    private MenuAdapter readmenuAdapter;
    private TextView textView_modename;

    private ComicView comicview = null;
    /**
     * Set by doCreate when bookSavePath starts with cache; it makes doExit offer the BookMover
     * save dialog instead of finishing at once.
     */
    private boolean isPrev = false;

    /**
     * Taken from the layout in doCreate; initTxtView removes and nulls it when a ReadView takes
     * over, and initCommView builds a fresh one when a later chapter needs it again.
     */
    CommBookView commview = null;
    ReadView txtview = null;
    private ViewGroup comiclayout = null;
    public SliProgressDialog mydialog = null;

    /**
     * Chapter list and book info for bookName; created in doCreate and released and nulled in
     * doclean, so the many methods that call it must not run after cleanup.
     */
    BookDownloader chapterManager = null;
    private BookInfo bookInfo = null;

    private ChapterItem currentItem;

    private CostLayout backLayout;
    private FrameLayout viewBox;

    private String bookName;

    String bookSavePath;
    /**
     * Kind of view in use for the open chapter; nearly every dispatch method switches on it, and
     * it is set only in openPage.
     */
    private int pagetype = UNKNOWPAGE;
    /**
     * Set by getPageType when the current page ends in .json; useCommView then picks CommBookView
     * even when the book has no bookPath.
     */
    private boolean isjson = false;
    /**
     * False when the book info has a blank bookPath; read by useCommView to choose between
     * CommBookView and ReadView.
     */
    boolean havebookpath = true;
    boolean istunning = true;
    /**
     * Footer text handed to the active view by changeNewScreen and settail.
     */
    StringBuilder batstatus = new StringBuilder();

    /**
     * True until the first header pass after a load or a reload; changeNewScreen then moves to
     * autopos, or to autoline when autopos is negative, and clears it.
     */
    private boolean isAutoOpen = true;
    private boolean isfromchapter = false;
    /**
     * Saved line and position to restore when a chapter is opened; filled by doInit or
     * onActivityResult and refreshed by setBookInfo.
     */
    private int autoline = 0;
    private int autopos = 0;
    /**
     * Whether doInit should restore the saved page, line and position; when false the chapter
     * opens at its first page, line and position 0.
     */
    private boolean isAuto = false;
    private boolean isfromfav = false;
    /**
     * Set when a settings screen or the chapter explorer was opened; doresume then clears pending
     * loads, reloads preferences and rebuilds screen metrics.
     */
    private boolean isNeedReloadConfig = false;

    private ViewGroup localViewGroup;
    private Button addelete;
    private Button zoomin = null;
    private Button zoomout = null;
    /**
     * Enables pinch zoom in touchEvent; set in doCreate.
     */
    private boolean canzoom = false;
    /**
     * Tells changeNewScreen that the move was backwards, so ReadView jumps to the bottom and
     * CommBookView refreshes its page; reset at the end of that method.
     */
    private boolean isTrunPrev = false;
    /**
     * Selection markers beside the six background buttons; setimageview shows the one for the
     * active background mode.
     */
    private ImageView[] imageview = new ImageView[6];
    /**
     * Makes loadadOnly act once and stops addAdview from scheduling its delayed task after that.
     */
    private boolean hascheckedad = false;
    /**
     * Set by doExit so it runs once; sendMsg, openPage and openTxtPage stop doing work once it is
     * set.
     */
    boolean isexit = false;
    /**
     * Shared pool for history saves, loading, delayed messages and ad tasks; created in onCreate
     * before doCreate needs it and shut down in doclean.
     */
    private ExecutorService cachedThreadPool = null;

    /**
     * True once the download service callback is registered; doresume calls bindUpdate while it is
     * false and unbindUpdate clears it.
     */
    boolean mIsBound = false;
    DownloadControl mBoundService = null;
    protected DecimalFormat intFormatter = new DecimalFormat("00");

    /**
     * Connection passed to bindService and unbindService for the update service.
     */
    private ServiceConnection mConnection = new BoundServiceConnection(this);

    TaskCallback mCallback = new ServiceCallbackAdapter(this);

    /**
     * Main-thread handler for the message ids posted by sendMsg; removed and nulled in doclean,
     * after which sendMsg drops messages.
     */
    private MainHandler handler;
    private BannerAdController adcontrol;

    /**
     * Result of the reflective hasPermanentMenuKey lookup; when true, onWindowFocusChanged skips
     * hiding the system UI.
     */
    private boolean hasPermanentMenuKey = false;

    private TtsSpeaker mTts;
    SpeechSettingsDialog autocontrol;
    private TtsNotifier notificationExtend;

    PopupPanelController ttsControl;

    private AlertDialog msgDialog;

    boolean isCheckedFlag = false;

    private AdTask mTasks = new AdTask(this);

    /**
     * Last speed returned by setspeed, shown in the volume-key toast; static, so it is shared by
     * every instance.
     */
    private static int speed = 111;
    /**
     * Chapter index waiting for a download, or -1; openPage resets it after a chapter opens, and
     * onChapterUpdate and setItem reopen it when its data arrives.
     */
    private int todownload = -1;
    /**
     * Whether download may start the update without asking; set when the download dialog is shown
     * and cleared when the same chapter is requested twice in a row.
     */
    boolean ischeckdownload = false;

    /**
     * One reused toast, so a new message replaces the text on screen rather than queueing another
     * toast.
     */
    private Toast msgtoast = null;

    /**
     * Zoom step per pinch movement; a pinch outward raises fontScale or defaultScale by 0.05.
     */
    private float scalef = 0.05f;

    /**
     * True while the media keys drive speech; set by checkMediaKey and cleared when speech is
     * stopped through stopTtsSpeakWithControl.
     */
    private boolean enterLineControl = false;

    private PopupPanel matchControl;

    PopupWindow pop = null;
    /**
     * Guards onRadioCheckedChanged against the callback fired while it clears the other radio
     * group.
     */
    private Boolean changeGroup = false;
    private EditText editprogress = null;
    /**
     * Cleared by doPopDismiss before it closes the popup.
     */
    boolean isPopBackPress = true;
    /**
     * Preview bitmap decoded by showShareBox for the share dialog.
     */
    Bitmap sdbmp = null;
    /**
     * Whether the last jump-bar change came from the user; onStopTrackingTouch only jumps when it
     * is true.
     */
    private boolean isTouch = false;

    private BroadcastReceiver mMediaReceiver = new MediaKeyReceiver(this);
    /**
     * Whether the media-button receiver and SpeakService were started by registerMediaReceive.
     */
    private boolean mediaStart = false;
    private BroadcastReceiver mRemoteReceiver = new RemoteIntentReceiver(this);
    private BroadcastReceiver mBatteryInfoReceiver = new BatteryInfoReceiver(this);
    private BroadcastReceiver mTimetickReceiver = new TimeTickReceiver(this);
    private BroadcastReceiver mUnlockkReceiver = new ScreenStateReceiver(this);
    private BroadcastReceiver headsetPlugReceiver = new HeadsetPlugReceiver(this);

    boolean waitPhonePause = false;
    private BroadcastReceiver mPhoneReceiver = new PhoneCallReceiver(this);
    private PhoneStateMonitor myPhoneStateListener;
    /**
     * Overlay window shown by onStop while speech runs with the activity stopped, and hidden again
     * in onResume.
     */
    FloatingWindow keepAwake;

    /**
     * Runs a SaveHistoryTask on the shared pool so the history write leaves the calling thread;
     * the pool exists from onCreate until doclean shuts it down.
     */
    final void RunSaveHis() {
        cachedThreadPool.execute(new SaveHistoryTask(this));
    }

    /**
     * Schedules a DelayedMessageTask with a 3000 ms delay unless loadadOnly has already run;
     * setBookView calls this after each header refresh.
     */
    private void addAdview() {
        if (hascheckedad) {
            return;
        }
        cachedThreadPool.execute(new DelayedMessageTask(this, 3000));
    }

    /**
     * Appends to f each bottom-menu entry whose show flag is set and whose configured order equals
     * slot i. getMenuAdapter calls it for slots 0 to 9, so an order outside that range hides the
     * entry, and two entries sharing a slot both appear, in the order checked here.
     */
    private void addmenuItem(ArrayList f, int i) {
        IconLabel item;
        if (AppSettings.showNetDec && i == AppSettings.netDecOrder) {
            item = new IconLabel();
            // Icons come from the current ReadStyle theme first; a null result falls back to the
            // drawable bundled with the app, and the same pattern repeats for every entry below.
            item.icon = ReadStyle.getDrawable("bottom_dec");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_dec);
            }
            item.label = AareadApp.getResourceString(R.string.dec_font);
            f.add(item);
        }

        if (AppSettings.showNetAdd && i == AppSettings.netAddOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_add");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_add);
            }
            item.label = AareadApp.getResourceString(R.string.add_font);
            f.add(item);
        }

        if (AppSettings.showNetShare && i == AppSettings.netShareOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_share");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_share);
            }
            item.label = AareadApp.getResourceString(R.string.share);
            f.add(item);
        }

        if (AppSettings.showNetPrev && i == AppSettings.netPrevOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_prev");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_prev);
            }
            item.label = AareadApp.getResourceString(R.string.prev_page);
            f.add(item);
        }

        if (AppSettings.showNetNext && i == AppSettings.netNextOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_next");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_next);
            }
            item.label = AareadApp.getResourceString(R.string.next_page);
            f.add(item);
        }

        if (AppSettings.showNetPlay && i == AppSettings.netPlayOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_play");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_play);
            }
            item.label = AareadApp.getResourceString(2131362451);
            f.add(item);
        }

        if (AppSettings.showNetFav && i == AppSettings.netFavOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_fav");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_fav);
            }
            item.label = AareadApp.getResourceString(R.string.fav);
            f.add(item);
        }
        if (AppSettings.showNetProgress && i == AppSettings.netProgressOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_progress");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_progress);
            }
            item.label = AareadApp.getResourceString(R.string.showprogress);
            f.add(item);
        }
        if (AppSettings.showNetBooks && i == AppSettings.netBooksOrder) {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_book");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_book);
            }
            item.label = AareadApp.getResourceString(R.string.category);
            f.add(item);
        }
        if (AppSettings.showNetMenu && i == AppSettings.netMenuOrder)  //查询定位
        {
            item = new IconLabel();
            item.icon = ReadStyle.getDrawable("bottom_direction");
            if (item.icon == null) {
                item.icon = getResources().getDrawable(R.drawable.bottom_direction);
            }
            item.label = AareadApp.getResourceString(R.string.searchplace);
            f.add(item);
        }

    }

    /**
     * Shows or hides the banner container. It stays hidden unless firstLaunch is true, the network
     * is up and the SDK level is at least 14, and also while the stored expiry time is not yet
     * past.
     */
    private void afterloadadOnly() {
        if (localViewGroup != null) {
            if (!AppSettings.firstLaunch || !BookFileUtil.checkNetwork(getApplicationContext()) || Build.VERSION.SDK_INT < 14) {
                localViewGroup.setVisibility(View.GONE);
            } else {
                if (AppSettings.firstLaunch) {
                    long n = System.currentTimeMillis();
                    // readExpireTime is compared with the current time in milliseconds; an expiry
                    // at or after now hides both the banner and its delete button and returns.
                    if (BookFileUtil.readExpireTime() >= n) {
                        localViewGroup.setVisibility(View.GONE);
                        addelete.setVisibility(View.GONE);
                        return;
                    }
                }
                if (localViewGroup.getVisibility() != View.VISIBLE) {
                    localViewGroup.setVisibility(View.VISIBLE);
                }
                // The BannerAdController is created once and reused; later calls only reload its
                // configuration.
                if (adcontrol == null) {
                    adcontrol = new BannerAdController(this, localViewGroup, addelete);
                }

                adcontrol.loadAdConfig();
                boolean waps = AppSettings.showWaps;
            }
            // The delete button ends hidden on every path that reaches here.
            addelete.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the user to edit the favourite description before saving; a null fdesc shows no dialog.
     * Save goes to FavSaveClickListener with the edit box, and the other two buttons close through
     * their own listeners.
     */
    private void asksavefavdesc(String fdesc) {
        if (fdesc == null)
            return;

        EditText favedit = new EditText(this);
        favedit.setText(fdesc);

        AlertDialog favDialog = new AlertDialog.Builder(this).create();
        favDialog.setTitle(AareadApp.getResourceString(R.string.add_fav_description));
        favDialog.setView(favedit, 10, 10, 10, 10);

        favDialog.setButton(DialogInterface.BUTTON1, AareadApp.getResourceString(R.string.save),
                new FavSaveClickListener(this, favedit));
        favDialog.setButton(DialogInterface.BUTTON3, AareadApp.getResourceString(R.string.close),
                new CancelClickListener2(this));
        favDialog.setButton(DialogInterface.BUTTON2, AareadApp.getResourceString(R.string.cancel),
                new CancelDialogListener(this));
        favDialog.show();
        // The neutral button is fetched after show() because the dialog's button views exist only
        // once it is built; its new click listener, holding favedit, replaces the one set above.
        Button cancel_btn = favDialog.getButton(DialogInterface.BUTTON3);
        cancel_btn.setOnClickListener(new ClearInputClickListener(this, favedit));
    }

    /**
     * While mBoundService is still null, starts UpdateService and binds to it through mConnection.
     * Once a service object is held, it registers mCallback, marks the binding live and calls
     * shutdown on it; a RemoteException leaves mIsBound false so doresume tries again.
     */
    private void bindUpdate() {
        if (mBoundService == null) {
            Logger.info("startService............");
            Intent newIntent = new Intent();
            newIntent.setClass(this, UpdateService.class);
            // From Android O on, a background app must start the service with
            // startForegroundService; older releases use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(newIntent);
            } else {
                startService(newIntent);
            }
            bindService(newIntent, mConnection, Context.BIND_AUTO_CREATE);

        } else {
            try {
                mBoundService.registerCallback(mCallback);
                mIsBound = true;
                mBoundService.shutdown();
            } catch (RemoteException ee) {
                mIsBound = false;
                ee.printStackTrace();
            }
        }
    }

    /**
     * Called when the TTS engine finishes an utterance. It stops once the timer set in minutes has
     * run out, for example setTime 30 stops after 1800 seconds measured from mTts.getHandle().
     * When the current chapter has nothing left to speak, it prepares the next chapter and posts
     * message 222 to continue there. It does nothing when auto mode is off.
     */
    final void callNextSpeak() {
        if (!AppSettings.autoModeRunning) {
            return;
        }
        // check the expire of text to speech
        if (AppSettings.setOnTime
                && AppSettings.setTime > 0) {
            long playLength = (System.currentTimeMillis() - mTts
                    .getHandle()) / 1000;
            if (playLength > AppSettings.setTime * 60) {
                // system is time up, stop Tts play
                stopautomove();
                return;
            }
        }

        // Saves the reading place after every finished utterance, before the next one is started.
        saveHis();
        if (useCommView()) {
            if (commview != null) {
                // speakCurrentPage and speak return false when there is nothing left to read in
                // the loaded chapter; the view then prepares the following chapter.
                if (!commview.speakCurrentPage(mTts)) {
                    // 播放完毕当前章节，自动装载下一章节。
                    Logger.debug("yywview", "!commview.speak speak end comm");
                    commview.prepareNextChapter(true);
                    sendMsg(222, "");

                }
            }
        } else {
            if (txtview != null) {
                if (!txtview.speak(mTts)) {
                    // 播放完毕当前章节，自动装载下一章节。
                    txtview.makeParser(true);
                    sendMsg(222, "");
                }
            }
        }
    }

    /**
     * Applies background mode bg: saves it, reloads preferences, reapplies window flags, resets
     * the screen controller, recomputes metrics and rebuilds the view header and menu state.
     */
    final void changeBg(int bg) {
        saveBg(bg);
        loadConfig();
        // update global
        AppSettings.applyActivityWindow(this);
        // reset look & feel on user interface
        if (screencontrol != null) {
            screencontrol.reset(true);
        }
        initscreen();
        AppSettings.configChanged = true;
        changebackmenu(bg);
        setBookView();

        // 更新标题栏状态
        if (!AppSettings.fullScreen) {
            setFullScreen(false);
        }
        // Background modes count from 1 and the marker array from 0, so mode 3 lights
        // imageview[2].
        setimageview(bg - 1);
    }

    /**
     * Cycles the screen direction 0, 1, 2 and back to 0; from screenDir 2 the sum 3 wraps to 0.
     * The new value is saved as a string, reloaded and applied, then the button shows the next
     * mode's label.
     */
    final void changeLandeMode() {
        int mode = AppSettings.screenDir + 1;
        if (mode > 2) {
            mode = 0;
        }

        saveLanuchmode(mode);
        loadConfig();
        AppSettings.applyActivityWindow(this);
        initscreen();
        switch (AppSettings.screenDir) {
            case 0:
                button_landconfig.setText(AareadApp.getResourceString(R.string.change_to_userlanscape));
                break;
            case 1:
                button_landconfig.setText(AareadApp.getResourceString(R.string.change_to_landscape));
                break;
            case 2:
                button_landconfig.setText(AareadApp.getResourceString(R.string.change_to_portrait));
                break;
            default:

        }
        // 更新标题栏状态
        if (!AppSettings.fullScreen) {
            setFullScreen(false);
        }
        setBookView();
    }

    /**
     * Pushes book name, battery text, chapter header and progress into the active view after a
     * load or a setting change, then restores the saved place on the first pass after opening.
     */
    private void changeNewScreen() {
        String head = "%";
        // The header shows the page within the chapter once the chapter has more than one page:
        // page index 1 of 5 gives "[2/5]"; a single-page chapter gives "%".
        if (currentItem.getPageCount() > 1) {
            head = "[" + (currentItem.getPageIndex() + 1) + "/" + currentItem.getPageCount() + "]";
        }

        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    String chaptername = currentItem.title.trim();
                    // Chapter progress counts from one: currentposition 2 in a book of 120
                    // chapters gives "3/120" followed by the chapter label.
                    String progress = (currentposition + 1) + "/" + chapterManager.getChapters().size()
                            + AareadApp.getResourceString(R.string.chapter);
                    commview.initMpaintScale();
                    commview.setBookname(bookName);
                    commview.setBatinfo(batstatus.toString());
                    commview.setCurrentHead(head, chaptername, progress);
                    // resetPages runs before the position is set, so the saved position is applied
                    // to freshly laid out pages.
                    commview.resetPages(false);
                    if (isAutoOpen) {
                        isAutoOpen = false;
                        // A non-negative autopos restores a character position; setBookInfo writes
                        // -1 when no view was available, which falls back to the saved line.
                        if (autopos >= 0) {
                            commview.setCurrentPosition(autopos);
                        } else {
                            commview.setCurrentLine(autoline);
                        }
                    } else if (isTrunPrev == true) {
                        commview.refreshCurrentPage();
                    }
                    commview.requestFocus();
                    commview.setCostLayout(backLayout);
                } else {
                    if (txtview == null) {
                        break;
                    }
                    String chaptername = currentItem.title.trim();
                    String progress = (currentposition + 1) + "/" + chapterManager.getChapters().size()
                            + AareadApp.getResourceString(R.string.chapter);
                    txtview.initMpaintScale();
                    txtview.setBookname(bookName);
                    txtview.setBatinfo(batstatus.toString());
                    txtview.setCurrentHead(head, chaptername, progress);
                    if (isAutoOpen) {
                        isAutoOpen = false;
                        // changeScreen(false) before setposition or changeProgress lays the page
                        // out before jumping; the normal case below passes true.
                        txtview.changeScreen(false);
                        if (autopos >= 0) {
                            txtview.setposition(autopos);
                        } else {
                            txtview.changeProgress(autoline);
                        }
                    } else if (isTrunPrev == true) {
                        // After a backwards move into the previous chapter, ReadView is laid out
                        // and then sent to its last screen.
                        txtview.changeScreen(false);
                        txtview.gotoBottom();
                    } else {
                        txtview.changeScreen(true);
                    }

                    txtview.requestFocus();
                    txtview.setCostLayout(backLayout);

                }

                // Re-enables drawing of backLayout, which openTxtPage switched off before starting
                // the load.
                backLayout.setCanDraw(true);
                break;
            }
            case GIFPAGE: {
                if (commview != null) {
                    String chaptername = currentItem.title.trim();
                    String progress = (currentposition + 1) + "/" + chapterManager.getChapters().size()
                            + AareadApp.getResourceString(R.string.chapter);
                    commview.initMpaintScale();
                    commview.setBookname(bookName);
                    commview.setBatinfo(batstatus.toString());
                    commview.resetPages(false);
                    commview.setCurrentHead(head, chaptername, progress);
                    if (isAutoOpen) {
                        isAutoOpen = false;
                        if (autopos >= 0) {
                            commview.setCurrentPosition(autopos);
                        } else {
                            commview.setCurrentLine(autoline);
                        }
                    } else if (isTrunPrev == true) {
                        commview.refreshCurrentPage();
                    }
                    commview.requestFocus();
                    commview.setCostLayout(backLayout);

                }
                break;
            }
            case JPGPAGE: {
                if (comicview != null) {
                    String chaptername = currentItem.title.trim();
                    String progress = (currentposition + 1) + "/" + chapterManager.getChapters().size()
                            + AareadApp.getResourceString(R.string.chapter);
                    comicview.initMpaintScale();
                    comicview.setBookname(bookName);
                    comicview.setBatinfo(batstatus.toString());
                    comicview.setCurrentHead(head, chaptername, progress);
                    // ComicView loads a new page on each header pass; it keeps no saved line or
                    // position.
                    comicview.getNewPage();
                    if (isAutoOpen) {
                        isAutoOpen = false;
                    }
                    comicview.setCostLayout(backLayout);
                }
                break;
            }
            default:
                break;
        }
        // The backwards flag is used for one header pass only.
        isTrunPrev = false;
    }

    /**
     * Stores the page-turn mode under tunpagemode, reloads the preferences into AppSettings and
     * rebuilds the screen so the new mode takes effect.
     */
    final void changePageMode(String mode) {
        SharedPreferences settings = getSharedPreferences("aareaderconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tunpagemode", mode);
        editor.commit();
        loadConfig();
        // update global
        AppSettings.applyActivityWindow(this);
        // reset look & feel on user interface
        initscreen();
        setBookView();
    }

    /**
     * Moves the jump bar by step and jumps the view, only when the result stays within 0 to 100:
     * at progress 98 a step of 5 gives 103 and nothing happens.
     */
    final void changeSeekBar(int step) {
        int fstep = mSeekBar.getProgress() + step;
        if (fstep >= 0 && fstep <= 100) {
            mSeekBar.setProgress(fstep);
            doChangeProgress(fstep);
            DecimalFormat formatprogress = new DecimalFormat("###0.00");
            editprogress.setText("" + formatprogress.format(getdoubleProgress()));
        }
    }

    /**
     * Refreshes the popup panel from AppSettings: mode name from the chosen background button,
     * direction label, page-turn radio, light and texture controls. A menu value outside 1 to 6
     * falls back to bg1.
     */
    private void changebackmenu(int menu) {
        Button button = null;
        switch (menu) {
            case 1:
                button = bg1;
                break;
            case 2:
                button = bg2;
                break;
            case 3:
                button = bg3;
                break;
            case 4:
                button = bg4;
                break;
            case 5:
                button = bg5;
                break;
            case 6:
                button = bg6;
                break;
            default:
                button = bg1;
                break;
        }
        String title = button.getText().toString();
        textView_modename.setText(title);
        switch (AppSettings.screenDir) {
            case 0:

                button_landconfig.setText(AareadApp.getResourceString(R.string.change_to_userlanscape));
                break;
            case 1:

                button_landconfig.setText(AareadApp.getResourceString(R.string.change_to_landscape));
                break;
            case 2:

                button_landconfig.setText(AareadApp.getResourceString(R.string.change_to_portrait));
                break;
            default:
                break;
        }
        // 翻页设置
        try {
            // A tunPageMode outside the six radio buttons throws here; the exception is swallowed
            // so the rest of the panel still refreshes.
            rbuttons[AppSettings.tunPageMode].setChecked(true);
        } catch (Exception localException) {
        }
        //照明设置
        checkBox_light.setChecked(!AppSettings.bgLight);
        if (AppSettings.bgLight) {
            buttonlightnext.setEnabled(false);
            buttonlightpre.setEnabled(false);
            lightseek.setEnabled(false);

        } else {
            buttonlightnext.setEnabled(true);
            buttonlightpre.setEnabled(true);
            lightseek.setEnabled(true);
        }

        // lightseek shows bgAlpha and Contseek shows pageMarginMode, the values
        // setLightSeekbarChanged and setContSeekbarChanged write back through preferences.
        lightseek.setProgress(AppSettings.bgAlpha);
        setimageview(AppSettings.bgMode - 1);
        //内容纹理
        checkBox_Cont.setChecked(AppSettings.bgPatternOn);
        if (AppSettings.bgPatternOn) {
            buttonContnext.setEnabled(true);
            buttonContpre.setEnabled(true);
            Contseek.setEnabled(true);

        } else {
            buttonContnext.setEnabled(false);
            buttonContpre.setEnabled(false);
            Contseek.setEnabled(false);
        }

        Contseek.setProgress(AppSettings.pageMarginMode);
        readmenuAdapter.notifyDataSetChanged();

    }

    /**
     * Paints the six background buttons from their BgItem settings, then refreshes the rest of the
     * panel for the current mode.
     */
    private void changebutton() {
        BgItem bi = AppSettings.getBgItem(1, this);
        setbutton(1, bg1, bi);
        bi = AppSettings.getBgItem(2, this);
        setbutton(2, bg2, bi);
        bi = AppSettings.getBgItem(3, this);
        setbutton(3, bg3, bi);
        bi = AppSettings.getBgItem(4, this);
        setbutton(4, bg4, bi);
        bi = AppSettings.getBgItem(5, this);
        setbutton(5, bg5, bi);
        bi = AppSettings.getBgItem(6, this);
        setbutton(6, bg6, bi);
        changebackmenu(AppSettings.bgMode);
    }

    /**
     * Switches the menu between speaking and idle: the first entry labelled line or stop gets the
     * stop icon and label while istts is true, and the play icon and line label otherwise. The
     * sound button changes the same way.
     */
    private void changemenu(boolean istts) {
        IconLabel linecontrol = null;
        for (int i = 0; i < menulist.size(); i++) {
            IconLabel item = (IconLabel) (menulist.get(i));
            // Entries are matched by label text, so a menu without the line entry only updates the
            // sound button.
            if (item.label.equals(AareadApp.getResourceString(R.string.line))
                    || item.label.equals(AareadApp
                    .getResourceString(R.string.stop))) {
                linecontrol = item;
                break;
            }
        }
        if (istts) {
            if (linecontrol != null) {
                linecontrol.icon = ReadStyle.getDrawable("bottom_stop");
                if (linecontrol.icon == null) {
                    linecontrol.icon = getResources().getDrawable(R.drawable.bottom_stop);
                }
                linecontrol.label = AareadApp.getResourceString(R.string.stop);
            }
            Drawable soundstop = null;
            // pageTurnCount 3 is the speech mode, which shows the nosound icon; other auto modes
            // show the stop icon.
            if (AppSettings.pageTurnCount == 3) {
                soundstop = ReadStyle.getDrawable("nosound");
                if (soundstop == null) {
                    soundstop = getResources().getDrawable(R.drawable.nosound);
                }
            } else {
                soundstop = ReadStyle.getDrawable("bottom_stop");
                if (soundstop == null) {
                    soundstop = getResources().getDrawable(R.drawable.bottom_stop);
                }
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size.
            if (soundstop != null) {
                soundstop.setBounds(0, 0, soundstop.getMinimumWidth(), soundstop.getMinimumHeight());
            }
            button_sound.setCompoundDrawables(null, soundstop, null, null);
            button_sound.setText(AareadApp.getResourceString(R.string.stop));
        } else {
            if (linecontrol != null) {
                linecontrol.icon = ReadStyle.getDrawable("bottom_play");
                if (linecontrol.icon == null) {
                    linecontrol.icon = getResources().getDrawable(R.drawable.bottom_play);
                }
                linecontrol.label = AareadApp.getResourceString(R.string.line);
            }
            Drawable soundstop = ReadStyle.getDrawable("sound");
            if (soundstop == null) {
                soundstop = getResources().getDrawable(R.drawable.sound);
            }
            if (soundstop != null) {
                soundstop.setBounds(0, 0, soundstop.getMinimumWidth(), soundstop.getMinimumHeight());
            }
            button_sound.setCompoundDrawables(null, soundstop, null, null);
            button_sound.setText(AareadApp.getResourceString(R.string.line_control));
        }
        readmenuAdapter.notifyDataSetChanged();
        menuGrid.postInvalidate();
    }

    /**
     * Decides whether a media or headset key should start or stop speech. It needs headsetControl;
     * while auto mode runs only speech mode 3 qualifies, and while idle the reader must be in line
     * control or in the background with bgRecycle set. A true result means the key was used.
     */
    final boolean checkMediaKey() {
        if (!AppSettings.headsetControl) {
            return false;
        }

        if (AppSettings.autoModeRunning) {
            if (AppSettings.pageTurnCount != 3) {
                return false;
            }
        } else {
            if (isLineControl() || AppSettings.bgRecycle) {
                // The popup is built here if needed because onclickSound and changemenu update its
                // buttons.
                if (pop == null) {
                    createPop();
                    changemenu(AppSettings.autoModeRunning);
                }
            } else {
                return false;
            }
        }
        // onclickSound toggles speech and the reader stays in line control afterwards.
        onclickSound();
        setLineControl(true);
        return true;
    }

    /**
     * Keeps the media receiver in line with headsetControl: registers it when enabled and not yet
     * started, and unregisters it when disabled while started.
     */
    private void checkMediaStatus() {
        try {
            if (!AppSettings.headsetControl) {
                if (mediaStart) {
                    unRegisterMediaReceive();
                }
            } else {
                if (!mediaStart) {
                    registerMediaReceive();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * From Android M on, asks the system to exempt the app from battery optimisation when it is
     * not exempt yet; errors are only logged.
     */
    private void checkPower() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager localPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (null != localPowerManager) {
                try {
                    // isIgnoringBatteryOptimizations is reached by reflection, so a missing method
                    // lands in the catch block instead of failing at class load.
                    Boolean isOK = (Boolean) localPowerManager.getClass().getMethod("isIgnoringBatteryOptimizations", String.class).invoke(localPowerManager, getPackageName());
                    if (!isOK) {
                        Intent intent = new Intent(
                                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.info(e.getMessage());
                }
            }
        }
    }

    /**
     * Releases any previous speaker, then creates a TtsSpeaker, hooks TtsCallbackImpl and checks
     * the engine data; speech starts later through the callback.
     */
    final void checkTtsData() {
        if (mTts != null) {
            mTts.release();
            mTts.release2();
        }
        mTts = new TtsSpeaker(this);
        mTts.setCallback(new TtsCallbackImpl(this));
        mTts.checkTtsData();
        Logger.info("mTts.setTtsListener");

    }

    /**
     * Reads device identifiers and the site total and passes them to StaticHIsFunc.checkvvv. A
     * result of 1 clears firstLaunch, which keeps the banner hidden in preparead and
     * afterloadadOnly. Any exception is printed and ignored.
     */
    private void checkad() {
        try {
            if (AppSettings.sdkLevel < 4) {
                return;
            }
            int i = BookFileUtil.readSiteTotal();

            String smtel = ActivityCleaner.getImei(getApplicationContext());
            String device = ActivityCleaner.getSerialNumber();
            String model = ActivityCleaner.getWifiMacAddress(getApplicationContext());

            // Null identifiers are replaced with fixed strings so checkvvv always receives three
            // non-null values.
            if (smtel == null) {
                smtel = "000000";
            }
            if (device == null) {
                device = "001020";
            }
            if (model == null) {
                model = "012000";
            }
            smtel = StaticHIsFunc.checkvvv(i, smtel,
                    device, model) == 1 ? "111111"
                    : "000000";
            if (smtel.startsWith("1")) {
                AppSettings.firstLaunch = false;
            }
            AdsManager.preInit(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when MotionEvent exposes getX(int), found by reflection, and false when the
     * lookup throws.
     */
    private boolean checkis2() {
        boolean result = false;
        try {
            Class bitmap = Class.forName("android.view.MotionEvent");
            Method createBitmap = bitmap.getMethod("getX", int.class);
            if (createBitmap != null) {
                return true;
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Cancels msgDialog if it is currently showing.
     */
    final void closeAdMsg() {
        if (msgDialog != null) {
            if (msgDialog.isShowing()) {
                msgDialog.cancel();
            }
        }
    }

    /**
     * Builds the rule editor popup for this book's folder, with callbacks back into the activity
     * and a save callback.
     */
    private void createMatchControl() {
        matchControl = new PopupPanel(this, bookSavePath, new ActivityCallbackStub(this),
                new MatchControlSaveCallback(this));
        matchControl.setOnDismissListener(new NoopDismissListener(this));
    }

    /**
     * Inflates the popup menu and wires every control to a listener holding this activity. Both
     * bottom panels start hidden; showPopuMenu decides which one is visible. Must run before any
     * method that touches the panel fields, since they stay null until then.
     */
    private void createPop() {

        menuView = View.inflate(this, R.layout.myreadmenu, null);
        ReadStyle.applyListPage(this, menuView);

        TextView readname = (TextView) menuView.findViewById(R.id.readname);
        readname.setText(bookName);
        // Six page-turn buttons are stored in order; the tag lets PageModeClickListener know which
        // mode was picked.
        rbuttons = new RadioButton[6];
        rbuttons[0] = (RadioButton) menuView.findViewById(R.id.rbutton1);
        rbuttons[1] = (RadioButton) menuView.findViewById(R.id.rbutton2);
        rbuttons[2] = (RadioButton) menuView.findViewById(R.id.rbutton3);
        rbuttons[3] = (RadioButton) menuView.findViewById(R.id.rbutton5);
        rbuttons[4] = (RadioButton) menuView.findViewById(R.id.rbutton6);
        rbuttons[5] = (RadioButton) menuView.findViewById(R.id.rbutton7);
        for (int i = 0; i < rbuttons.length; i++) {
            rbuttons[i].setTag(i);
            rbuttons[i].setOnClickListener(new PageModeClickListener(this));

        }
        radioGroup_select1 = (RadioGroup) menuView.findViewById(R.id.bottombar1);
        radioGroup_select2 = (RadioGroup) menuView.findViewById(R.id.bottombar2);
        radioGroup_select1.setOnCheckedChangeListener(new RadioCheckListener(this));
        radioGroup_select2.setOnCheckedChangeListener(new RadioCheckListenerAlt(this));
        checkBox_light = (CheckBox) menuView.findViewById(R.id.lightcheckbox);
        lightseek = (SeekBar) menuView.findViewById(R.id.lightseekbar);
        buttonlightpre = (ImageButton) menuView.findViewById(R.id.buttonlightpre);
        buttonlightnext = (ImageButton) menuView.findViewById(R.id.buttonlightnext);
        checkBox_Cont = (CheckBox) menuView.findViewById(R.id.contcheckbox);
        Contseek = (SeekBar) menuView.findViewById(R.id.contseekbar);
        buttonContpre = (ImageButton) menuView.findViewById(R.id.buttoncontpre);
        buttonContnext = (ImageButton) menuView.findViewById(R.id.buttoncontnext);
        imageview[0] = (ImageView) menuView.findViewById(R.id.image1);
        imageview[1] = (ImageView) menuView.findViewById(R.id.image2);
        imageview[2] = (ImageView) menuView.findViewById(R.id.image3);
        imageview[3] = (ImageView) menuView.findViewById(R.id.image4);
        imageview[4] = (ImageView) menuView.findViewById(R.id.image5);
        imageview[5] = (ImageView) menuView.findViewById(R.id.image6);
        bg1 = (Button) menuView.findViewById(R.id.backgroundbutton1);
        bg2 = (Button) menuView.findViewById(R.id.backgroundbutton2);
        bg3 = (Button) menuView.findViewById(R.id.backgroundbutton3);
        bg4 = (Button) menuView.findViewById(R.id.backgroundbutton4);
        bg5 = (Button) menuView.findViewById(R.id.backgroundbutton5);
        bg6 = (Button) menuView.findViewById(R.id.backgroundbutton6);

        // Both bottom panels start hidden; showPopuMenu makes one of them visible according to
        // which mode buttons are shown.
        layout_button = menuView.findViewById(R.id.layout_button);
        layout_button.setVisibility(View.GONE);
        layout_page = menuView.findViewById(R.id.layout_page);
        layout_page.setVisibility(View.GONE);

        button_modeselect = (Button) menuView.findViewById(R.id.button_modeselect);
        button_modeselect.setOnClickListener(new ButtonBarToggleListener(this));
        button_pageconfig = (Button) menuView.findViewById(R.id.button_pageconfig);
        button_pageconfig.setOnClickListener(new PageLayoutToggleListener(this));

        textView_modename = (TextView) menuView.findViewById(R.id.textView_modename);
        button_moderead = (Button) menuView.findViewById(R.id.button_moderead);
        button_moderead.setOnClickListener(new ReadConfigClickListener(this));
        button_modematch = (Button) menuView.findViewById(R.id.button_modematch);
        button_modematch.setOnClickListener(new MatchControlClickListener(this));
        button_modeconfig = (Button) menuView.findViewById(R.id.button_modeconfig);
        button_modeconfig.setOnClickListener(new PageConfigClickListener(this));
        button_sound = (Button) menuView.findViewById(R.id.button_sound);
        button_sound.setOnClickListener(new LineControlOffListener(this));
        button_landconfig = (Button) menuView.findViewById(R.id.button_landconfig);
        button_landconfig.setOnClickListener(new LandscapeModeClickListener(this));
        button_appconfig = (Button) menuView.findViewById(R.id.button_appconfig);
        button_appconfig.setOnClickListener(new SysConfigClickListener(this));


        // Each mode button is shown only when its AppSettings flag is set; the settings button is
        // shown regardless.
        if (AppSettings.showNetMode) {
            button_modeselect.setVisibility(View.VISIBLE);
        } else {
            button_modeselect.setVisibility(View.GONE);
        }
        if (AppSettings.showNetPage) {
            button_pageconfig.setVisibility(View.VISIBLE);
        } else {
            button_pageconfig.setVisibility(View.GONE);
        }
        if (AppSettings.showNetSound) {
            button_sound.setVisibility(View.VISIBLE);
        } else {
            button_sound.setVisibility(View.GONE);
        }
        if (AppSettings.showNetLand) {
            button_landconfig.setVisibility(View.VISIBLE);
        } else {
            button_landconfig.setVisibility(View.GONE);
        }
        button_appconfig.setVisibility(View.VISIBLE);


        lay3 = (LinearLayout) menuView.findViewById(R.id.layoutbottomProgressA);
        lay4 = (LinearLayout) menuView.findViewById(R.id.layoutbottomProgressB);

        laytop = (LinearLayout) menuView.findViewById(R.id.layoutTop);


        Button BtnDown = (Button) menuView.findViewById(R.id.ButtonDown);
        Button BtnUp = (Button) menuView.findViewById(R.id.ButtonUp);
        Button BtnGo = (Button) menuView.findViewById(R.id.ButtonGo);

        editprogress = (EditText) menuView.findViewById(R.id.editprogress);
        mSeekBar = (SeekBar) menuView.findViewById(R.id.jumpbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        menuGrid = (GridView) menuView.findViewById(R.id.menu_gridview);
        // The adapter must be assigned before setMenuNumber, which does nothing while
        // readmenuAdapter or menuGrid is null.
        readmenuAdapter = getMenuAdapter();
        setMenuNumber();
        menuGrid.setFocusable(true);
        menuGrid.setAdapter(readmenuAdapter);
        menuGrid.setOnItemClickListener(new MenuItemClickListener(this));

        menuView.setFocusable(true);
        menuView.setFocusableInTouchMode(true);

        // A full-screen, focusable popup; with focus it receives the key and back events routed to
        // the key listeners below.
        pop = new PopupWindow(menuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A background drawable is set so outside touches and dismissal work; the colour is fully
        // transparent.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pop.setBackgroundDrawable(dw);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setTouchable(true);
        BtnGo.setOnClickListener(new GotoClickListener(this));
        BtnUp.setOnClickListener(new SeekBarStepUpListener(this));

        BtnDown.setOnClickListener(new SeekBarStepDownListener(this));

        checkBox_light.setOnCheckedChangeListener(new LightCheckChangeListener(this));
        buttonlightpre.setOnClickListener(new LightDecrementListener(this));
        buttonlightnext.setOnClickListener(new LightIncrementListener(this));

        lightseek.setOnSeekBarChangeListener(new LightSeekBarListener(this));

        checkBox_Cont.setOnCheckedChangeListener(new ContCheckChangeListener(this));
        buttonContpre.setOnClickListener(new ContDecrementListener(this));
        buttonContnext.setOnClickListener(new ContIncrementListener(this));

        Contseek.setOnSeekBarChangeListener(new ContSeekBarListener(this));

        bg1.setOnClickListener(new BgOneClickListener(this));

        bg2.setOnClickListener(new BgTwoClickListener(this));

        bg3.setOnClickListener(new BgThreeClickListener(this));

        bg4.setOnClickListener(new BgFourClickListener(this));

        bg5.setOnClickListener(new BgFiveClickListener(this));

        bg6.setOnClickListener(new BgSixClickListener(this));

        // Key handling on the menu view and the grid, and touch and click on the menu view, lead
        // back to dismissing the popup or exiting, per their listeners.
        menuView.setOnKeyListener(new KeyListenerWithExit(this));

        menuView.setOnClickListener(new PopDismissClickListener(this));

        menuView.setOnTouchListener(new PopTouchListener(this));

        menuGrid.setOnTouchListener(new NoopTouchListener(this));

        menuGrid.setOnKeyListener(new KeyExitListener(this));

        pop.setOnDismissListener(new PopDismissListener(this));
    }

    /**
     * Builds the speech control panel and hooks its stop, settings and dismiss handlers.
     */
    private void createTtsControl() {
        ttsControl = new PopupPanelController(this, new TtsCallback(this));
        ttsControl.setMenuClickListener(new TtsStopClickListener(this));
        ttsControl.setActionClickListener(new TtsSettingsClickListener(this));
        ttsControl.setOnDismissListener(new TtsDismissListener(this));

    }

    /**
     * Captures backLayout into a bitmap and writes it as PNG to sdfile; referview redraws the page
     * first so the capture holds current content.
     */
    private void cutBitmap(String sdfile) {
        backLayout.setDrawingCacheEnabled(true);
        this.referview();

        backLayout.buildDrawingCache();
        Bitmap cutbmp = backLayout.getDrawingCache();
        savePic(cutbmp, sdfile);

        // The drawing cache is destroyed and disabled again so it does not stay in memory after
        // the capture.
        backLayout.destroyDrawingCache();
        backLayout.setDrawingCacheEnabled(false);
    }

    /**
     * Queries points through PointsManager when the SDK level allows it; the result arrives in
     * VideoCallbackListener.
     */
    final void deleteAd() {
        if (AppSettings.hasSdkLevel4()) {
            new PointsManager(this, true, new VideoCallbackListener(this)).queryPoints();
        }
    }

    /**
     * Flips autoModeRunning, then starts or stops the mode given by status. Status 3 means speech
     * and never changes the fullscreen flag. Every other status means auto scroll. Speech only
     * starts when the TTS engine reports ready, but the flag is flipped either way.
     */
    final void doAutoScroll(int status) {
        AppSettings.autoModeRunning = !AppSettings.autoModeRunning;
        hidepop();
        // Auto scroll toggles the fullscreen flag with the running state unless screenKeepOn is
        // set; speech leaves the window alone.
        if (status != 3 && !AppSettings.screenKeepOn) {
            if (AppSettings.autoModeRunning) {
                AppSettings.setWindowFullscreenFlag(getWindow(), true);
            } else {
                AppSettings.setWindowFullscreenFlag(getWindow(), false);
            }
        }

        AareadApp.getResourceString(2131362485);
        if (!AppSettings.autoModeRunning) {
            AareadApp.getResourceString(2131362486);
        }
        if (AppSettings.autoModeRunning) {
            switch (pagetype) {
                case TXTPAGE:
                    if (useCommView()) {
                        if (commview != null) {
                            if (status != 3) {
                                commview.startAuto(status);
                                commview.startAutoScroll();
                            } else {
                                // Speech only starts when the engine is loaded; otherwise the mode
                                // flag is on with nothing speaking.
                                if (mTts.isLoaded()) {
                                    commview.startSpeakPlayback(mTts);
                                }
                            }
                        }

                    } else {
                        if (txtview != null) {
                            if (status == 3) {
                                if (mTts.isLoaded()) {
                                    txtview.doAutoSpeak(mTts);
                                }
                            } else {
                                txtview.startAuto(status);
                                txtview.doautoscroll();
                            }
                        }
                    }

                    break;
                case GIFPAGE:
                    if (commview != null && status != 3) {
                        commview.startAuto(status);
                        commview.startAutoScroll();
                    }
                    break;
                case JPGPAGE:
                    break;
                default:
                    break;
            }
        } else {
            switch (pagetype) {
                case TXTPAGE:
                    if (useCommView()) {
                        if (commview != null) {
                            commview.stopAuto();
                            commview.stopSpeakPlayback(mTts);
                        }
                    } else {
                        if (txtview != null) {
                            txtview.stopAuto();
                            txtview.stopSpeak(mTts);
                        }
                    }

                    break;
                case GIFPAGE:
                    if (commview != null) {
                        commview.stopAuto();
                    }
                    break;

                case JPGPAGE:

                    break;
                default:
                    break;
            }
        }
        // The menu and sound button are switched to match the new state, and the place is saved
        // either way.
        changemenu(AppSettings.autoModeRunning);
        saveHis();
    }

    /**
     * Jumps the active text view to progress, a value from 0 to 100; image chapters in ComicView
     * ignore it.
     */
    private void doChangeProgress(int progress) {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.scrollToProgress(progress);
                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.changeProgress(progress);
                }

                break;
            }
            case GIFPAGE: {
                if (commview != null) {
                    commview.scrollToProgress(progress);
                }
                break;
            }
            case JPGPAGE:

                break;
            default:
                break;
        }

    }

    /**
     * Sets up the reader from the intent extras or the saved state: book name and folder,
     * auto-restore flags, the BookDownloader, the layout views and the rule store. Ends by
     * starting the InitTask that loads the chapter off the main thread.
     */
    private void doCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        getWindow().getDecorView().setBackgroundDrawable(null);
        getWindow().getDecorView().setWillNotDraw(true);
        getWindow().getDecorView().setDrawingCacheEnabled(false);
        getWindow().getDecorView().setWillNotCacheDrawing(true);
        // AppSettings fields are static and may hold values from an earlier reader, so background
        // and auto flags start cleared.
        AppSettings.bgRecycle = false;
        AppSettings.autoModeRunning = false;
        bookName = savedInstanceState.getString("bookName");
        bookSavePath = savedInstanceState.getString("bookSavePath");
        // Books stored under a cache folder are previews; isPrev drives the save offer in doExit.
        if (bookSavePath != null && bookSavePath.startsWith("cache")) {
            isPrev = true;
        }
        isAuto = savedInstanceState.getBoolean("isAuto", true);
        isfromchapter = savedInstanceState.getBoolean("isfromchapter", false);

        chapterManager = new BookDownloader(bookSavePath, bookName);
        backLayout = (CostLayout) this.findViewById(R.id.mainlayout);
        viewBox = (FrameLayout) this.findViewById(R.id.box);
        viewBox.setBackgroundDrawable(null);

        backLayout.setAlwaysDrawnWithCacheEnabled(false);
        backLayout.setDrawingCacheEnabled(false);
        backLayout.setWillNotDraw(false);
        backLayout.setBackgroundDrawable(null);
        commview = (CommBookView) this.findViewById(R.id.commview);
        localViewGroup = (ViewGroup) this.findViewById(R.id.addeditText01);
        commview.addListener(this);

        addelete = (Button) this.findViewById(R.id.addeditText02);
        addelete.setOnClickListener(new DeleteAdClickListener(this));
        // An empty message dialog is created up front so closeAdMsg has an object to check.
        msgDialog = new AlertDialog.Builder(this).setMessage("").create();

        canzoom = true;
        // Preferences are loaded before the view setup below reads them; the reload flag is
        // cleared because they are fresh.
        loadConfig();
        isNeedReloadConfig = false;
        AppSettings.configChanged = true;
        localViewGroup.setVisibility(View.GONE);
        addelete.setVisibility(View.GONE);
        initRule();
        if (commview != null) {
            commview.setCostLayout(backLayout);
            commview.setMatchManager(chapterRule);
        }
        // Loading runs on the pool; cachedThreadPool must already exist, which onCreate sets up
        // before calling this.
        startLoadingTask(savedInstanceState, true);
    }

    /**
     * Leaves the reader once: stops auto mode, saves the place and clears readerActive. Returning
     * to the list or coming from the chapter screen reports the position as the result; otherwise
     * the chapter screen is opened in place of this one.
     */
    final void doExit(boolean isreturnlist) {
        if (isexit) {
            return;
        }

        isexit = true;
        stopautomove();
        saveHis();
        AppSettings.readerActive = false;
        if (isreturnlist || isfromchapter) {
            Bundle localBundle = new Bundle();
            localBundle.putInt("RetPosition", VipImageActivity.currentposition);
            localBundle.putBoolean("isreturnlist", isreturnlist);
            Intent localIntent = new Intent();
            localIntent.putExtras(localBundle);
            setResult(RESULT_OK, localIntent);
            // Preview books show a save dialog whose callback decides what follows; other books
            // clear both bitmap caches and finish.
            if (isPrev) {
                BookMover mover = new BookMover(this);
                mover.showSaveDialog(bookName, new ServiceSaveCallback(this));

            } else {
                BitmapCache.clear();
                ThumbBitmapCache.clear();
                finish();
            }
        } else {
            openReadIntent();
        }
    }

    /**
     * Loads the chapter list and picks the starting chapter and place; runs off the main thread
     * through the InitTask. A missing chapter at the chosen index finishes the activity.
     */
    final void doInit(Bundle savedInstanceState, boolean isexit) {
        ((AareadApp) getApplicationContext()).ensureDeferredInit();
        if (chapterManager == null) {
            return;
        }
        // The isexit argument, not the field, asks for the chapter list to be reread from disk.
        if (isexit == true) {
            chapterManager.reload();
        }
        String bookpath = chapterManager.getBookInfo().bookPath;

        // A null or blank bookPath marks the book as local-only, which useCommView reads.
        if (bookpath == null || bookpath.trim().length() == 0) {
            havebookpath = false;

        } else {
            havebookpath = true;
        }
        // A saved or passed position wins; otherwise the book's stored current chapter is used,
        // and 0 when reading it fails.
        if (savedInstanceState.containsKey("position")) {
            currentposition = savedInstanceState.getInt("position");

        } else {
            try {
                currentposition = chapterManager.getBookInfo().currentchapter;
            } catch (Exception e) {
                currentposition = 0;
            }
        }
        lastposition = currentposition;
        try {
            currentItem = (ChapterItem) chapterManager.getChapters().get(currentposition);
        } catch (Exception e) {
            finish();
            return;
        }
        if (currentItem == null) {
            finish();
            return;
        }
        bookInfo = chapterManager.getBookInfo();
        // Fresh opens take the page, line and position from bookInfo; opens from a favourite or a
        // saved instance take the path, line and pos extras, which onSaveInstanceState writes.
        if (isAuto) {
            isfromfav = savedInstanceState.getBoolean("isfromfav", false);
            boolean isOnSave = savedInstanceState.getBoolean("isOnSave", false);
            if (!isfromfav && !isOnSave) {
                currentItem.setPageIndex(bookInfo.currentchapterindex);
                autoline = bookInfo.currentchapterline;
                autopos = bookInfo.currentposition;
            } else {
                currentItem.setPageIndex(savedInstanceState.getInt("path", 0));
                autoline = savedInstanceState.getInt("line", 0);
                autopos = savedInstanceState.getInt("pos", 0);
            }
        } else {
            currentItem.setPageIndex(0);
            autoline = 0;
            autopos = 0;
        }

    }

    /**
     * Clears isPopBackPress, then dismisses the popup if one exists.
     */
    final void doPopDismiss() {
        isPopBackPress = false;
        if (pop != null) {
            pop.dismiss();
        }
    }

    /**
     * Button zoom: image chapters raise defaultScale by 0.1; text raises fontScale by 0.2, capped
     * at pageHeightDp. Only the font scale is written to preferences, then the view is rebuilt.
     */
    final void doZoomIn() {

        if (pagetype == JPGPAGE) {
            AppSettings.defaultScale += 0.1f;
        } else {
            AppSettings.fontScale += 0.2f;
            if (AppSettings.fontScale > AppSettings.pageHeightDp) {
                AppSettings.fontScale = AppSettings.pageHeightDp;
            }
        }
        saveScale();
        setBookView();
    }

    /**
     * Pinch zoom by scalef; text zoom needs touchFontScale, and fontScale is capped at
     * pageHeightDp as in doZoomIn.
     */
    private void doZoomInTouch() {
        if (pagetype == JPGPAGE) {
            AppSettings.defaultScale += scalef;
        } else {
            if (!AppSettings.touchFontScale) {
                return;
            }
            AppSettings.fontScale += scalef;
            if (AppSettings.fontScale > AppSettings.pageHeightDp) {
                AppSettings.fontScale = AppSettings.pageHeightDp;
            }
        }
        saveScale();
        setBookView();
    }

    /**
     * Button zoom out: image chapters lower defaultScale by 0.1; text lowers fontScale by 0.2 with
     * shadowRatio as the floor.
     */
    final void doZoomOut() {
        if (pagetype == JPGPAGE) {
            AppSettings.defaultScale -= 0.1f;
        } else {

            AppSettings.fontScale -= 0.2f;
            if (AppSettings.fontScale < AppSettings.shadowRatio) {
                AppSettings.fontScale = AppSettings.shadowRatio;
            }
        }
        saveScale();
        setBookView();

    }

    /**
     * Pinch zoom out by scalef, with the same touchFontScale check and shadowRatio floor as
     * doZoomOut.
     */
    private void doZoomOutTouch() {
        if (pagetype == JPGPAGE) {
            AppSettings.defaultScale -= scalef;
        } else {
            if (!AppSettings.touchFontScale) {
                return;
            }
            AppSettings.fontScale -= scalef;
            if (AppSettings.fontScale < AppSettings.shadowRatio) {
                AppSettings.fontScale = AppSettings.shadowRatio;
            }
        }
        saveScale();
        setBookView();

    }

    /**
     * Jumps to the whole-number percentage typed in the progress box, clamped to 0 to 100: "150"
     * becomes 100. Text that is not an integer throws NumberFormatException, which is swallowed.
     */
    final void dobgoto() {
        try {
            int position = Integer.parseInt(editprogress.getText().toString());
            if (position < 0) {
                position = 0;
            }
            if (position > 100) {
                position = 100;
            }
            doChangeProgress(position);
            mSeekBar.setProgress(position);
        } catch (Exception localException) {
        }
    }

    /**
     * Tears the reader down when finishing: stops auto mode, releases each view, dialog and popup,
     * the ad banner, speech, handler messages, chapter data, phone and media listeners and the
     * thread pool. Each step checks for null first so a half-built activity can still be cleaned.
     */
    private void doclean() {
        stopautomove();
        try {
            isNeedReloadConfig = true;
            try {
                if (backLayout != null) {
                    backLayout.release();
                    backLayout = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (commview != null) {
                commview.releasePages();
                commview.doRecycle();

                commview = null;
            }

            if (txtview != null) {
                txtview.recycle();
                txtview.doRecycle();

                txtview = null;
            }

            if (comicview != null) {

                comicview.doPause();
                comicview.doRecycle();
                comicview = null;
            }
            if (mydialog != null) {

                mydialog.dismiss();
                mydialog = null;
            }
            if (pop != null) {
                doPopDismiss();
                pop = null;
            }

            if (ttsControl != null) {
                hideTtsControl();
                ttsControl = null;
            }
            if (msgtoast != null) {
                msgtoast.cancel();
                msgtoast = null;
            }

            if (autocontrol != null) {
                autocontrol.release();
                autocontrol.dismiss();
                autocontrol = null;
            }
            if (notificationExtend != null) {
                notificationExtend = null;
            }

            if (autocontrol != null) {
                autocontrol.dismiss();
            }
            try {
                bg6 = null;
                bg5 = null;
                bg4 = null;
                bg3 = null;
                bg2 = null;
                bg1 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            jpgpre = null;
            jpgnext = null;
            zoomout = null;
            zoomin = null;
            addelete = null;
            bookSavePath = null;
            bookName = null;
            if (menuGrid != null) {
                menuGrid.setAdapter(null);
                menuGrid = null;
            }
            if (menuView != null) {
                menuView = null;
            }

            if (readmenuAdapter != null) {
                readmenuAdapter = null;
            }
            if (menulist != null) {
                menulist.clear();
                menulist = null;
            }
            if (localViewGroup != null) {
                localViewGroup = null;
            }
            if (comiclayout != null) {
                comiclayout = null;
            }
            if (adcontrol != null) {
                adcontrol.destroy();
                adcontrol = null;
            }

            if (mTts != null) {
                mTts.release2();
                mTts = null;
            }
            if (handler != null) {
                try {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            chapterManager.release();
            chapterManager = null;
            bookInfo = null;
            removePhoneListen();
            unRegisterMediaReceive();
            unRegisterRemoteReceive();
            // shutdownNow interrupts running tasks, and the pool reference is dropped so nothing
            // further is scheduled on it.
            if (cachedThreadPool != null && !cachedThreadPool.isTerminated()) {
                cachedThreadPool.shutdownNow();
                cachedThreadPool = null;
            }

            ReadStyle.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a key direction into a scroll. With changeEinkKey on an e-ink device the direction is
     * reversed, so -1 becomes 1; with alwaysDown the result is made positive, so every key scrolls
     * down.
     */
    private void docrollkey(int direction) {
        if (AppSettings.changeEinkKey && DeviceFlags.isEinkDevice) {
            direction = direction * -1;
        }
        doscroll(AppSettings.alwaysDown ? Math.abs(direction) : direction);
    }

    /**
     * Exits according to the returnList setting.
     */
    final void dokeyDownExit() {
        doExit(AppSettings.returnList);
    }

    /**
     * Resume work: binds the update service if needed, reattaches the chapter listener, reloads
     * preferences when a settings screen or the chapter explorer was opened, and registers the
     * battery, time tick, screen and remote receivers that onPause releases.
     */
    @SuppressLint("NewApi")
    final void doresume() {
        try {
            if (!mIsBound) {
                bindUpdate();
            }
        } catch (Exception e) {
            Logger.info("bindUpdate " + e.getMessage());
            e.printStackTrace();
        }

        // A popup that is not showing is dropped so the next showPopuMenu builds it again with
        // current settings.
        if (pop != null && !pop.isShowing()) {
            pop = null;
        }

        if (chapterManager != null) {
            chapterManager.addListener((ChapterEventListener) this);
        }
        try {
            // A pending reload clears prepared pages in both text views and reopens at the saved
            // place through isAutoOpen.
            if (isNeedReloadConfig) {
                isNeedReloadConfig = false;
                if (commview != null) {
                    commview.clearPendingPages();
                }
                if (txtview != null) {
                    txtview.cleanPrevLoad();
                }
                isAutoOpen = true;
                loadConfig();
                AppSettings.applyActivityWindow(this);
                initscreen();
                initad();
            } else {
                AppSettings.applyActivityWindow(this);
                initscreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each receiver is registered in its own try block, so one failure does not stop the
        // others.
        try {
            registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            registerReceiver(mTimetickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mUnlockkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remote receiver is unregistered first so repeated resumes do not register it twice.
        try {
            unRegisterRemoteReceive();
            registerRemoteReceive();
        } catch (Exception e) {
        }

        try {
            checkMediaStatus();
        } catch (Exception e) {

        }
    }

    /**
     * Negative directions scroll up; zero or positive scroll down.
     */
    private void doscroll(int direction) {
        if (direction < 0) {
            doscrollup();
        } else {
            doscrolldown();
        }
    }

    /**
     * Turns one page forward in the active text view; ComicView has no scroll handling here.
     */
    private void doscrolldown() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.postPageTurn(false);
                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.scrollPage(false);
                }

                break;
            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                commview.postPageTurn(false);
                break;
            }
            case JPGPAGE:

                break;
            default:
                break;
        }
    }

    /**
     * Turns one page back in the active text view; image chapters are not scrolled here.
     */
    private void doscrollup() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.postPageTurn(true);
                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.scrollPage(true);
                }

                break;
            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                commview.postPageTurn(true);
                break;
            }
            case JPGPAGE: {

                break;
            }
            default:
                break;
        }
    }

    /**
     * Queues a download of chapters from index to the end of the list on the bound service. A
     * running service or no network returns false with a message; an exception, such as a service
     * not yet bound, also returns false.
     */
    final boolean downloadAll(int index) {
        try {
            if (mBoundService.isRunning()) {
                showbusy(AareadApp.getResourceString(R.string.downloading));
                return false;
            } else {
                if (!BookFileUtil.checkNetwork(this)) {
                    BookFileUtil.showNetworkDialog(this, AareadApp.getResourceString(R.string.faile_to_download_book),
                            AareadApp.getResourceString(R.string.nonwork));
                    return false;
                }
                // The task covers index through getChapters().size(); mode 3 is passed as the task
                // option.
                mBoundService.addTaskWithOptions(bookSavePath, bookInfo.bookName, bookInfo.bookPath,
                        3, index, chapterManager.getChapters().size());
                mBoundService.start();
                return true;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            showbusy(AareadApp.getResourceString(R.string.downloaderror));
            return false;
        }
    }

    /**
     * Prefetches the chapter after position once the user has allowed downloads. Nothing is queued
     * when position is the last chapter or the next one already has all its pages on disk.
     */
    private void downloadNext(int position) {

        try {
            if (!ischeckdownload) {
                return;
            }
            int len = chapterManager.getChapters().size();
            if (len <= position + 1) {
                return;
            }
            ChapterItem item = (ChapterItem) chapterManager.getChapters().get(position + 1);
            if (item.getCurrentPage() != null && item.hasAllPages(bookSavePath)) {
                return;
            } else {
                if (!BookFileUtil.checkNetwork(this)) {
                    BookFileUtil.showNetworkDialog(this, AareadApp.getResourceString(R.string.faile_to_download_book),
                            AareadApp.getResourceString(R.string.nonwork));
                } else {
                    if (chapterManager.getChapters().size() > position + 1) {
                        mBoundService.addTaskWithOptions(bookSavePath, bookInfo.bookName, bookInfo.bookPath,
                                3, position + 1, position + 1);
                        mBoundService.start();
                    }
                }

            }
        } catch (Exception ee) {
            ee.printStackTrace();
            showbusy(AareadApp.getResourceString(R.string.downloaderror));
        }
    }

    /**
     * Returns a resource bitmap from the thumbnail cache under the key "resource" plus id,
     * decoding it at sample size 8 in RGB_565 when missing or recycled.
     */
    private Bitmap getBitresource(int id) {
        String key = "resource" + id;
        Bitmap bm = ThumbBitmapCache.getBitmap(key);
        if (bm == null || bm.isRecycled()) {
            bm = BookFileUtil.decodeResourceBitmap(getResources(), id, 8, Bitmap.Config.RGB_565);
            if (bm != null) {
                ThumbBitmapCache.putBitmap(key, bm);
            }
        }
        return bm;
    }

    /**
     * Same as the resource version, keyed by file path; a file that fails to decode returns null
     * and nothing is cached.
     */
    private Bitmap getBitresource(String path) {
        Bitmap bm = ThumbBitmapCache.getBitmap(path);
        if (bm == null || bm.isRecycled()) {
            bm = BookFileUtil.decodeBitmapFile(path, 8, Bitmap.Config.RGB_565);
            if (bm != null) {
                ThumbBitmapCache.putBitmap(path, bm);
            }
        }
        return bm;
    }

    /**
     * Builds appPath/bookSavePath/chapterRuleFile, the rule file ReadView receives in loadPage.
     */
    private String getChapterRulePath() {
        StringBuilder f = new StringBuilder();

        f.append(AppSettings.appPath);
        f.append(File.separator);
        f.append(bookSavePath);
        f.append(File.separator);
        f.append(AppSettings.chapterRuleFile);
        String pathString = f.toString();
        f.setLength(0);
        return pathString;

    }

    /**
     * Fills menulist slot by slot from 0 to 9 so each entry lands where its configured order puts
     * it, then wraps the list in a MenuAdapter.
     */
    private MenuAdapter getMenuAdapter() {
        menulist = new ArrayList();
        for (int i = 0; i < 10; i++) {
            addmenuItem(menulist, i);
        }

        return new MenuAdapter(this, menulist);
    }

    /**
     * Returns the pointer count through reflection, or 0 when the lookup throws.
     */
    private int getP(MotionEvent event) {

        try {
            Class motionevent = Class.forName("android.view.MotionEvent");
            Method getPointerCount = motionevent.getMethod("getPointerCount");
            Object jf = getPointerCount.invoke(event);
            return (Integer) jf;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * Returns text of the current page for sharing, favourites and rule editing; image chapters,
     * and text chapters whose view is missing, return the book name.
     */
    private String getPageContent() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    return commview.getPageContent();
                } else {
                    if (txtview == null) {
                        break;
                    }
                    return txtview.getPageContent();
                }

            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                return bookName;
            }
            case JPGPAGE: {
                return bookName;
            }
            default:
                break;
        }
        return bookName;
    }

    /**
     * Page status from the active view, or 0 when it is missing; onPageEnd and onPageTop act when
     * its absolute value is at least 2.
     */
    private int getPageStatus() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    return commview.getPageStatus();
                } else {
                    if (txtview == null) {
                        break;
                    }
                    return txtview.getPageStatus();
                }

            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                return commview.getPageStatus();
            }
            case JPGPAGE: {
                if (comicview == null) {
                    break;
                }
                return comicview.getPageStatus();
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Classifies a chapter by its current page name and resets isjson on each call. The page name
     * must not be null, which openPage checks before calling.
     */
    private int getPageType(ChapterItem currentItem2) {

        isjson = false;
        if (currentItem2.getCurrentPage().endsWith(".txt")) {
            return TXTPAGE;
        }
        if (currentItem2.getCurrentPage().endsWith(".json")) {
            isjson = true;
            return TXTPAGE;
        }

        return UNKNOWPAGE;
    }

    /**
     * Returns half the distance between the first two pointers: points (0,0) and (6,8) are 10
     * apart, so the result is 5.
     */
    private float getRdis(MotionEvent event) {
        float x = getX(event, 0);
        float y = getY(event, 0);
        float x2 = getX(event, 1);
        float y2 = getY(event, 1);
        float x1 = x - x2;
        float y1 = y - y2;
        float r = (float) Math.sqrt(x1 * x1 + y1 * y1) / 2.0f;
        return r;
    }

    /**
     * Reads the x coordinate of pointer id by reflection, or -1 when that throws.
     */
    private float getX(MotionEvent event, int id) {
        float result = -1;
        try {
            Class motionevent = Class.forName("android.view.MotionEvent");
            Method getX = motionevent.getMethod("getX", int.class);

            Object jf = getX.invoke(event, id);
            result = (Float) jf;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the y coordinate of pointer id by reflection, or -1 when that throws.
     */
    private float getY(MotionEvent event, int id) {
        float result = -1;
        try {
            Class motionevent = Class.forName("android.view.MotionEvent");
            Method getY = motionevent.getMethod("getY", int.class);

            Object jf = getY.invoke(event, id);
            result = (Float) jf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reading progress as a percentage from the active text view; image chapters and missing views
     * report 100.
     */
    private double getdoubleProgress() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    return commview.getdoubleProgress();
                } else {
                    if (txtview == null) {
                        break;
                    }
                    return txtview.getdoubleProgress();
                }

            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                return commview.getdoubleProgress();
            }
            case JPGPAGE: {
                return 100;
            }
            default:
                break;
        }
        return 100;
    }

    /**
     * Stops speech and line control when the headset receiver reports the audio output going away.
     */
    final void handleHeadsetDisconnected() {
        stopTtsSpeakWithControl();
    }

    private void hideMatchControl() {
        if (matchControl != null) {
            matchControl.dismiss();
        }
    }

    /**
     * Posts message 73 to the handler with an empty text.
     */
    private void hideMsg() {
        sendMsg(73, "");
    }

    private void hideSystemUI1(View view) {
        SystemUiHelper.applySystemUi(view);
    }

    private void hideTtsControl() {
        if (ttsControl != null) {
            ttsControl.dismiss();
        }

    }

    /**
     * Dismisses the popup only when it is showing.
     */
    final void hidepop() {
        if (pop != null) {
            if (pop.isShowing()) {
                doPopDismiss();
            }
        }
    }

    /**
     * Inflates the image layout once, wires its page and zoom buttons and adds it to viewBox;
     * later calls reuse the existing ComicView.
     */
    private void initComicView() {
        if (comicview == null) {
            View viewLay = this.getLayoutInflater().inflate(R.layout.jpgview, null);
            comicview = (ComicView) viewLay.findViewById(R.id.jpgimage);
            comiclayout = (ViewGroup) viewLay.findViewById(R.id.splashxx);
            jpgpre = (Button) viewLay.findViewById(R.id.ButtonDown);
            jpgpre.setOnClickListener(new PrevPageClickListener(this));

            jpgnext = (Button) viewLay.findViewById(R.id.ButtonUp);
            jpgnext.setOnClickListener(new NextPageClickListener(this));
            zoomin = (Button) viewLay.findViewById(R.id.Button01);
            zoomout = (Button) viewLay.findViewById(R.id.Button02);

            zoomin.setOnClickListener(new ZoomInClickListener(this));
            zoomout.setOnClickListener(new ZoomOutClickListener(this));
            viewBox.addView(comiclayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            comicview.addListener(this);
        }
    }

    /**
     * Creates a CommBookView when none exists, adds it to viewBox and gives it the listener and
     * chapter rules.
     */
    private void initCommView() {
        if (commview == null) {
            commview = new CommBookView(this);
            commview.addListener(this);
            viewBox.addView(commview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            // A new view receives the current chapter rules so text matching stays the same after
            // a switch.
            commview.setMatchManager(chapterRule);
        }
    }

    /**
     * Starts call-state listening, the phone broadcast receiver and the audio-becoming-noisy
     * receiver together; removePhoneListen undoes all three.
     */
    private void initPhoneListen() {
        initPhoneListenByState();
        registerPhoneByReceive();
        registerHeadsetPlugReceiver();
    }

    //初始状态下监听电话
    private void initPhoneListenByState() {
        try {
            // One listener object is shared with removePhoneListenByState so the same listener can
            // be unregistered later.
            if (myPhoneStateListener == null) {
                myPhoneStateListener = new PhoneStateMonitor(this);
            }
            // Each telephony service name from getPhoneServiceNames gets the listener; failures
            // for one name are ignored so the others are still tried.
            ArrayList formats = ActivityCleaner.getPhoneServiceNames(this);
            for (Object format : formats) {
                try {
                    TelephonyManager phone = (TelephonyManager) getApplicationContext()
                            .getSystemService((String) format);
                    if (phone != null) {
                        phone.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    }
                } catch (Exception e) {

                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads ViewConfiguration.hasPermanentMenuKey by reflection; when the call fails the flag
     * keeps its default false.
     */
    private void initPmenu() {
        try {
            ViewConfiguration vc = ViewConfiguration.get(this);
            String utilsCutoutClassName = "android.view.ViewConfiguration";
            Class cutoutClazz = Class.forName(utilsCutoutClassName);
            String processMethodName = "hasPermanentMenuKey";
            Method deathToCutout = cutoutClazz.getMethod(processMethodName);
            hasPermanentMenuKey = (Boolean) deathToCutout.invoke(vc);
        } catch (Exception e) {

        }
    }

    /**
     * Builds appPath/bookSavePath/bookRuleFile and loads it as the chapter rule store.
     */
    private void initRule() {
        StringBuilder f = new StringBuilder();
        f.append(AppSettings.appPath);
        f.append(File.separator);
        f.append(bookSavePath);
        f.append(File.separator);
        f.append(AppSettings.bookRuleFile);
        String pathString = f.toString();
        f.setLength(0);
        chapterRule = new RuleStore(pathString);
    }

    /**
     * Switches to a ReadView: any CommBookView is detached, released and nulled, then a ReadView
     * is created once with the listener, backLayout and chapter rules.
     */
    private void initTxtView() {
        if (commview != null) {
            commview.removeListener(this);
            viewBox.removeView(commview);
            commview.releasePages();
            commview.doRecycle();

            commview = null;
        }
        if (txtview == null) {

            txtview = new ReadView(this);
            txtview.addListener(this);
            if (txtview != null) {
                txtview.setCostLayout(backLayout);
            }
            viewBox.addView(txtview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            txtview.setMatchManager(chapterRule);
        }

    }

    /**
     * Runs the ad task on the shared pool.
     */
    private void initad() {
        cachedThreadPool.execute(mTasks);

    }

    /**
     * Copies display metrics into AppSettings; brightnessLevel is the shorter side over 320, so a
     * 1080 by 2340 screen gives 3.375.
     */
    private void initscreen() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppSettings.fontScaleBase = dm.scaledDensity;
        AppSettings.lineScale = dm.density;
        AppSettings.tempCounterA = dm.widthPixels;
        AppSettings.tempCounterB = dm.heightPixels;
        int width = dm.widthPixels;
        int shorter = width > dm.heightPixels ? dm.heightPixels : width;
        AppSettings.brightnessLevel = shorter / 320f;
    }

    private boolean isLineControl() {
        return enterLineControl;
    }

    /**
     * Refreshes metrics, reloads every preference into AppSettings and applies the screen update
     * mode and interval.
     */
    private void loadConfig() {
        initscreen();
        AppSettings.loadAllPreferences(getApplicationContext());
        setScreenUpdateMode(AppSettings.updMode);
        setScreenUpdateInterval(AppSettings.updInterval);

    }

    /**
     * Opens the current chapter page in the active view. Relative paths are resolved under the
     * book folder: "p1.txt" becomes appPath/bookSavePath/p1.txt, while paths starting with a slash
     * are kept.
     */
    final void loadPage() {
        String bookpath = currentItem.getCurrentPage();
        if (bookpath != null) {
            bookpath = bookpath.trim();
            if (!bookpath.startsWith("/")) {
                bookpath = AppSettings.appPath + File.separator + bookSavePath
                        + File.separator + bookpath;
            }
        }
        String cover = currentItem.getCoverPath();
        if (cover != null) {
            if (!cover.startsWith("/")) {
                cover = AppSettings.appPath + File.separator + bookSavePath
                        + File.separator + cover;
            }
        }
        switch (pagetype) {
            case TXTPAGE:
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.openBook(bookSavePath, bookpath, cover,
                            currentItem.title, false, false);
                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.initBook(bookpath, 0, true, false, getChapterRulePath(), new SendMessageCallback(this));
                }

                break;
            case GIFPAGE:
                if (commview == null) {
                    break;
                }
                commview.openBook(bookSavePath, bookpath, null,
                        currentItem.title, true, false);
                break;
            case JPGPAGE:
                if (comicview == null) {
                    break;
                }
                comicview.loadImage(bookpath, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the banner setup once per activity; hascheckedad also stops addAdview from scheduling
     * more.
     */
    final void loadadOnly() {
        if (hascheckedad) {

            return;
        }
        hascheckedad = true;
        afterloadadOnly();
    }

    /**
     * Makes the two radio groups act as one: a check in one group clears the other. The
     * changeGroup flag and the -1 check keep the clearing call from bouncing back.
     */
    final void onRadioCheckedChanged(RadioGroup group, int checkedId) {
        if (group == null) {
            return;
        }
        if (checkedId <= -1) {
            return;
        }
        if (changeGroup)  //如果正在切换， 则退出
        {
            return;
        }
        if (group == radioGroup_select1) {
            changeGroup = true;
            radioGroup_select2.clearCheck();
            changeGroup = false;
        } else if (group == radioGroup_select2) {
            changeGroup = true;
            radioGroup_select1.clearCheck();
            changeGroup = false;
        }
    }

    /**
     * Toggles speech from the menu: marks the sound button, closes the popup, and when idle
     * switches to mode 3 and checks the engine, whose callback starts speaking; when already
     * running, stops the current mode.
     */
    final void onclickSound() {
        setButtonMode(2);
        if (pop != null && pop.isShowing()) {
            istunning = true;
            doPopDismiss();
        }

        if (!AppSettings.autoModeRunning) {
            AppSettings.pageTurnCount = 3;
            checkTtsData();
        } else {
            doAutoScroll(AppSettings.pageTurnCount);
        }

    }

    /**
     * Opens the chapter explorer with request code 2 at the ReadView's current chapter; refuses
     * with a message while its chapter parser is not ready.
     */
    final boolean openChapterList() {
        if (!txtview.isChapterParserReady()) {
            showmsg(AareadApp
                    .getResourceString(R.string.parser_not_init));
            return false;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("chapterindex", txtview.getChapterIndex());
        intent.putExtras(bundle);
        intent.setClass(this, ChapterExplorerActivity.class);
        startActivityForResult(intent, 2);
        return true;
    }

    /**
     * Shows the image layout: hides and pauses both text views, resetting defaultScale to 1.0 when
     * one of them was visible, then starts the delayed page load.
     */
    private void openComicPage() {
        if (txtview != null) {

            if (txtview.getVisibility() != View.GONE) {
                txtview.setVisibility(View.GONE);
                AppSettings.defaultScale = 1.0f;
            }

            txtview.doPause();
        }

        if (commview != null) {
            if (commview.getVisibility() != View.GONE) {
                commview.setVisibility(View.GONE);
                AppSettings.defaultScale = 1.0f;
            }

            commview.releasePages();
        }

        if (comicview != null) {
            comicview.doPause();
            if (comiclayout.getVisibility() != View.VISIBLE) {
                comiclayout.setVisibility(View.VISIBLE);
            }

        }

        startLoadPageTask();
    }

    /**
     * Shows CommBookView for image books and hides the other two views, then starts the delayed
     * page load.
     */
    private void openImgPage() {
        if (comicview != null) {
            if (comiclayout.getVisibility() != View.GONE) {
                comiclayout.setVisibility(View.GONE);
            }
            comicview.doPause();
        }

        if (commview != null) {
            commview.doPause();
            if (commview.getVisibility() != View.VISIBLE) {
                commview.setVisibility(View.VISIBLE);
            }
        }

        if (txtview != null) {
            if (txtview.getVisibility() != View.GONE) {
                txtview.setVisibility(View.GONE);
            }
            txtview.doPause();
        }

        startLoadPageTask();
    }

    /**
     * Moves to the next page of the chapter, or to the first page of the next chapter. At the last
     * chapter it shows the end message, posts 333 and stays.
     */
    final void openNextPage() {
        isTrunPrev = false;
        if (currentItem == null) {
            return;
        }

        int moveto = -1;
        if (currentItem.moveNext()) {
            moveto = currentposition;
        } else {
            int nextposition = currentposition + 1;
            if (nextposition >= chapterManager.getChapters().size()) {
                showmsg(AareadApp.getResourceString(R.string.novel_end));
                sendMsg(333, "");
                return;
            }
            currentItem = (ChapterItem) chapterManager.getChapters()
                    .get(nextposition);
            if (currentItem != null) {
                currentItem.setPageIndex(0);
            }
            moveto = nextposition;
        }
        openPage(moveto);

    }

    /**
     * Opens the chapter at position. It fills in missing page names from the download service,
     * opens the chapter when all pages are on disk, and otherwise starts a download; negative
     * positions and calls after exit do nothing.
     */
    final void openPage(int position) {
        if (position < 0) {
            return;
        }
        if (isexit) {
            return;
        }

        // A null chapter only hides the message and reattaches backLayout to the text view in use.
        ChapterItem item = (ChapterItem) chapterManager.getChapters().get(position);
        if (item == null) {
            hideMsg();
            if (useCommView()) {
                if (commview != null) {
                    commview.setCostLayout(backLayout);
                }
            } else {
                if (txtview != null) {
                    txtview.setCostLayout(backLayout);
                }

            }

            return;
        }
        // A chapter without pages on disk asks the service for its task JSON, with chaptername,
        // chapterurl and a paths array, and rebuilds its page list from it.
        if (item.getCurrentPage() == null || !item.hasAllPages(bookSavePath)) {
            try {

                String s = mBoundService.getTaskInfo(bookSavePath, position);
                if (s != null) {
                    JsonObject json = new JsonObject(s);
                    item.title = json.getString("chaptername");
                    item.author = json.getString("chapterurl");
                    item.pageFiles = null;

                    JsonArray paths = json.getJsonArray("paths");
                    for (int i = 0; i < paths.length(); i++) {
                        item.addPage(paths.getJsonObject(i).getString("path"));
                    }

                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }

        if (item.getCurrentPage() != null && item.hasAllPages(bookSavePath)) {

            todownload = -1;
            lastposition = currentposition;
            currentposition = position;
            currentItem = item;
            downloadNext(position);
            // Text files give TXTPAGE; other files use CommBookView for image books when
            // useCommView allows, and ComicView otherwise.
            int type = getPageType(item);
            if (type == TXTPAGE) {
                pagetype = TXTPAGE;
            } else {
                if (useCommView() && chapterManager.isImageBook()) {
                    pagetype = GIFPAGE;
                } else {
                    pagetype = JPGPAGE;
                }

            }
            try {
                if (!DeviceFlags.isEinkDevice) {
                    SliProgressDialog dialog = mydialog;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (pagetype) {
                case TXTPAGE:
                    if (useCommView()) {
                        initCommView();
                        commview.setChapterManager(chapterManager, currentposition);
                        // A true result from tryAdvanceReadyPage or changeParser skips
                        // openTxtPage, so no new load is started.
                        if (commview.tryAdvanceReadyPage()) {
                            break;
                        }
                    } else {
                        initTxtView();
                        txtview.setChapterManager(chapterManager, currentposition);
                        if (txtview.changeParser()) {
                            break;
                        }
                    }
                    openTxtPage();
                    break;

                case GIFPAGE:
                    initCommView();
                    commview.setChapterManager(chapterManager, currentposition);
                    if (!commview.tryAdvanceReadyPage()) {
                        openImgPage();
                    }
                    break;
                case JPGPAGE: {
                    initComicView();
                    openComicPage();
                    break;
                }
                default:
                    break;
            }
        } else {
            // Without network, a dialog is shown, message 9 is posted and auto mode stops;
            // otherwise prepared pages are dropped and the download flow starts.
            hideMsg();
            if (!BookFileUtil.checkNetwork(getApplicationContext())) {
                BookFileUtil.showNetworkDialog(this, AareadApp.getResourceString(R.string.faile_to_download_book),
                        AareadApp.getResourceString(R.string.nonwork));
                sendMsg(9, "");
                stopautomove();
                return;
            }
            if (commview != null) {
                commview.clearPendingPages();
            }
            if (txtview != null) {
                txtview.cleanPrevLoad();
            }
            download(item, position);
        }
    }

    /**
     * Opens the background settings for the current mode with request code 8; onActivityResult and
     * doresume then reload the configuration.
     */
    final void openPageConfig() {
        isNeedReloadConfig = true;
        AppSettings.configChanged = true;
        Intent localIntent = new Intent();
        localIntent.setClass(this, BgModeConfigActivity.class);
        localIntent.putExtra("bgmode", String.valueOf(AppSettings.bgMode));
        isstartactivity = true;
        startActivityForResult(localIntent, 8);
    }

    /**
     * Moves back a page. Inside the chapter the flag is passed on; at the chapter start the
     * previous chapter opens at its last page when shouldShowMsg is true and its first page
     * otherwise. At the first chapter a message is shown and 333 posted.
     */
    final void openPrevPage(boolean shouldShowMsg) {

        int moveto = -1;
        if (currentItem.movePrevious()) {
            isTrunPrev = shouldShowMsg;
            moveto = currentposition;
        } else {
            int nextposition = currentposition - 1;
            if (nextposition < 0) {
                showmsg("\u5df2\u5230\u7b2c\u4e00\u9875");
                sendMsg(333, "");
                return;
            }
            currentItem = (ChapterItem) chapterManager.getChapters()
                    .get(nextposition);
            if (currentItem != null)
                if (shouldShowMsg) {
                    currentItem.moveToLast();
                } else {
                    currentItem.moveToFirst();
                }
            isTrunPrev = shouldShowMsg;
            moveto = nextposition;
        }

        openPage(moveto);

    }

    /**
     * Opens the font settings with request code 8, so the configuration is reloaded on return.
     */
    final void openReadConfig() {
        isNeedReloadConfig = true;
        AppSettings.configChanged = true;
        Intent localIntent = new Intent();
        localIntent.setClass(this, FontSettingActivity.class);
        localIntent.putExtras(new Bundle());
        isstartactivity = true;
        startActivityForResult(localIntent, 8);
    }

    /**
     * Replaces this screen with the chapter list for the same book, with auto-open off.
     */
    private void openReadIntent() {
        Intent localIntent = new Intent();
        localIntent.setClass(this, ChapterActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("issearchbook", false);
        extras.putBoolean("isAuto", false);
        extras.putString("bookName", bookName);
        extras.putString("bookSavePath", bookSavePath);
        localIntent.putExtras(extras);
        isstartactivity = true;
        this.startActivity(localIntent);
        this.finish();
    }

    /**
     * Restarts this activity with its own intent.
     */
    private void openSelf() {
        Logger.info("openSelf");
        Intent intent = getIntent();
        intent.setClass(this, VipImageActivity.class);
        isstartactivity = false;
        this.startActivity(intent);

    }

    /**
     * Opens the app settings with request code 8, so the configuration is reloaded on return.
     */
    final void openSysConfig() {
        isNeedReloadConfig = true;
        AppSettings.configChanged = true;
        Intent localIntent = new Intent();
        localIntent.setClass(this, SettingActivity.class);
        localIntent.putExtras(new Bundle());
        isstartactivity = true;
        startActivityForResult(localIntent, 8);
    }

    /**
     * Hides and pauses the views not in use, shows the text view that useCommView selects and
     * stops backLayout drawing until changeNewScreen turns it back on, then starts the delayed
     * page load.
     */
    private void openTxtPage() {
        if (isexit) {
            return;
        }

        if (comicview != null) {
            comicview.doPause();
            if (comiclayout.getVisibility() != View.GONE) {
                comiclayout.setVisibility(View.GONE);
            }

        }

        if (useCommView()) {

            if (txtview != null) {
                txtview.doPause();

                if (txtview.getVisibility() != View.GONE) {
                    txtview.setVisibility(View.GONE);
                }

            }
            if (commview != null) {
                backLayout.setCanDraw(false);
                commview.doPause();

                if (commview.getVisibility() != View.VISIBLE) {
                    commview.setVisibility(View.VISIBLE);
                }

            }

        } else {
            if (commview != null) {
                commview.doPause();

                if (commview.getVisibility() != View.GONE) {
                    commview.setVisibility(View.GONE);
                }

            }

            if (txtview != null) {
                backLayout.setCanDraw(false);
                txtview.doPause();

                if (txtview.getVisibility() != View.VISIBLE) {
                    txtview.setVisibility(View.VISIBLE);
                }

            }
        }
        startLoadPageTask();

    }

    /**
     * Shows the banner container only when firstLaunch is true and the network is up; the delete
     * button ends hidden either way.
     */
    final void preparead() {
        if (localViewGroup != null) {
            if (!AppSettings.firstLaunch || !BookFileUtil.checkNetwork(getApplicationContext())) {
                localViewGroup.setVisibility(View.GONE);
            } else {
                if (localViewGroup.getVisibility() != View.VISIBLE) {
                    localViewGroup.setVisibility(View.VISIBLE);
                }

                boolean waps = AppSettings.showWaps;
            }
            addelete.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a remote control code from the intent extra to scrolling up or down or moving to the
     * next or previous page; unknown codes and a missing extra of -1 do nothing.
     */
    final void processRemote(Intent intent) {
        if (intent == null) {
            return;
        }
        int keyCode = intent.getIntExtra(ControlModes.actionName, -1);
        Logger.info("processRemote " + keyCode);

        if (keyCode == ControlModes.codeZero) {
            doscrollup();
        } else if (keyCode == ControlModes.codeOne) {
            doscrolldown();
        } else if (keyCode == ControlModes.codeTwo) {
            openNextPage();
        } else if (keyCode == ControlModes.codeThree) {
            openPrevPage(false);
        }
    }

    /**
     * Redraws the current page in whichever view is active; used before a screen capture and when
     * a surface is created.
     */
    private void referview() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.invalidatePage(true);
                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.makePage();
                }
                break;
            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                commview.invalidatePage(true);
                break;
            }
            case JPGPAGE: {
                if (comicview == null) {
                    break;
                }
                comicview.refresh(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Listens for ACTION_AUDIO_BECOMING_NOISY, which Android sends when audio output is about to
     * switch back to the speaker.
     */
    private void registerHeadsetPlugReceiver() {
        IntentFilter localIntentFilter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(headsetPlugReceiver, localIntentFilter);
    }

    /**
     * Registers the media button receiver at the highest priority and starts SpeakService. Nothing
     * is registered when headsetControl is off or on SDK 7 and below; mediaStart becomes true only
     * on success.
     */
    private void registerMediaReceive() {
        mediaStart = false;
        if (!AppSettings.headsetControl) {
            return;
        }

        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }
        try {
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction(MediaButtonReceiver.mediaAction);
            mediaFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(mMediaReceiver, mediaFilter);
            startService(new Intent(this, SpeakService.class));
            mediaStart = true;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Listens for phone state changes and outgoing calls at the highest priority; failures are
     * printed and skipped.
     */
    private void registerPhoneByReceive() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(this.mPhoneReceiver, intentFilter);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Registers the receiver for the remote control action whose codes processRemote handles.
     */
    private void registerRemoteReceive() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ControlModes.actionName);
            registerReceiver(this.mRemoteReceiver, intentFilter);
            Logger.info("registerRemoteReceive");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes initPhoneListen: stops call-state listening and unregisters the phone and headset
     * receivers.
     */
    private void removePhoneListen() {
        removePhoneListenByState();
        unRegisterPhoneByReceive();
        unRegisterHeadsetPlugReceiver();
    }

    private void removePhoneListenByState() {
        try {
            // The listener is created here if needed, so listen gets a non-null object.
            if (myPhoneStateListener == null) {
                myPhoneStateListener = new PhoneStateMonitor(this);
            }
            ArrayList formats = ActivityCleaner.getPhoneServiceNames(this);
            for (Object format : formats) {
                try {
                    TelephonyManager phone = (TelephonyManager) getApplicationContext()
                            .getSystemService((String) format);
                    if (phone != null) {
                        // LISTEN_NONE on the same listener stops its call-state callbacks on each
                        // telephony service.
                        phone.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception localException) {

        }
    }

    /**
     * Clicks and focuses CommBookView so it takes key input; commview must not be null.
     */
    final void requestFocus() {
        commview.performClick();
        commview.requestFocus();
        commview.requestFocusFromTouch();
    }

    /**
     * Writes the background mode through BgManager into the aareaderconfig preferences.
     */
    private void saveBg(int paramInt) {
        SharedPreferences localSharedPreferences = getSharedPreferences("aareaderconfig", 0);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        BgManager.saveBgMode(localEditor, paramInt);
        localEditor.commit();
    }

    /**
     * Saves the reading place for the book, then for non-cache books updates the app's history
     * list and writes it as XML. It returns early when the book or storage root is missing, and
     * swallows errors.
     */
    final void saveHis() {
        if (bookSavePath == null || bookInfo == null) {
            return;
        }
        if (!AppSettings.rootExists()) {
            return;
        }
        try {
            setBookInfo();
            BookFileUtil.saveBookHistory(bookSavePath, bookInfo);
            if (bookSavePath.startsWith("cache")) {
                return;
            }
            ChapterItem item = null;
            try {
                item = (ChapterItem) chapterManager.getChapters().get(
                        bookInfo.currentchapter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item != null) {
                if (bookSavePath.startsWith("cache")) {
                    return;
                }
                BookHis his = new BookHis(1);
                his.title = bookSavePath;
                his.chapter = item.title;
                his.index = String
                        .valueOf(bookInfo.currentchapter);
                his.date = BookTool
                        .timeFormat("%F %H:%M", System.currentTimeMillis());
                // Unread chapters are those after the current one: total 10 and current 3 give 6,
                // and current 9 gives 0; a negative result is clamped to 0.
                int len = bookInfo.totalchapter
                        - bookInfo.currentchapter - 1;

                if (len < 0) {
                    len = 0;
                }
                his.unreadCount = len;
                his.path = String
                        .valueOf(bookInfo.currentchapterindex);
                his.lineId = String
                        .valueOf(bookInfo.currentchapterline);
                his.filePos = bookInfo.currentposition;
                AareadApp gg2 = (AareadApp) getApplicationContext();
                gg2.updateHistory(his);
                // The XML file is not written when the history list is null or empty.
                if (gg2.getHistoryList() == null
                        || gg2.getHistoryList().size() == 0) {
                    return;
                }
                BookFileUtil.saveBookHisXml(gg2.getHistoryList());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Stores the screen direction as a string, the form loadAllPreferences reads back.
     */
    private void saveLanuchmode(int paramInt) {
        SharedPreferences localSharedPreferences = getSharedPreferences("aareaderconfig", 0);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("screendir", String.valueOf(paramInt));
        localEditor.commit();
    }

    /**
     * Saves the edited rules and reloads the text of the active text view with them, then points
     * the editor at the current page text.
     */
    final void saveMatchControl() {
        switch (pagetype) {
            case TXTPAGE:
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    chapterRule = matchControl.getFileList();
                    chapterRule.save();
                    commview.setMatchManager(chapterRule);
                    commview.reloadBookText();
                } else {
                    if (txtview == null) {
                        break;
                    }
                    chapterRule = matchControl.getFileList();
                    chapterRule.save();
                    txtview.setMatchManager(chapterRule);
                    txtview.reInit();
                }

                break;
            default:
                break;
        }
        matchControl.setCurrentPath(getPageContent());
    }

    /**
     * Writes the bitmap as PNG to strFileName; a null bitmap is ignored and I/O errors are
     * printed.
     */
    private static void savePic(Bitmap paramBitmap, String strFileName) {
        if (paramBitmap == null) {
            return;
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                paramBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists fontScale; image zoom is not saved, so defaultScale lasts only while the reader
     * runs.
     */
    private void saveScale() {
        if (pagetype == JPGPAGE) {
            return;
        }

        SharedPreferences localSharedPreferences = getSharedPreferences("aareaderconfig", MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("fontScale", String.valueOf(AppSettings.fontScale));
        localEditor.commit();
    }

    /**
     * Offers to save a favourite for non-cache books; page text longer than 20 characters is cut
     * to its first 20 and prefixed with bookSavePath and a space.
     */
    final void savefav() {
        if (bookSavePath != null && !bookSavePath.startsWith("cache")) {
            String currentPage = getPageContent();
            if (currentPage != null && currentPage.length() > 20) {
                currentPage = bookSavePath + " "
                        + currentPage.substring(0, 20);
            }
            asksavefavdesc(currentPage);
        } else {
            showmsg(AareadApp
                    .getResourceString(R.string.can_not_add_fav));
        }
    }

    /**
     * Adds a favourite for the current chapter at the front of the saved favourites list and
     * writes it back. A description of null or the text "null" becomes empty; line and position
     * come from the active view.
     */
    final void savefavContent(String fdesc) {

        try {
            ChapterItem item = currentItem;
            if (item == null)
                return;
            ArrayList<BookHis> favMap = new ArrayList<BookHis>();
            BookFileUtil.loadBookFav(favMap);
            BookHis his = new BookHis(1);
            his.title = bookSavePath;
            his.desc = fdesc == null || "null".equals(fdesc) ? "" : fdesc;
            his.chapter = item.title;
            his.index = String.valueOf(currentposition);
            switch (pagetype) {
                case TXTPAGE:
                    his.path = String.valueOf(item.getPageIndex());
                    if (useCommView()) {
                        if (commview == null) {
                            his.lineId = "0";
                            break;
                        }
                        his.lineId = String.valueOf(commview
                                .getCurrentLine());
                        his.filePos = commview.getCurrentPosition();
                    } else {
                        if (txtview == null) {
                            his.lineId = "0";
                            break;
                        }
                        his.lineId = String.valueOf(txtview.getProgress());
                        his.filePos = (int) txtview.getposition();
                    }

                    break;

                case GIFPAGE:
                    his.path = String.valueOf(item.getPageIndex());
                    if (commview == null) {
                        his.lineId = "0";
                        break;
                    }
                    his.lineId = String.valueOf(commview.getCurrentLine());
                    his.filePos = commview.getCurrentPosition();
                    break;
                case JPGPAGE:
                    his.path = String.valueOf(item.getPageIndex());
                    his.lineId = "0";
                    break;
                default:
                    break;
            }
            his.date = BookTool
                    .timeFormat("%F %H:%M", System.currentTimeMillis());
            favMap.add(0, his);

            BookFileUtil.saveBookFav(favMap);
            favMap.clear();
            showmsg(AareadApp
                    .getResourceString(R.string.sucess_to_add_fav));
        } catch (Exception e) {
            e.printStackTrace();
            showmsg(AareadApp.getResourceString(2131362484));
        }
    }

    /**
     * Posts message what with the text msg in a bundle under msgid and msg; nothing is sent after
     * exit or once the handler is gone.
     */
    final void sendMsg(int what, String msg) {
        try {
            if (handler != null && !isexit) {
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                bundle.putInt("msgid", what);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current page index, line and position into bookInfo, plus the chapter index. When
     * the view is missing the line becomes 0 and the position -1, or 0 for ReadView; autoline and
     * autopos are updated to match.
     */
    private void setBookInfo() {
        if (bookInfo == null) {
            return;
        }
        try {
            switch (pagetype) {
                case VipImageActivity.TXTPAGE: {
                    bookInfo.currentchapterindex = currentItem.getPageIndex();
                    if (useCommView()) {
                        if (commview == null) {
                            bookInfo.currentchapterline = 0;
                            bookInfo.currentposition = -1;
                            break;
                        }
                        bookInfo.currentchapterline = commview.getCurrentLine();
                        bookInfo.currentposition = commview.getCurrentPosition();
                        Logger.debug("yywview5", "setbookinfo currentchapterline=" + bookInfo.currentchapterline);
                    } else {
                        if (txtview == null) {
                            bookInfo.currentchapterline = 0;
                            bookInfo.currentposition = 0;
                            break;
                        }
                        bookInfo.currentchapterline = txtview.getProgress();
                        bookInfo.currentposition = (int) txtview.getposition();
                    }

                    break;
                }
                case VipImageActivity.GIFPAGE: {
                    bookInfo.currentchapterindex = currentItem.getPageIndex();
                    if (commview == null) {
                        bookInfo.currentchapterline = 0;
                        bookInfo.currentposition = -1;
                        break;
                    }
                    bookInfo.currentchapterline = commview.getCurrentLine();
                    bookInfo.currentposition = commview.getCurrentPosition();
                    break;
                }
                case VipImageActivity.JPGPAGE: {
                    bookInfo.currentchapterindex = currentItem.getPageIndex();
                    bookInfo.currentchapterline = 0;
                    bookInfo.currentposition = -1;
                    break;
                }
                default:
                    break;
            }
            bookInfo.currentchapter = currentposition;
            autoline = bookInfo.currentchapterline;
            autopos = bookInfo.currentposition;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the header and schedules the banner; errors are swallowed so a failure here does
     * not stop the settings change.
     */
    final void setBookView() {
        try {
            changeNewScreen();
            addAdview();
        } catch (Exception e) {

        }
    }

    /**
     * Marks the mode button at index buttonmode as selected and clears the others among the first
     * four; a null button is skipped.
     */
    final void setButtonMode(int buttonmode) {
        Button[] buttons = {button_modeselect, button_pageconfig, button_sound, button_landconfig,
                button_appconfig};
        for (int i = 0; i < 4; i++) {

            if (buttonmode == i) {
                if (buttons[i] != null) {
                    buttons[i].setSelected(true);
                }
            } else {
                if (buttons[i] != null) {
                    buttons[i].setSelected(false);
                }

            }
        }
    }

    /**
     * Passes the popup-open state to the active view.
     */
    final void setChangePop(boolean bl) {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.setChangePop(bl);

                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.setChangePop(bl);

                }
                break;
            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                commview.setChangePop(bl);
                break;
            }
            case JPGPAGE: {
                if (comicview == null) {
                    break;
                }
                comicview.setChangePop(bl);
                break;
            }
        }

    }

    /**
     * Stores the texture checkbox for the current background in the preferences file named
     * bgconfig plus the mode, so mode 3 uses bgconfig3, then reapplies it; an unchanged value does
     * nothing.
     */
    final void setContCheckBoxChanged(boolean checked) {
        if (checked == AppSettings.bgPatternOn) {
            return;
        }
        int bgmode = AppSettings.bgMode;
        SharedPreferences settings = getSharedPreferences("bgconfig" + bgmode, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("usedb", checked);
        editor.commit();
        changeBg(bgmode);
    }

    /**
     * Stores the texture value for the current background when it lies in 50 to 100 and texture is
     * on; a value outside that range puts the bar back to pageMarginMode.
     */
    final void setContSeekbarChanged(int dblevel) {
        int bgmode = AppSettings.bgMode;
        if (dblevel < 50 || dblevel > 100) {
            Contseek.setProgress(AppSettings.pageMarginMode);
            return;
        }

        if (!AppSettings.bgPatternOn) {
            return;
        }
        SharedPreferences settings = getSharedPreferences("bgconfig" + bgmode, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("dbval", dblevel);
        editor.commit();
        changeBg(bgmode);

    }

    /**
     * Switches the screen controller and the window flags between full screen and normal.
     */
    final void setFullScreen(boolean isFullscreen) {
        if (isFullscreen) {
            screencontrol.enterFullScreen();
        } else {
            screencontrol.exitFullScreen();
        }
        AppSettings.applyFullscreen(getWindow(), isFullscreen, true, AppSettings.bgBlur);
    }

    /**
     * Tells both text views and bgRecycle whether the reader is in the background; checkMediaKey
     * lets media keys start speech while bgRecycle is set.
     */
    final void setHome(boolean isHome) {
        if (commview != null) {
            commview.setHome(isHome);
        }
        if (txtview != null) {
            txtview.setHome(isHome);
        }
        AppSettings.bgRecycle = isHome;
    }

    /**
     * Fills a chapter's title, chapterurl and page list from a download service JSON message, then
     * opens it when it is the chapter download is waiting for.
     */
    final void setItem(JsonObject json) {
        try {
            int position = json.getInt("position");
            ChapterItem item = (ChapterItem) chapterManager.getChapters().get(position);
            item.title = json.getString("chaptername");
            item.author = json.getString("chapterurl");
            item.pageFiles = null;
            JsonArray paths = json.getJsonArray("paths");
            for (int i = 0; i < paths.length(); i++) {
                item.addPage(paths.getJsonObject(i).getString("path"));
            }

            if (todownload == position) {
                openPage(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the light setting for the current background; the checkbox is the inverse of bgLight,
     * so it returns when the two already match.
     */
    final void setLightCheckBoxChanged(boolean checked) {
        if (!checked == AppSettings.bgLight) {
            return;
        }
        int bgmode = AppSettings.bgMode;
        SharedPreferences settings = getSharedPreferences("bgconfig" + bgmode, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("usemelight", checked);
        editor.commit();
        changeBg(bgmode);
    }

    /**
     * Stores a brightness from 0 to 100 for the current background; values outside that range, and
     * the case where bgLight is set, do nothing.
     */
    final void setLightSeekbarChanged(int lightlevel) {
        if (lightlevel < 0 || lightlevel > 100) {
            return;
        }
        if (AppSettings.bgLight) {
            return;
        }
        int bgmode = AppSettings.bgMode;
        SharedPreferences settings = getSharedPreferences("bgconfig" + bgmode, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lightset", lightlevel);
        editor.commit();
        changeBg(bgmode);
    }

    /**
     * Sets whether media keys are in line control; checkMediaKey reads it.
     */
    final void setLineControl(boolean boo) {
        enterLineControl = boo;
    }

    /**
     * Sets the grid columns. The number that fit is the screen width over 50 scaled pixels, for
     * example 1080 / 150 = 7 at density 3.0; nine items exceed that and become 5 columns, half
     * rounded up, and a list that fits stays on one row.
     */
    private void setMenuNumber() {
        if (readmenuAdapter != null && menuGrid != null) {
            int numColumns = AppSettings.tempCounterA
                    / ((int) (AppSettings.fontScaleBase * 50));
            int menucount = readmenuAdapter.getCount();
            if (numColumns < menucount) {
                if (menucount % 2 != 0) {
                    menucount = menucount / 2 + 1;
                } else {
                    menucount = menucount / 2;
                }
            }
            menuGrid.setNumColumns(menucount);
            menuGrid.postInvalidate();
        }

    }

    final void setback() {

    }

    /**
     * Paints a background button from its BgItem: an image from storage or the bundled icon at
     * imageIndex when the file cannot be decoded, otherwise the plain colour; the label is cut to
     * its first two characters.
     */
    private void setbutton(int id, Button button, BgItem b) {
        if (b.useImage) {
            Bitmap bm = null;
            if (b.sdcardImage) {
                bm = getBitresource(b.imagePath);
            }
            if (bm == null) {
                bm = getBitresource(AppSettings
                        .getIconResource(b.imageIndex));
            }
            button.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));

        } else {
            button.setBackgroundColor(b.backColor);
        }
        if (b.modeName != null) {
            String bname = b.modeName;
            if (bname != null && bname.length() >= 1) {
                if (bname.length() > 2) {
                    bname = bname.substring(0, 2);
                }
                button.setText(bname);
            }
        }
        button.setTextColor(b.frontColor);
    }

    /**
     * Shows the marker at index mode and hides the other five; a mode outside 0 to 5 hides them
     * all.
     */
    private void setimageview(int mode) {
        for (int i = 0; i < 6; i++) {
            if (i == mode) {
                imageview[i].setVisibility(View.VISIBLE);
            } else {
                imageview[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Raises or lowers the auto scroll speed in the active text view and returns the new value;
     * image chapters in GIFPAGE use CommBookView, and other kinds return 0.
     */
    private int setspeed(boolean isup) {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    return commview.setSpeed(isup);

                } else {
                    if (txtview == null) {
                        break;
                    }
                    return txtview.setSpeed(isup);

                }

            }
            case GIFPAGE: {
                break;
            }
            default:
                return 0;
        }
        if (commview != null) {
            return commview.setSpeed(isup);
        }
        return 0;
    }

    /**
     * Pushes the footer text into the active view.
     */
    final void settail() {
        switch (pagetype) {
            case TXTPAGE: {
                if (useCommView()) {
                    if (commview == null) {
                        break;
                    }
                    commview.setBatinfo(batstatus.toString());
                } else {
                    if (txtview == null) {
                        break;
                    }
                    txtview.setBatinfo(batstatus.toString());
                }

                break;
            }
            case GIFPAGE: {
                if (commview == null) {
                    break;
                }
                commview.setBatinfo(batstatus.toString());
                break;
            }
            case JPGPAGE: {
                if (comicview == null) {
                    break;
                }
                comicview.setBatinfo(batstatus.toString());
                break;
            }
            default:
                break;
        }

    }

    /**
     * Shares a picture and the title through a chooser. From Android 7 (API 24) a FileProvider URI
     * is required; when sdfile does not exist the app's default PNG from getAareadPngFile is sent
     * instead.
     */
    final void share(String title, String sdfile) {
        Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
        shareIntent.setType("image/*");
        File file = new File(sdfile);

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        Uri imageUri = null;

        if (Build.VERSION.SDK_INT >= 24) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(VipImageActivity.this, this.getPackageName() + ".util.fileProvider",
                    BookFileUtil.getAareadPngFile(this));
            if (file.exists()) {
                imageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".util.fileProvider", file);

            }
        } else {
            imageUri = Uri.fromFile(BookFileUtil.getAareadPngFile(this));
            if (file.exists()) {
                imageUri = Uri.fromFile(file);
            }
        }

        imageUris.add(imageUri);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                AareadApp.getResourceString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);

        // setFlags replaces the read permission flag set above with FLAG_ACTIVITY_NEW_TASK.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra("Kdescription", title);

        startActivity(Intent.createChooser(shareIntent,
                AareadApp
                        .getResourceString(R.string.share_content)));
    }

    /**
     * Shows either the menu grid and top bar or the two progress rows, never both.
     */
    final void showLayoutProgress(boolean show) {
        if (show) {
            menuGrid.setVisibility(View.VISIBLE);
            laytop.setVisibility(View.VISIBLE);
            lay3.setVisibility(View.GONE);
            lay4.setVisibility(View.GONE);

        } else {
            laytop.setVisibility(View.GONE);
            menuGrid.setVisibility(View.GONE);
            lay3.setVisibility(View.VISIBLE);
            lay4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops auto mode and shows the rule editor over backLayout with the current page text,
     * creating it on first use.
     */
    final void showMatchControl() {

        stopautomove();
        if (matchControl == null) {
            createMatchControl();
        }
        matchControl.show(backLayout, getPageContent());
    }

    /**
     * Opens the popup menu, building it on first use, then syncs page-turn mode, background
     * buttons, progress bar and the visible bottom panel with current settings.
     */
    final void showPopuMenu() {
        // 获取自定义布局文件的视图
        if (pop == null) {
            createPop();
            changemenu(AppSettings.autoModeRunning);
        }

        if (pop == null) {
            return;
        }
        if (pop.isShowing()) {
            return;
        }
        initscreen();
        try {
            rbuttons[AppSettings.tunPageMode].setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        changebutton();
        mSeekBar.setProgress((int) getdoubleProgress());

        // When the mode button is visible its panel opens with button 0 selected; otherwise the
        // page panel opens with button 1 selected if that button is visible.
        layout_page.setVisibility(View.GONE);
        if (button_modeselect.getVisibility() == View.VISIBLE) {
            layout_button.setVisibility(View.VISIBLE);
            setButtonMode(0);
        } else {
            layout_button.setVisibility(View.GONE);
            if (button_pageconfig.getVisibility() == View.VISIBLE) {
                layout_page.setVisibility(View.VISIBLE);
                setButtonMode(1);
            }
        }

        DecimalFormat formatprogress = new DecimalFormat("###0.00");
        editprogress.setText("" + formatprogress.format(getdoubleProgress()));
        showLayoutProgress(true);
        setChangePop(true);
        setMenuNumber();

        menuGrid.setSelected(true);
        menuGrid.bringToFront();
        if (!AppSettings.fullScreen) {
            setFullScreen(false);
        }

        // In deep immersive full screen the popup is shown without focus, the system UI is hidden
        // on its content view, and focus is returned afterwards.
        if (AppSettings.deepInMode && AppSettings.fullScreen) {
            pop.setFocusable(false);
            pop.update();

        }

        pop.showAtLocation((View) findViewById(R.id.mainlayout),
                Gravity.CENTER, 0, 0);

        if (AppSettings.deepInMode && AppSettings.fullScreen) {
            View v = pop.getContentView();
            hideSystemUI1(v);
            pop.setFocusable(true);
        }

        pop.update();

    }

    /**
     * Captures the screen to appPath/cache/temp/cut.png, replacing an older file, and shows a
     * share dialog with a preview and the editable page text.
     */
    final void showShareBox() {
        String sdfile = AppSettings.appPath + "/cache/temp/cut.png";
        try {
            File f = new File(AppSettings.appPath + "/cache/temp/");
            f.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(sdfile);
        if (file.exists()) {
            file.delete();
        }
        cutBitmap(sdfile);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textview = factory.inflate(R.layout.instruction, null);
        final EditText et = (EditText) textview.findViewById(R.id.instr);
        final ImageView iv = (ImageView) textview.findViewById(R.id.InstrImageView);

        // The preview decodes the capture at sample size 6; sdbmp is handed to the dismiss
        // listener.
        sdbmp = BookFileUtil.decodeBitmapFile(sdfile, 6, Bitmap.Config.ARGB_8888);
        if (sdbmp != null) {
            iv.setImageBitmap(sdbmp);
        }
        et.setText(getPageContent());

        AlertDialog ad = new AlertDialog.Builder(new ContextThemeWrapper(
                this, 2131296262)).setTitle(
                AareadApp.getResourceString(R.string.instruction))
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(
                        AareadApp.getResourceString(R.string.share),
                        new ShareDialogClickListener(this, et, sdfile))
                .setNegativeButton(AareadApp.getResourceString(R.string.cancel), null)
                .create();

        ad.setView(textview, 0, 0, 0, 0);

        ad.setOnDismissListener(new SdBitmapRecycleListener(this));
        ad.show();

    }

    /**
     * Shows the speech control panel over the main layout and asks for the battery exemption.
     */
    final void showTtsControl() {

        if (ttsControl == null) {
            createTtsControl();
        }
        ttsControl.show(findViewById(R.id.mainlayout));
        checkPower();

    }

    final void showTxtMsg(String msg) {
        AlertDialog d = new AlertDialog.Builder(this).setMessage(msg).create();
        d.show();
    }

    /**
     * Starts loading a reward video through RewardVideoController.
     */
    final void showVideo() {
        RewardVideoController video = new RewardVideoController(this);
        video.loadVideo();
    }

    /**
     * Shows a short toast; unlike showmsg it creates a new one each time.
     */
    private void showbusy(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows msg with the shared long toast, creating it on first use.
     */
    private void showmsg(String msg) {
        if (msgtoast == null) {
            msgtoast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        }
        msgtoast.setText(msg);
        msgtoast.show();
    }

    /**
     * Like openNextPage, but starting from chapter atonce: if the current chapter has another page
     * it stays at atonce, otherwise it opens page 0 of atonce + 1, or stops at the end of the
     * book.
     */
    final void skipPage(int atonce) {
        isTrunPrev = false;

        if (currentItem == null) {
            return;
        }

        int moveto = atonce;
        if (!currentItem.moveNext()) {
            moveto = atonce + 1;
            if (moveto >= chapterManager.getChapters().size()) {
                showmsg(AareadApp.getResourceString(R.string.novel_end));
                sendMsg(333, "");
                return;
            }
            currentItem = (ChapterItem) chapterManager.getChapters()
                    .get(moveto);
            if (currentItem != null) {
                currentItem.setPageIndex(0);
            }

        }
        openPage(moveto);

    }

    /**
     * Schedules the delayed page load on the pool.
     */
    private void startLoadPageTask() {
        cachedThreadPool.execute(new DelayedLoadTask(this));
    }

    /**
     * Runs InitTask on the pool with the start bundle.
     */
    private void startLoadingTask(Bundle savedInstanceState, boolean isInit) {
        cachedThreadPool.execute(new InitTask(this, savedInstanceState, isInit));
    }

    /**
     * Stops auto mode, closes the speech panel marking it as closed by something other than its
     * button, and leaves line control.
     */
    private void stopTtsSpeakWithControl() {
        stopautomove();
        if (ttsControl != null) {
            ttsControl.dismiss();
            ttsControl.closedByButton = false;
        }
        setLineControl(false);

    }

    /**
     * doAutoScroll flips the running flag, so it is called only while the mode runs, with the
     * current mode so it stops the right one.
     */
    final void stopautomove() {
        Logger.debug("yywview", "stopautomove doAutoScroll");
        if (AppSettings.autoModeRunning) {
            doAutoScroll(AppSettings.pageTurnCount);
        }
    }

    private void unRegisterHeadsetPlugReceiver() {
        try {
            unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the media receiver and stops SpeakService; errors from each step are printed
     * separately, and mediaStart ends false.
     */
    private void unRegisterMediaReceive() {

        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }

        if (!AppSettings.headsetControl) {
            return;
        }
        try {
            unregisterReceiver(mMediaReceiver);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        try {
            stopService(new Intent(this, SpeakService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaStart = false;
    }

    private void unRegisterPhoneByReceive() {
        try {
            unregisterReceiver(mPhoneReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters the remote receiver; an unregistered one only prints the exception, which lets
     * doresume call this before registering.
     */
    private void unRegisterRemoteReceive() {
        try {
            unregisterReceiver(mRemoteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters mCallback when bound; when isexit is true it also unbinds the service and drops
     * mBoundService so a new binding starts next time.
     */
    private void unbindUpdate(boolean isexit) {
        if (mIsBound) {
            try {
                if (mBoundService != null) {
                    mBoundService.unregisterCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mIsBound = false;
        }
        if (isexit) {
            try {
                unbindService(mConnection);
            } catch (Exception ee) {
            }
            mBoundService = null;
        }
    }

    /**
     * Chooses CommBookView (true) or ReadView (false) for text: a book without bookPath uses
     * ReadView unless the page is JSON, and a site defined with readAsBigTxt uses ReadView.
     * chapterManager must not be null here.
     */
    final boolean useCommView() {
        if (havebookpath == false && !isjson) {
            return false;
        }
        if (havebookpath) {
            SiteDefine siteDefine = chapterManager.resolveSiteDefine();
            if (siteDefine != null && siteDefine.readAsBigTxt) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void beforeBookDelete() {

    }

    /**
     * Routes headset scan codes to checkMediaKey on key down, then, when valueKeyEnabled, uses
     * volume and media next or previous keys to scroll or change the auto scroll speed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("yywview", "dispatchKeyEvent=" + event.getKeyCode());
        int keyCode = event.getScanCode();
        if (keyCode == 87 || keyCode == 126 || keyCode == 127 || keyCode == 86
                || keyCode == 85 || keyCode == 79) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (checkMediaKey()) {
                    return true;
                }
            }
        }
        if (AppSettings.valueKeyEnabled) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (AppSettings.autoModeRunning) {
                            // In speech mode the volume key is passed on so it still changes the
                            // volume.
                            if (AppSettings.pageTurnCount == 3) {
                                return false;
                            }
                            speed = setspeed(true);
                            showmsg("speed=" + speed
                                    + " 滚动距离=" + AppSettings.scrollDisY);
                        } else {
                            doscroll(-1);
                        }
                    }
                    // Returning true for both press and release keeps the system from acting on
                    // the key.
                    return true;
                }
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (AppSettings.autoModeRunning) {
                            if (AppSettings.pageTurnCount == 3) {
                                return false;
                            }
                            speed = setspeed(false);
                            showmsg("speed=" + speed
                                    + " 滚动距离=" + AppSettings.scrollDisY);
                        } else {
                            doscroll(1);
                        }
                    }
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);

    }

    /**
     * Starts getting a chapter that is not on disk. The first request shows a dialog to choose,
     * skip, download all or exit and allows silent updates afterwards; asking twice for the same
     * chapter shows the dialog again.
     */
    public void download(ChapterItem item, int position) {
        ((AareadApp) getApplicationContext()).initRules();

        if (todownload == position) {
            ischeckdownload = false;
        }
        todownload = position;

        ArrayList list = chapterManager.getChapters();
        int len = list.size();
        // Every chapter's finished flag is cleared except the requested one, which is set, before
        // the update starts.
        if (ischeckdownload) {
            for (int i = 0; i < len; i++) {
                ((ChapterItem) list.get(i)).finished = false;
            }
            ((ChapterItem) list.get(position)).finished = true;
            chapterManager.startUpdate(new WeakReference<Context>(this).get());

        } else {
            AlertDialog scanalert;
            scanalert = new AlertDialog.Builder(this).create();
            View v = LayoutInflater.from(this).inflate(R.layout.abort_scan, null);
            TextView title = (TextView) v.findViewById(R.id.timeout);
            CheckBox chk = (CheckBox) v.findViewById(R.id.isreturnlist);
            Button btn = (Button) v.findViewById(R.id.choosechapter);
            Button skipbtn = (Button) v.findViewById(R.id.skiplater);
            Button stopbtn = (Button) v.findViewById(R.id.continuescan);
            Button exitbtn = (Button) v.findViewById(R.id.exit);
            title.setText(AareadApp.getResourceString(R.string.notdownload) + "《" + item.title + "》？");
            stopbtn.setOnClickListener(new SkipPageDialogClickListener(this, scanalert, position));
            btn.setOnClickListener(new ChapterChooseListener(this, scanalert, len, list, position));
            skipbtn.setOnClickListener(new DownloadAllListener(this, position, scanalert));
            exitbtn.setOnClickListener(new CancelDialogListener2(this, scanalert));
            chk.setOnCheckedChangeListener(new DownloadCheckListener(this));
            scanalert.setView(v);
            ischeckdownload = true;
            scanalert.show();
            stopautomove();
        }
    }

    public void loadAdAgain() {

    }

    /**
     * Request code 8 returns from a settings screen and flags a reload. Code 2 with RESULT_OK
     * returns from the chapter explorer with a position that becomes autopos for the next reopen;
     * speech engine results go to the TtsSpeaker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (8 == requestCode) {
            isNeedReloadConfig = true;
            AppSettings.configChanged = true;
        }
        if (2 == requestCode) {

            if (RESULT_OK == resultCode) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        String chapterurl = bundle.getString("chapter");
                        autopos = (int) bundle.getLong("position", 0);
                        isAutoOpen = true;
                        isNeedReloadConfig = true;
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (mTts != null && requestCode == TtsSpeaker.defaultCode) {
            mTts.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Called by the views to toggle auto mode aare_type; for speech, a speaking engine is released
     * first.
     */
    @Override
    public void onAutoMove(int aare_type) {
        if (aare_type == 3) {
            if (mTts != null && mTts.isSpeaking()) {
                Logger.debug("yywview", "onAutoMove mTts.release()");
                mTts.release();
            }
        }
        Logger.debug("yywview", "onAutoMove doAutoScroll");
        doAutoScroll(aare_type);
    }

    @Override
    public void onBackground(int color) {

    }

    @Override
    public void onBookDelete() {

    }

    @Override
    public void onChapterFresh() {

    }

    @Override
    public void onChapterUpdate() {
        openPage(todownload);

    }

    @Override
    public void onChapterUpdateAndOpen() {

    }

    /**
     * Rebuilds the popup for the new configuration and shows it again if it was open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pop != null) {
            boolean isPopshow = pop.isShowing();
            if (isPopshow) {
                doPopDismiss();
            }

            createPop();
            if (isPopshow) {
                showPopuMenu();
            }

        }
    }

    /**
     * Sets the theme before super.onCreate, then clears bitmap caches, creates the pool and
     * handler and resets the static chapter index before doCreate needs them. Any failure during
     * setup finishes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSettings.applyTheme(this);

        super.onCreate(savedInstanceState);
        BitmapCache.clear();

        ThumbBitmapCache.clear();
        cachedThreadPool = Executors.newCachedThreadPool();
        isexit = false;
        handler = new MainHandler(this);
        currentposition = 0;
        setContentView(R.layout.jpgimageview);
        loadConfig();

        ((AareadApp) getApplicationContext()).initConfigState();
        initPmenu();

        try {
            mydialog = new SliProgressDialog(this);
            mydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mydialog.setIndeterminate(false);
            mydialog.setCancelable(true);
            mydialog.setCanceledOnTouchOutside(false);

            autocontrol = new SpeechSettingsDialog(this, 2131296262);
            autocontrol.setOnDismissListener(new DismissAutoScrollListener(this));
            keepAwake = new FloatingWindow(this.getWindowManager(), this);
            AppSettings.autoModeRunning = false;
            AppSettings.pageTurnCount = 0;
            initPhoneListen();
            registerMediaReceive();

            checkad();
            // A fresh launch reads the intent extras; a restored one reads the saved state.
            doCreate(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
            AppSettings.readerActive = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            this.finish();
        }
    }

    /**
     * Always unbinds the service; full cleanup runs only when the activity is finishing, not on a
     * configuration change.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("yywview", "vipimageactivity  onDestroy  isNeedExit=" + isNeedExit + "  isFinishing()=" + isFinishing());
        unbindUpdate(true);
        if (isFinishing()) {
            doclean();
        }

    }

    /**
     * Maps arrow keys, the centre key and several raw key codes to scrolling, media keys to speech
     * or scrolling, the menu key to the popup and back to an exit message. A key code of 0 is
     * replaced by the scan code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("yywview", "keyCode=" + keyCode);
        if (keyCode == 0) {
            keyCode = event.getScanCode();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(-1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(-1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(1);
            return true;
        } else if (keyCode == 94
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(-1);
            return true;
        } else if (keyCode == 95
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(1);
            return true;
        } else if (keyCode == 92
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(-1);
            return true;
        } else if (keyCode == 93
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(1);
            return true;
        } else if ((keyCode == 105 || keyCode == 125)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(-1);
            return true;
        } else if ((keyCode == 106 || keyCode == 126)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            docrollkey(1);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Media keys first try speech; with wireKeyEnabled they scroll, otherwise they go
            // unhandled.
            if (checkMediaKey()) {
                return true;
            }
            if (AppSettings.wireKeyEnabled) {
                doscroll(1);
                return true;
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (checkMediaKey()) {
                return true;
            }
            if (AppSettings.wireKeyEnabled) {
                doscroll(-1);
                return true;
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopuMenu();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            sendMsg(1024, "exit");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles the popup menu.
     */
    @Override
    public void onMenuShow() {
        if (pop != null && pop.isShowing()) {
            doPopDismiss();
        } else {
            showPopuMenu();
        }

    }

    @Override
    public void onPageDown(PageEventSwitch eventpara) {

    }

    /**
     * With autoPage on, an end status of at least 2 in absolute value opens the next page;
     * otherwise message 333 is posted.
     */
    @Override
    public void onPageEnd(PageEventSwitch eventpara) {
        if (AppSettings.autoPage) {
            if (Math.abs(getPageStatus()) >= 2) {
                openNextPage();
            }
        } else {
            sendMsg(333, "");
        }

    }

    @Override
    public void onPageNormal(PageEventSwitch eventpara) {

    }

    /**
     * With autoPage on, a top status of at least 2 in absolute value opens the previous chapter at
     * its last page; otherwise message 333 is posted.
     */
    @Override
    public void onPageTop(PageEventSwitch eventpara) {
        if (AppSettings.autoPage) {
            if (Math.abs(getPageStatus()) >= 2) {
                openPrevPage(true);
            }
        } else {
            sendMsg(333, "");
        }

    }

    @Override
    public void onPageUp(PageEventSwitch eventpara) {

    }

    /**
     * Going to the background: sets home mode, stops auto scroll but keeps speech running, saves
     * the place unless finishing, unregisters the resume receivers and shows the speech
     * notification while speaking.
     */
    @Override
    public void onPause() {
        super.onPause();
        setHome(true);

        try {
            if (AppSettings.pageTurnCount != 3) {
                stopautomove();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (chapterManager != null) {
                chapterManager.removeListener((ChapterEventListener) this);
            }
            if (!isFinishing()) {
                saveHis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            unregisterReceiver(mBatteryInfoReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            unregisterReceiver(mTimetickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mUnlockkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!isFinishing()) {
                if (AppSettings.autoModeRunning
                        && AppSettings.pageTurnCount == 3) {
                    if (notificationExtend == null) {
                        notificationExtend = new TtsNotifier(this);
                    }
                    notificationExtend.showNotification();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionChanged() {

    }

    /**
     * Records whether the bar moved by touch; the jump itself waits for onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        isTouch = fromUser;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Leaves home mode, cancels the speech notification, hides the overlay and runs doresume,
     * unless the reader has already exited.
     */
    @Override
    protected void onResume() {
        setHome(false);
        if (isexit) {
            super.onResume();
            return;
        }
        if (notificationExtend != null) {
            notificationExtend.cancelNotification();
        }
        if (isexit) {
            super.onResume();
            return;
        }
        keepAwake.hide();


        doresume();
        super.onResume();
    }

    /**
     * Saves the place and the flags doCreate and doInit read; isAuto and isOnSave are true so the
     * restored reader takes path, line and pos from this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.debug("yywview", "vipimageactivity onSaveInstanceState");
        try {
            setBookInfo();
            outState.putInt("path", bookInfo.currentchapterindex);
            outState.putInt("line", bookInfo.currentchapterline);
            outState.putInt("pos", bookInfo.currentposition);

            outState.putString("bookSavePath", bookSavePath);
            outState.putString("bookName", bookName);
            outState.putInt("position", currentposition);
            outState.putBoolean("isAuto", true);
            outState.putBoolean("isfromchapter", isfromchapter);
            outState.putBoolean("isfromfav", isfromfav);
            outState.putBoolean("isOnSave", true);
        } catch (Exception e) {

        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When stopped while speech runs, shows the overlay window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug("yywview", "open stop vipimageview isFinishing()=" + isFinishing());
        try {
            if (!isFinishing()) {
                if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3) {

                    keepAwake.show();
                }

            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Jumps to the bar's position only when a user moved it, and shows the resulting percentage
     * with two decimals.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (isTouch) {
            doChangeProgress(progress);
            DecimalFormat formatprogress = new DecimalFormat("###0.00");
            editprogress.setText("" + formatprogress.format(getdoubleProgress()));
        }
    }

    /**
     * Redraws the page once the view's surface exists.
     */
    @Override
    public void onSurfaceCreated() {
        referview();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEvent(event);
    }

    @Override
    public void onTrancate() {

    }

    /**
     * In deep immersive mode, hides the system UI again when focus returns; skipped on devices
     * with a hardware menu key and below SDK 14.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug("yywview", "onWindowFocusChanged " + hasFocus);
        if (hasPermanentMenuKey) {
            return;
        }
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }
        try {
            if (hasFocus) {
                if (AppSettings.deepInMode) {
                    hideSystemUI1(getWindow().getDecorView());
                }

            }
        } catch (Exception e) {

        }
    }

    public void ssss() {

    }

    /**
     * Handles two-finger pinch zoom for text chapters. POINTER_DOWN records the radius; each move
     * or pointer-up that changes it by more than 5 pixels zooms one step and becomes the new base.
     * Image chapters, disabled zoom and single touches return false.
     */
    public boolean touchEvent(MotionEvent event) {
        setHome(false);
        if (pagetype == JPGPAGE) {
            return false;
        }
        try {
            if (!canzoom) {
                return false;
            }
            if (!AppSettings.touchScale) {
                return false;
            }
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (getP(event) == 2) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    r1 = getRdis(event);
                }
                if (action == MotionEvent.ACTION_MOVE
                        || action == MotionEvent.ACTION_POINTER_UP) {
                    r2 = getRdis(event);
                    if (r2 - r1 > 5) {
                        doZoomInTouch();
                        r1 = r2;
                        return true;
                    } else if (r1 - r2 > 5) {
                        doZoomOutTouch();
                        r1 = r2;
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
