/*
 * Runs the plain-text book reader screen. It takes a book path and position from the launch
 * extras, saved state or the aareaderconfig preferences, loads them into TxtBookView through a
 * background BookLoadTask, and writes the position back on pause, when the menu opens and between
 * spoken parts. A full-window PopupWindow built by createMenuPopup and initMenuViews holds the
 * progress bar, background modes, brightness and pattern controls, and an icon grid whose order
 * comes from AppSettings. Page keys, pinches, remote broadcasts and headset buttons lead to
 * scrollPage, toggleAutoMode or the font-scale methods, and mode 3 of toggleAutoMode reads aloud
 * through TtsSpeaker. Most state sits in static AppSettings fields, so a setter saves its
 * preference and then calls reloadSettings to reread it.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.torberix.BaseReadActivity;
import com.torberix.IconLabel;
import com.torberix.MediaButtonReceiver;
import com.torberix.R;
import com.torberix.cache.BitmapCache;
import com.torberix.cache.CostLayout;
import com.torberix.cache.ThumbBitmapCache;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.BgModeConfigActivity;
import com.torberix.config.FontSettingActivity;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterEventListener;
import com.torberix.download.service.SpeakService;
import com.torberix.his.BookHis;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.ReadStyle;
import com.torberix.util.ActivityCleaner;
import com.torberix.util.ControlModes;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.torberix.util.NameComparator;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.MenuAdapter;
import com.torberix.vipimage.PageEventListener;
import com.torberix.vipimage.PageEventSwitch;
import com.torberix.vipimage.PopupPanel;
import com.torberix.vipimage.PopupPanelController;
import com.torberix.vipimage.RuleStore;
import com.torberix.vipimage.SpeechSettingsDialog;
import com.torberix.vipimage.SystemUiHelper;
import com.torberix.vipimage.TtsNotifier;
import com.torberix.vipimage.TtsSpeaker;
import com.torberix.widget.SliProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Acts as the progress bar's seek listener (the brightness and pattern bars get their own
 * listeners), as the ChapterEventListener, whose callbacks are mostly empty here, and as the
 * PageEventListener behind onPageEnd, onPageTop, onAutoMove and onMenuShow.
 */
public class TxtBookActivity extends BaseReadActivity implements
		SeekBar.OnSeekBarChangeListener, ChapterEventListener, PageEventListener {
    /**
     * Last auto-scroll speed returned by TxtBookView.setSpeed when a volume key changes it. It is
     * static, so every instance shares it while the process lives.
     */
    private static int lastSpeed;
    /**
     * Page-rendering view bound in onCreate and set to null in releaseResources; many methods
     * below dereference it without a check.
     */
    TxtBookView bookView = null;
    CostLayout costLayout = null;
    TextView fileNameLabel = null;
    PopupWindow menuPopup;
    private TextView titleLabel;
    private MenuAdapter menuAdapter;
    private ArrayList menuItems;
    private GridView gridView;
    SeekBar progressSeekBar;
    private EditText progressInput = null;
    private Button progressButton;
    LinearLayout fileBarLayout;
    LinearLayout speakBarLayout;
    private RadioGroup radioGroupMain;
    private RadioGroup radioGroupFirst;
    private RadioGroup radioGroupSecond;
    private CheckBox lightCheckBox;
    SeekBar lightSeekBar;
    private ImageButton lightMinusButton;
    private ImageButton lightPlusButton;
    private CheckBox dbCheckBox;
    SeekBar dbSeekBar;
    private ImageButton dbMinusButton;
    private ImageButton dbPlusButton;
    private Button bgButton1;
    private Button bgButton2;
    private Button bgButton3;
    private Button bgButton4;
    private Button bgButton5;
    private Button bgButton6;
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    private ImageButton imageButton4;
    private ImageButton imageButton5;
    /**
     * One selection marker per background button; highlightBgIndex shows only the one at index
     * bgMode - 1.
     */
    private ImageView[] indicatorViews = new ImageView[6];
    private LinearLayout layoutRight;
    private Button toolbarButton1;
    private Button toolbarButton2;
    private Button toolbarButton3;
    private Button toolbarButton4;
    private Button toolbarButton5;
    private LinearLayout layoutLeft;
    private LinearLayout menuLayoutBottom;
    private LinearLayout menuLayoutSub;
    private LinearLayout searchLayout;
    private RadioButton[] pageStyleRadios;
    EditText searchInput;
    private Button navButton1;
    private Button navButton2;
    private Button navButton3;
    private Button navButton4;
    private Button navButton5;
    private Button navButton6;
    private LinearLayout menuLayoutTop;
    private View popupView;
    /**
     * Battery text, empty at first; applyBatInfo and refreshPageLayout hand its current value to
     * the book view.
     */
    String batInfo = "";
    /**
     * Receives the bundles built by postHandlerMessage; releaseResources drops its pending
     * messages and sets it to null, after which posting does nothing.
     */
    private TxtBookHandler uiHandler;
    /**
     * Pinch baseline, measured as half the finger distance; set when the second finger goes down
     * and moved after each accepted font step.
     */
    private float lastDistance;
    private float currentDistance;
	RuleStore ruleStore;

    private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    /**
     * Set to true by switchToSpeakMode when it dismisses a showing menu.
     */
    boolean restoreMenu = true;
    /**
     * Cleared by dismissMenu, even when no popup exists.
     */
    boolean menuVisible = true;
    /**
     * Favorite entry of the open book from getFavoriteRecord; its name also names the book's cache
     * folder, and saveFavorite writes the position and date into it.
     */
    FavoriteRecord record = null;
    /**
     * Absolute path of the open book, or null when none is open; set by restoreState, from
     * preferences, from activity results and by switchToNextBook and switchToPrevBook.
     */
    String bookPath = null;
    /**
     * Reading position in the units of TxtBookView.getposition; paired with bookPath when loading
     * and when saving state.
     */
    private long position = 0; 
    public SliProgressDialog progressDialog = null;
    /**
     * handleSpeakKey acts when no automatic mode runs only if this or bgRecycle is set, and sets
     * it after acting.
     */
    private boolean menuPending = false;
    /**
     * Set once by exitReader; it blocks a second exit, stops postHandlerMessage and makes onResume
     * skip reloading.
     */
    boolean exiting = false;
    boolean showChapterList = false;
    /**
     * Becomes true once onCreate has bound the views and built the menu; onTouchEvent ignores
     * pinches before that.
     */
    private boolean viewsReady = false;
    /**
     * Whether the latest progress-bar change came from the user; onStopTrackingTouch moves the
     * book only then, so setProgress calls from code do not jump.
     */
    private boolean progressDragging = false;
	/**
	 * Created lazily by showPanel and set to null in releaseResources.
	 */
	PopupPanelController panelController;
	/**
	 * Created by showFilePanel; reloadRules reads its rule list.
	 */
	private PopupPanel filePanel;
    /**
     * Snapshot shown in the crop dialog, kept in a field so it outlives showCropDialog.
     */
    Bitmap cropBitmap = null;
	/**
	 * Guard in syncRadioGroups so the clearCheck it triggers does not start another clear.
	 */
	private Boolean groupSyncing = false;
	/**
	 * A single Toast reused by showToast so a new message replaces the visible one instead of
	 * queueing.
	 */
	private Toast toast = null;
	/**
	 * Result of checkPermanentMenuKey; with a hardware menu key onWindowFocusChanged skips the
	 * system UI setup.
	 */
	private boolean hasPermanentKey = false;
	/**
	 * Created on first use by searchChapters; its style follows full-screen mode at that moment.
	 */
	ChapterListDialog chapterDialog;
	/**
	 * Created in onCreate and cancelled in releaseResources.
	 */
	SpeechSettingsDialog speechDialog;
	/**
	 * Created in onStop while reading aloud and cancelled on resume.
	 */
	private TtsNotifier ttsNotifier;
	/**
	 * Replaced by initTtsSpeaker; toggleAutoMode, checkSpeakTimer and the stop path speak through
	 * it.
	 */
	private TtsSpeaker ttsSpeaker;
	private PhoneStateCallListener phoneCallListener;
	private BroadcastReceiver audioNoisyReceiver = new HeadsetRemoteReceiver(this);
	boolean callListenerRegistered = false;
	/** Set when a call paused reading aloud, so the end of the call resumes it. */
	boolean pausedByCall = false;
	private BroadcastReceiver phoneCallReceiver = new PhoneCallReceiver(this);
	private BroadcastReceiver mediaButtonReceiver = new MediaKeyReceiver(this);
	/**
	 * True only after registerMediaButton registered its receiver and started SpeakService;
	 * updateMediaButton compares it with AppSettings.headsetControl.
	 */
	private boolean mediaButtonRegistered = false;
	private BroadcastReceiver remoteReceiver = new ShareBroadcastReceiver(this);

    /**
     * Styles the six background buttons from their stored settings for modes 1 to 6, then
     * refreshes the title, toggles and bars for the current mode. The buttons come from
     * initMenuViews, so the popup must be built first.
     */
    private void applyBgButtons() {
        BgItem item = AppSettings.getBgItem(1, this);
        applyBgButtonStyle(1, bgButton1, item);
        BgItem item1 = AppSettings.getBgItem(2, this);
        applyBgButtonStyle(2, bgButton2, item1);
        BgItem item2 = AppSettings.getBgItem(3, this);
        applyBgButtonStyle(3, bgButton3, item2);
        BgItem item3 = AppSettings.getBgItem(4, this);
        applyBgButtonStyle(4, bgButton4, item3);
        BgItem item4 = AppSettings.getBgItem(5, this);
        applyBgButtonStyle(5, bgButton5, item4);
        BgItem item5 = AppSettings.getBgItem(6, this);
        applyBgButtonStyle(6, bgButton6, item5);
        refreshBgControls(AppSettings.bgMode);
    }
	
    /**
     * Rereads all preferences into AppSettings, reapplies the window and display metrics and
     * reloads the book. Setters such as applyBgMode, saveTunPageMode and cycleScreenDir save their
     * value first and then call this so the page picks it up.
     */
    private void reloadSettings() {
		try {
			// Only used for the stored last-book fallback below.
			SharedPreferences prefs = getSharedPreferences("aareaderconfig",
					Activity.MODE_PRIVATE);
			AppSettings.loadAllPreferences(getApplicationContext());
			AppSettings.applyActivityWindow(this);
			loadDisplayMetrics();
			// Keeps the screen on while reading when the base class provides a screen controller.
			if (null != screenControl) {
				screenControl.setScreenOn(true);
			}
			AppSettings.enableNetAlt = true;
			// When no book is known yet, the last opened book and its position from preferences
			// are used.
			if (null == bookPath || bookPath.length() == 0) {
				bookPath = prefs.getString("localbook", null);
				position = prefs.getLong("localposition", 0);
			}
			Logger.log("reinit");
			// With no book at all the progress bar is zeroed and the file picker opens; its result
			// returns in onActivityResult with request code 0.
			if (null == bookPath) {
				progressSeekBar.setProgress(0);
				openFileExplorer();
			} else {
				// doChapterParse false lets loadTextAt only relay out the page when the same book
				// and position are already loaded.
				loadTextAt(bookPath, position, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
    /**
     * Offers the current page text in the rename dialog. Text longer than 20 characters is cut to
     * 20 and prefixed with the file name without its extension, so for novel.txt the dialog shows
     * "novel " plus the first 20 characters; shorter text is offered as is.
     */
    final void updateTitle() {
        if (null == bookPath) {
            return;
        }
        // A file name without a dot makes substring throw; the catch then shows the book-name
        // error toast.
        try {
            String fileName = bookPath.substring(bookPath.lastIndexOf("/") + 1);
            String showName = fileName.substring(0, fileName.lastIndexOf("."));
            String chapterName = getPageText();
			if (null != chapterName && chapterName.length() > 20) {
				chapterName = chapterName.substring(0, 20);
				chapterName = showName + " " + chapterName;
			}
			showRenameDialog(chapterName);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(AareadApp.getResourceString(R.string.bookname_err));
		}
	}

    /**
     * Asks the book view to recheck its current seek position; does nothing before onCreate binds
     * the view or after release.
     */
    final void checkSeekPosition() {
        if (null != bookView) {
            bookView.checkCurrentSeek();
        }
    }

    /**
     * Copies scaled density, density and pixel size into AppSettings and derives brightnessLevel
     * from the shorter screen side over 320; a 1080 x 1920 screen gives 1080 / 320 = 3.375.
     */
    private void loadDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppSettings.fontScaleBase = displayMetrics.scaledDensity;
		AppSettings.lineScale = displayMetrics.density;
		AppSettings.tempCounterA = displayMetrics.widthPixels;
		AppSettings.tempCounterB = displayMetrics.heightPixels;
        int scaleFactor = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
		AppSettings.brightnessLevel = scaleFactor / 320.0F;
	}

    /**
     * Fits the menu grid to one row when the items fit and to two rows otherwise. A column is 50
     * scaled pixels wide, so scaledDensity 3 on a 1080-pixel-wide screen allows 1080 / 150 = 7
     * columns; 11 items do not fit, and the grid gets 11 / 2 + 1 = 6 columns.
     */
    private void updateColumns() {
        if (null != menuAdapter && null != gridView) {
			int colSize = (int) (AppSettings.fontScaleBase * 50.0F);
			int cols = AppSettings.tempCounterA / colSize;
            int count = menuAdapter.getCount();
            if (cols < count) {
                // too many items for one row: split them over two rows
                if (count % 2 != 0) {
					count = count / 2 + 1;
				} else {
					count /= 2;
				}
			}
            gridView.setNumColumns(count);
        }
    }
    
    /**
     * Builds the popup panel controller with its dismiss, action and menu listeners; showPanel
     * calls this only when no controller exists yet.
     */
    private void initPanelController() {
        panelController = new PopupPanelController(this, new TxtBookRunnableCallback(this));
        panelController.setOnDismissListener(new MenuDismissListener2(this));
        panelController.setActionClickListener(new TtsSettingsClickListener(this));
        panelController.setMenuClickListener(new TtsEnableClickListener(this));
	}
    
    /**
     * From API 23 on, asks the system to exempt the app from battery optimization when it is not
     * exempt yet. The check calls isIgnoringBatteryOptimizations through reflection, and any
     * failure in the lookup, the call or the launch is swallowed, so no request is made.
     */
    private void requestIgnoreBattery() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        PowerManager ps = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (ps != null) {
            try {
                if (!(Boolean) ps.getClass()
                        .getMethod("isIgnoringBatteryOptimizations", String.class)
                        .invoke(ps, getPackageName())) {
					Intent intent = new Intent(
							Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} catch (Exception e) {
			}
		}
	}

    /**
     * Creates the controller on first use, shows it over the book view and then runs the battery
     * optimization check on each show.
     */
    final void showPanel() {
        if (panelController == null) {
            initPanelController();
		}
        panelController.show(bookView);
        requestIgnoreBattery();
	}
    
    private void dismissPanel() {
        if (null != panelController) {
            panelController.dismiss();
        }
    }
    

    final void openExplorer() {
        openFileExplorer();
    }

    /**
     * Font scale steps by 0.2 and is capped at pageHeightDp, the other readers' font ceiling. It is
     * persisted and the page is relaid out.
     */
    final void increaseFontScale() {
		// Example: 1.4 becomes about 1.6; repeated float steps drift slightly away from exact
		// tenths.
		AppSettings.fontScale += 0.2;
        if (AppSettings.fontScale > AppSettings.pageHeightDp) {
            AppSettings.fontScale = AppSettings.pageHeightDp;
        }
        saveFontScale();
        refreshPageLayout();
    }

    /**
     * Mirror of increaseFontScale: steps down by 0.2 with AppSettings.shadowRatio as the lower
     * bound, then saves and relays out.
     */
    final void decreaseFontScale() {
		AppSettings.fontScale -= 0.2;
        if (AppSettings.fontScale < AppSettings.shadowRatio) {
            AppSettings.fontScale = AppSettings.shadowRatio;
        }
        saveFontScale();
        refreshPageLayout();
    }

    /**
     * Recomputes the paint scale and, when a book is open, refreshes the header before asking the
     * view to redraw. The name is the favorite record's name or the file name without extension,
     * and the size is the file length in whole kilobytes, so 5000 bytes show as 4K.
     */
    final void refreshPageLayout() {
        if (null != bookView) {
            bookView.initMpaintScale();
            if (bookPath != null) {
                String bookName = null;
                if (record != null) {
                    bookName = record.name;
                } else {
                    String s = bookPath.substring(bookPath.lastIndexOf("/") + 1);
                    bookName = s.substring(0, s.lastIndexOf("."));
                }
                bookView.setBatinfo(batInfo);
                bookView.setBookname(bookName);
                String sizeInfo = "" + (bookView.getFileLong() / 1024) + "K";
                bookView.setCurrentHead("%", bookName, sizeInfo);
            }
            // Runs with or without a book path, so a font change still reaches the view.
            bookView.changeScreen(true);
        }
    }

    /**
     * The scale is stored as a String under fontScale in aareaderconfig, and commit writes it
     * before the relayout that follows.
     */
    private void saveFontScale() {
        SharedPreferences nameConfig = getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = nameConfig.edit();
		prefEditor.putString("fontScale", String.valueOf(AppSettings.fontScale));
		prefEditor.commit();
	}

    
    /**
     * Opens the bookmark list; its result returns with request code 1 and is used only for the
     * same book.
     */
    final void openMarkExplorer() {
        Intent intentMark = new Intent();
        intentMark.setClass(this, TxtMarkExplorer.class);
        startActivityForResult(intentMark, 1);
    }

    /**
     * Opens the chapter list only when the view reports its chapter parser ready, else shows a
     * toast. The current chapter index travels as chapterindex, and the result returns with
     * request code 2.
     */
    final void openChapterExplorer() {
        if (!bookView.isChapterParserReady()) {
            showToast(AareadApp.getResourceString(R.string.chapterissupport));
            return;
        }
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("chapterindex", bookView.getChapterIndex());
        intent.putExtras(extras);
        intent.setClass(this, ChapterExplorerActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Folder of the last opened book from preferences, cut just after the last occurrence of
     * character 47. With no stored book it returns AppSettings.sdcardRoot, and a cut position of 0
     * or less keeps the whole stored string.
     */
    private String getLastDirectory() {
        String path = null;
        try {
            SharedPreferences nameConfig = getSharedPreferences(
					"aareaderconfig", Activity.MODE_PRIVATE);
            path = nameConfig.getString("localbook", null);
            if (path != null) {
                int pos = path.lastIndexOf(47);
                if (pos > 0) {
                    path = path.substring(0, pos + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
		}
		return path == null ? AppSettings.sdcardRoot : path;
	}
    
    /**
     * File-name part of the same stored path; null when nothing is stored and the whole string
     * when the cut position is not above 0.
     */
    private String getLastFileName() {
        String fileName = null;
        try {
            SharedPreferences nameConfig = getSharedPreferences(
					"aareaderconfig", Activity.MODE_PRIVATE);
            fileName = nameConfig.getString("localbook", null);
            if (fileName != null) {
                int pos = fileName.lastIndexOf(47);
                if (pos > 0) {
                    fileName = fileName.substring(pos + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
		}
		return fileName;
	}

    /**
     * Starts TxtExplorer with a folder as filepath and a file name as lastname: from the open book
     * when one is open, else from the stored last book. For /sdcard/books/a.txt that is
     * /sdcard/books/ and a.txt. The chosen file returns with request code 0.
     */
    final void openFileExplorer() {
        // Message 3 is posted before the picker starts, as loadTextAt also does before loading.
        postHandlerMessage(3, "");
        Intent explorer = new Intent();
		explorer.setClass(this, TxtExplorer.class);
		String path = null;
		String name = null;
		int pos;
		if (null != bookPath && (pos = bookPath.lastIndexOf('/')) > 0) {
			path = bookPath.substring(0, pos + 1);
			name = bookPath.substring(pos + 1);
		} else {
			path = getLastDirectory();
			name = getLastFileName();
		}
		Bundle bundle = new Bundle();
		bundle.putString("filepath", path);
		bundle.putString("lastname", name);
		explorer.putExtras(bundle);
		startActivityForResult(explorer, 0);
	}

    /**
     * Writes the book path and the view's current position to aareaderconfig and then updates the
     * favorite record. Returns false without saving while the view reports it is paused; the view
     * must exist.
     */
    private boolean saveProgress() {
        if (bookView.isOnPause) {
            return false;
        }
        SharedPreferences nameConfig = getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = nameConfig.edit();
        position = bookView.getposition();
        // Without a book path only the position field is refreshed before the commit and the
        // favorite save.
        if (bookPath != null) {
            prefEditor.putString("localbook", bookPath);
            prefEditor.putLong("localposition", position);
		}
		prefEditor.commit();
		saveFavorite(false);
		return true;
	}

    /**
     * Lists the visible .txt files in the open book's folder, sorted with NameComparator. The
     * extension test is case-insensitive, so A.TXT counts. Returns null when
     * AppSettings.listBookFiles gives null and an empty array when the folder holds no text files.
     */
    private FileWrapper[] listSiblingTxtFiles() {
        File currentFile = new File(bookPath);
        File parentDir = currentFile.getParentFile();
        File[] files = AppSettings.listBookFiles(parentDir);
        if (files == null) {
            return null;
        }
        Arrays.sort(files, new NameComparator());
        ArrayList list = new ArrayList();
        for (int i = 0; i < files.length; ++i) {
            if (!files[i].isHidden()) {
                String iName = files[i].getName().toLowerCase();
                if (files[i].isFile() && iName.endsWith(".txt")) {
                    list.add(new FileWrapper(files[i]));
				}
			}
		}
		FileWrapper[] fileWrappers = new FileWrapper[list.size()];
		int j = 0;
		while (j < fileWrappers.length) {
			fileWrappers[j] = (FileWrapper) list.get(j);
			++j;
		}
		return fileWrappers;
	}

    /**
     * Shows the chapter-parsing wait dialog, kept in progressDialog for closeProgressDialog, and
     * starts ChapterLoadTask.
     */
    final void loadChapterTask() {
        showProgressDialog(AareadApp.getResourceString(R.string.chapterparser));
        new ChapterLoadTask(this).execute(new String[0]);
    }

    /**
     * Moves bookPath to the next text file in the same folder and returns it; loading is left to
     * the caller. With a.txt, b.txt and c.txt and b.txt open the result is c.txt. With c.txt open,
     * or when the open path is not in the list, it returns null and bookPath stays.
     */
    final String switchToNextBook() {
        int index = 0;
        if (null == bookPath) {
            return null;
        }
        FileWrapper[] fileWrappers = listSiblingTxtFiles();
        if (fileWrappers == null) {
            return null;
        }
        boolean posFound = false;
        int i = 0;
        while (i < fileWrappers.length) {
            String iPath = fileWrappers[i].getFile().getPath();
            // Paths must match exactly, so the open path must be written the same way as the
            // listed one to be found.
            if (iPath.compareTo(bookPath) == 0) {
                index = i + 1;
                posFound = true;
                break;
            }
            ++i;
        }
        if (!posFound) {
            return null;
        }
        if (index < fileWrappers.length && index >= 0) {
            bookPath = fileWrappers[index].getFile().getPath();
            return bookPath;
        }
        return null;
    }

    /**
     * Same search one file back; with the first file of the folder open it returns null.
     */
    final String switchToPrevBook() {
        int index = 0;
        if (null == bookPath) {
            return null;
        }
        FileWrapper[] fileWrappers = listSiblingTxtFiles();
        if (fileWrappers == null) {
            return null;
        }
        boolean posFound = false;
        int i = 0;
        while (i < fileWrappers.length) {
            String iPath = fileWrappers[i].getFile().getPath();
            if (iPath.compareTo(bookPath) == 0) {
                index = i - 1;
                posFound = true;
                break;
            }
            ++i;
        }
        if (!posFound) {
            return null;
        }
        if (index < fileWrappers.length && index >= 0) {
            bookPath = fileWrappers[index].getFile().getPath();
			return bookPath;
		}
        return null;
    }

    /**
     * Like loadChapterTask, with the reload message and ChapterReloadTask.
     */
    final void reloadChapterTask() {
        showProgressDialog(AareadApp.getResourceString(R.string.reloadchapter));
        new ChapterReloadTask(this).execute(new String[0]);
    }

    /**
     * Returns half the distance between the first two pointers: for (0,0) and (6,8) it gives 10 /
     * 2 = 5. The thresholds in onTouchEvent are measured in this half distance.
     */
    private float getPinchDistance(MotionEvent event) {
        float fX = getPointerX(event, 0);
        float fY = getPointerY(event, 0);
        float sX = getPointerX(event, 1);
        float sY = getPointerY(event, 1);
        float x = fX - sX;
        float y = fY - sY;
        return (float) Math.sqrt(x * x + y * y) / 2;
    }

    /**
     * Any reflection failure returns -1, which getPinchDistance then uses as a coordinate.
     */
    private float getPointerX(MotionEvent event, int index) {
        try {
            // multi-touch accessors are looked up by reflection
            Class<?> eventCls = Class.forName("android.view.MotionEvent");
            Method methodPindex = eventCls.getMethod("getX", int.class);
            Float x = (Float) methodPindex.invoke(event, index);
			return x;
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}
    
    /**
     * Looks the path up in FavoriteDatabase. For an unknown path it builds a new record that is
     * not saved here, named after the file without its extension and given a fixed type label. The
     * database is closed before returning.
     */
    private FavoriteRecord getFavoriteRecord(String path) {
		FavoriteDatabase favDB = new FavoriteDatabase(this);
		FavoriteRecord fav = favDB.findByPath(path);
        if (null == fav) {
            String s = path.substring(path.lastIndexOf("/") + 1);
            String bookName = s.substring(0, s.lastIndexOf("."));
            fav = new FavoriteRecord();
            fav.path = path;
            fav.type = "本地阅读";
            fav.name = bookName;
        }
        favDB.close();
        return fav;
    }

    /**
     * Paints one background button. An image setting uses the cached thumbnail of the SD-card
     * image, falling back to the built-in icon at imageIndex when it cannot be decoded; a color
     * setting uses backColor. The label is at most the first two characters of modeName, so Sepia
     * shows Se, and an empty name keeps the old text.
     */
    private void applyBgButtonStyle(int mode, Button btn, BgItem item) {
        if (item.useImage) {
            if (item.sdcardImage) {
                Bitmap thumb = loadThumbBitmap(item.imagePath);
                if (null != thumb) {
                    btn.setBackgroundDrawable(new BitmapDrawable(getResources(), thumb));
				} else {
                    int resId = AppSettings.getIconResource(item.imageIndex);
                    Bitmap iconBitmap = loadResourceBitmap(resId);
					btn.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
				}
			} else {
                int resId = AppSettings.getIconResource(item.imageIndex);
                Bitmap iconBitmap = loadResourceBitmap(resId);
				btn.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
			}
		} else {
			btn.setBackgroundColor(item.backColor);
		}
		if (item.modeName != null && item.modeName.length() >= 1) {
			String thumb = item.modeName;
			if (thumb.length() > 2) {
				thumb = thumb.substring(0, 2);
			}
			btn.setText(thumb);
		}
		btn.setTextColor(item.frontColor);
	}

    /**
     * Queues a message whose bundle holds the text under msg and the id under msgid for
     * TxtBookHandler. Nothing is sent once exiting is set or after releaseResources dropped the
     * handler, and send failures are swallowed.
     */
    void postHandlerMessage(int msgId, String msgText) {
        if (exiting) {
            return;
        }
        try {
            if (null != uiHandler) {
                Message msg = uiHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("msg", msgText);
                data.putInt("msgid", msgId);
                msg.setData(data);
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches remote-control actions delivered with ControlModes.actionName; unknown values,
     * including the -1 default, do nothing.
     */
    void processRemoteIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        int action = intent.getIntExtra(ControlModes.actionName, -1);
        Logger.log("processRemote " + action);
		if (action == ControlModes.codeZero) {
			scrollUp();
		} else if (action == ControlModes.codeOne) {
			scrollDown();
		} else if (action == ControlModes.codeTwo) {
			loadChapterTask();
		} else if (action == ControlModes.codeThree) {
			reloadChapterTask();
		}
	}
	/**
	 * Writes the bitmap as PNG to pathName; PNG is lossless, so the quality value 90 has no
	 * effect. A null bitmap is ignored and I/O errors are only printed.
	 */
	public static void saveBitmap(Bitmap bitmap, String pathName) {
		if (null == bitmap) {
			return;
		}
		try {
			FileOutputStream fOut = new FileOutputStream(pathName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.flush();
			fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Reads the book path, position and chapter-list flag from the launch extras or saved state;
	 * with no bundle the activity finishes. The keys txtpath and position match what
	 * onSaveInstanceState writes.
	 */
	private void restoreState(Bundle state) {
		if (null == state) {
			finish();
			return;
		}
		bookPath = state.getString("txtpath");
		position = state.getLong("position", 0);
		showChapterList = state.getBoolean("showchapter", false);
	}
	
	private void applySystemUi(View view) {
		SystemUiHelper.applySystemUi(view);
	}
	/**
	 * Makes the two page-style radio groups act as one: a check in either group clears the other.
	 * checkedId -1, which clearCheck reports, and other groups are ignored, and groupSyncing is
	 * raised around clearCheck so the listener it fires returns at once.
	 */
	void syncRadioGroups(RadioGroup src,
			int checkedId) {
		if (null == src || checkedId <= -1 || groupSyncing) {
			return;
		}
		RadioGroup target = null;
		if (src == radioGroupFirst) {
			groupSyncing = true;
			target = radioGroupSecond;
		} else {
			if (src != radioGroupSecond) {
				return;
			}
			groupSyncing = true;
			target = radioGroupFirst;
		}
		target.clearCheck();
		groupSyncing = false;
	}

	/**
	 * Builds a fresh RuleStore for the book before loading, so the view matches against that
	 * book's rule file.
	 */
	void loadBookAt(String path, long seek) {
		initRuleStore();
		loadTextAt(path, seek, false);
	}
    
    /**
     * Loads path at seek unless the view says that book and position are already loaded and no
     * chapter parse is requested; then it only relays out. A real load reads the favorite record
     * for bookPath, pauses the view and starts BookLoadTask with the path and the seek as a
     * decimal string.
     */
    private void loadTextAt(String path, long seek, boolean doChapterParse) {
        try {
            postHandlerMessage(3, "");
            if (bookView != null) {
                if (!doChapterParse && bookView.isAlreadLoad(path, seek)) {
                    bookView.setCostLayout(costLayout);
                    refreshPageLayout();
                } else {
                    record = getFavoriteRecord(bookPath);
                    bookView.doPause();
                    bookView.setCostLayout(costLayout);
                    // From API 11 the task runs on a new cached thread pool; older versions use
                    // plain execute.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        new BookLoadTask(this).executeOnExecutor(Executors.newCachedThreadPool(), path, Long.toString(seek));
                    } else {
						new BookLoadTask(this).execute(path, Long.toString(seek));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
		}
	}
	/**
	 * Shares one image plus src as text through the system chooser. The image is the file at path
	 * when it exists, else the app's default PNG from BookFileUtil. From API 24 the URI comes from
	 * FileProvider, which needs a provider declared for the packageName plus .util.fileProvider
	 * authority, and read permission is granted; older versions pass a file URI.
	 */
	void shareImage(String src, String path) {
		Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");

		intent.setType("image/*");
		Uri uri = null;
		File iconFile = new File(path);
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(this,
					getPackageName() + ".util.fileProvider",
					BookFileUtil.getAareadPngFile(this));
			if (iconFile.exists()) {
				uri = FileProvider.getUriForFile(this,
						getPackageName() + ".util.fileProvider", iconFile);
			}
		} else {
			uri = Uri.fromFile(BookFileUtil.getAareadPngFile(this));
			if (iconFile.exists()) {
				uri = Uri.fromFile(iconFile);
			}
		}
		
		imageUris.add(uri);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.putExtra(Intent.EXTRA_SUBJECT, AareadApp
				.getResourceString(R.string.bottom_share));
		intent.putExtra(Intent.EXTRA_TEXT, src);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", src);
		startActivity(Intent.createChooser(intent, AareadApp
				.getResourceString(R.string.share)));

	}
    
    /**
     * Appends the grid items whose order setting equals postion, in the fixed order of the checks
     * below. createMenuAdapter calls this for positions 0 to 11, so each order value picks a slot,
     * items sharing a value keep this code order, and a value outside 0 to 11 keeps the item out.
     * Icons come from the current ReadStyle, with a built-in drawable as fallback.
     */
    private void addBottomItems(ArrayList v, int postion) {
        if (AppSettings.showLocDec && postion == AppSettings.locDecOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_dec");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_dec);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_dec);
            v.add(p);
        }
        if (AppSettings.showLocAdd && postion == AppSettings.locAddOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_add");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_add);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_add);
            v.add(p);
        }
        if (AppSettings.showLocPlay && postion == AppSettings.locPlayOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_play");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_play);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_play);
            v.add(p);
        }

        if (AppSettings.showLocSearch && postion == AppSettings.locSearchOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_search");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_search);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_search);
            v.add(p);
        }
        if (AppSettings.showLocPrev && postion == AppSettings.locPrevOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_prev");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_prev);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_prev);
            v.add(p);
        }

        if (AppSettings.showLocNext && postion == AppSettings.locNextOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_next");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_next);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_next);
            v.add(p);
        }

        // Shown under showLocMode but placed by locMenuOrder.
        if (AppSettings.showLocMode && postion == AppSettings.locMenuOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_direction");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_holding);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_livezoom);
            v.add(p);
        }
        if (AppSettings.showLocProgress && postion == AppSettings.locProgressOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_progress");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_progress);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_progress);
            v.add(p);
        }
        if (AppSettings.showLocFav && postion == AppSettings.locFavOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_fav");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_fav);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_fav);
            v.add(p);
        }

        if (AppSettings.showLocShare && postion == AppSettings.locShareOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_share");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_share);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_share);
            v.add(p);
        }

        if (AppSettings.showLocBookFav && postion == AppSettings.locBookFavOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_mark");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_mark);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_markfav);
            v.add(p);
        }
        // These two entries are added at the return item's slot whether or not showLocRet is on,
        // and come before the return item itself.
        if (postion == AppSettings.locRetOrder) {
            // the chapter list and the bookmark list
            IconLabel c = new IconLabel();
            c.icon = getResources().getDrawable(R.drawable.bottom_progress);
            c.label = AareadApp.getResourceString(R.string.chapterread);
            v.add(c);
            IconLabel m = new IconLabel();
            m.icon = getResources().getDrawable(R.drawable.bottom_mark);
            m.label = AareadApp.getResourceString(R.string.bookmark);
            v.add(m);
        }
        if (AppSettings.showLocRet && postion == AppSettings.locRetOrder) {
            IconLabel p = new IconLabel();
            p.icon = ReadStyle.getDrawable("bottom_return");
            if (null == p.icon) {
                p.icon = getResources().getDrawable(R.drawable.bottom_return);
            }
            p.label = AareadApp.getResourceString(R.string.bottom_return);
            v.add(p);
        }
    }
    
    /**
     * Passes the background flag to the view and mirrors it in AppSettings.bgRecycle. onPause sets
     * it true, onResume and touches set it false, and handleSpeakKey reads it to allow headset
     * control while paused.
     */
    void setHome(boolean v) {
        if (null != bookView) {
			bookView.setHome(v);
        }
        AppSettings.bgRecycle = v;
    }
    
    /**
     * Unregistering a receiver that is not registered throws; the catch absorbs that, which
     * registerAllReceivers relies on when it unregisters before registering.
     */
    private void unregisterRemoteReceiver() {
        try {
			unregisterReceiver(remoteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls ViewConfiguration.hasPermanentMenuKey through reflection; when the lookup fails the
     * flag keeps its false value.
     */
    private void checkPermanentMenuKey() {
        try {
            ViewConfiguration vc = ViewConfiguration.get(this);
			hasPermanentKey = (Boolean) ViewConfiguration.class.getMethod(
					"hasPermanentMenuKey").invoke(vc);
		} catch (Exception e) {

		}

	}

	/**
	 * Enforces the sleep timer, then saves progress and asks the view to speak the next part.
	 * setTime is in minutes and getHandle is used as a start time in milliseconds, so with setTime
	 * 30 speech stops once more than 1800 seconds have passed. A false result from speak also
	 * stops the automatic mode.
	 */
	final void checkSpeakTimer() {
        if (AppSettings.setOnTime && AppSettings.setTime > 0) {
            long endTime = System.currentTimeMillis();
            long startTime = ttsSpeaker.getHandle();
            long durationTime = (endTime - startTime) / 1000;
            long timerTime = (AppSettings.setTime) * 60;
            if (durationTime > timerTime) {
                stopAutoIfRunning();
				return;
			}
		}
		if (null != bookView) {
			try {
				saveProgress();
				// A 10 ms pause between saving and speaking; an interrupt is printed and speaking
				// still goes on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			boolean ok = bookView.speak(ttsSpeaker);
			if (!ok) {
				stopAutoIfRunning();
			}
		}
	}

	/**
	 * Releases any previous speaker, creates a new one, checks its voice data and installs
	 * TtsSpeakListener. onActivityResult forwards results whose request code is
	 * TtsSpeaker.defaultCode to it.
	 */
	final void initTtsSpeaker() {
		if (null != ttsSpeaker) {
			ttsSpeaker.release();
			ttsSpeaker.release2();
		}
		ttsSpeaker = new TtsSpeaker(this);
		ttsSpeaker.checkTtsData();
		ttsSpeaker.setCallback(new TtsSpeakListener(this));
	}
	
	/**
	 * Stops any automatic mode, closes the popup panel and clears the pending-menu flag;
	 * panelController must already exist.
	 */
	private void stopAndCloseMenu() {
		stopAutoIfRunning();
		panelController.dismiss();
		panelController.closedByButton = false;
		setMenuPending(false);
	}
    
    final void onStopRequested() {
        stopAndCloseMenu();
    }
    
	private void registerNoisyReceiver() {
		IntentFilter filter = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(audioNoisyReceiver, filter);
	}

	private void unregisterNoisyReceiver() {
		try {
			unregisterReceiver(audioNoisyReceiver);
		} catch (Exception e) {
		}
	}


	/**
	 * Registers the call-state listener, the call broadcast receiver and the noisy-audio receiver;
	 * unregisterCallListeners undoes them in the same order from releaseResources.
	 */
	private void registerCallListeners() {
		startPhoneListen();
		registerCallReceiver();
		registerNoisyReceiver();
	}

	private void unregisterCallListeners() {
		stopPhoneListen();
		unregisterCallReceiver();
		unregisterNoisyReceiver();
	}

	/**
	 * Subscribes one shared listener to call-state changes on each telephony service name
	 * ActivityCleaner returns, so devices with several such services are covered. A failing name
	 * is skipped and the loop goes on.
	 */
	private void startPhoneListen() {
		try {
			if (phoneCallListener == null) {
				phoneCallListener = new PhoneStateCallListener(this);
			}
			ArrayList<String> serviceNames = ActivityCleaner
					.getPhoneServiceNames(this);
			for (String name : serviceNames) {
				try {
					TelephonyManager tm = (TelephonyManager) getApplicationContext()
							.getSystemService(name);
					if (tm != null) {
						tm.listen(phoneCallListener,
								PhoneStateListener.LISTEN_CALL_STATE);
					}
				} catch (Exception eName) {
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Same loop with LISTEN_NONE. TelephonyManager stops updates only for the listener object
	 * passed, so it must be the one from startPhoneListen; a listener is created when none exists,
	 * and then nothing was registered.
	 */
	private void stopPhoneListen() {

		try {
			if (phoneCallListener == null) {
				phoneCallListener = new PhoneStateCallListener(this);
			}
			ArrayList<String> serviceNames = ActivityCleaner
					.getPhoneServiceNames(this);
			for (String name : serviceNames) {
				try {
					TelephonyManager tm = (TelephonyManager) getApplicationContext()
							.getSystemService(name);
					if (tm != null) {
						tm.listen(phoneCallListener,
								PhoneStateListener.LISTEN_NONE);
					}
				} catch (Exception eName) {
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Listens for phone-state and outgoing-call broadcasts at the highest filter priority;
	 * failures are printed.
	 */
	private void registerCallReceiver() {
		try {
			IntentFilter phoneFilter = new IntentFilter();
			phoneFilter.addAction("android.intent.action.PHONE_STATE");
			phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			phoneFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(phoneCallReceiver, phoneFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterCallReceiver() {
		try {
			unregisterReceiver(phoneCallReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Brings the media-button registration in line with AppSettings.headsetControl, registering or
	 * unregistering only on a mismatch.
	 */
	private void updateMediaButton() {
		try {
			if (!AppSettings.headsetControl) {
				if (mediaButtonRegistered) {
					unregisterMediaButton();
				}
			} else {
				if (!mediaButtonRegistered) {
					registerMediaButton();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clears the flag first, so a skipped or failed registration reads as unregistered. On API 8
	 * and above with headset control on it registers the receiver at top priority and starts
	 * SpeakService; the flag becomes true only when both succeed.
	 */
	private void registerMediaButton() {
		mediaButtonRegistered = false;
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
			registerReceiver(mediaButtonReceiver, mediaFilter);
            Intent service = new Intent(this, SpeakService.class);
            startService(service);
            mediaButtonRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver and stops SpeakService in separate tries, so one failure does not
     * skip the other, then clears the flag.
     */
    private void unregisterMediaButton() {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }
		try {
			unregisterReceiver(mediaButtonReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
            Intent intent = new Intent(this, SpeakService.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaButtonRegistered = false;
    }

    /**
     * Path of the book's rule file: appPath/cache/record name/ followed by
     * AppSettings.bookRuleFile, with the record fetched first when missing. Unlike
     * getChapterRulePath it does not create the folder.
     */
    private String getBookRulePath() {
        if (null == record) {
            record = getFavoriteRecord(bookPath);
        }
        StringBuilder sb = new StringBuilder();
		sb.append(AppSettings.appPath).append(File.separator).append("cache")
				.append(File.separator).append(record.name)
				.append(File.separator).append(AppSettings.bookRuleFile);
		String ruleFile = sb.toString();
		sb.setLength(0);
		return ruleFile;
	}

    // returns the cache folder relative to the app path and makes sure it exists
    private String ensureCacheDir() {
        if (null == record) {
            record = getFavoriteRecord(bookPath);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("cache").append(File.separator).append(record.name);
        String cachePath = sb.toString();
        sb.setLength(0);
		// The absolute folder built from appPath is only for mkdirs; the relative form is
		// returned, e.g. cache/Novel for a record named Novel.
		sb.append(AppSettings.appPath).append(File.separator).append(cachePath)
				.append(File.separator);
		File cacheFolder = new File(sb.toString());
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
		return cachePath;
	}

    /**
     * Same folder as getBookRulePath, created when missing, with AppSettings.chapterRuleFile
     * appended.
     */
    final String getChapterRulePath() {
        if (null == record) {
            record = getFavoriteRecord(bookPath);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(AppSettings.appPath).append(File.separator).append("cache").append(File.separator).append(record.name).append(File.separator);
        String cacheDir = sb.toString();
        File cacheFolder = new File(cacheDir);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
		sb.append(AppSettings.chapterRuleFile);
		String ruleFile = sb.toString();
		sb.setLength(0);
		return ruleFile;
	}

	/**
	 * Loads the book's rule store and hands it to the view; bookView must already exist.
	 */
	private void initRuleStore() {
		String path = getBookRulePath();
		ruleStore = new RuleStore(path);
		bookView.setMatchManager(ruleStore);
	}

    /**
     * Takes the edited rules from the file panel, saves them, gives them to the view and
     * reinitializes it, then points the panel at the current page text. filePanel must exist,
     * which showFilePanel ensures.
     */
    final void reloadRules() {
        if (null != bookView) {
            ruleStore = filePanel.getFileList();
            ruleStore.save();
            bookView.setMatchManager(ruleStore);
            bookView.reInit();
        }
        filePanel.setCurrentPath(getPageText());
    }

    /**
     * The panel is rooted at the book's cache folder from ensureCacheDir, so the favorite record
     * must be resolvable from bookPath.
     */
    private void createFilePanel() {
        filePanel = new PopupPanel(this, ensureCacheDir(), new RulePanelListener(this), new TxtBookAdListener(this));
        filePanel.setOnDismissListener(new NoopDismissListener(this));
    }

    /**
     * Stops automatic reading before opening the rule panel over the current page.
     */
    final void showFilePanel() {
		stopAutoIfRunning();
        if (filePanel == null) {
            createFilePanel();
        }
        filePanel.show(bookView, getPageText());
    }

    private void scrollUp() {
        scrollPage(-1);
    }

    private void scrollDown() {
        scrollPage(1);
    }

    /**
     * Registers the receiver for ControlModes.actionName broadcasts; errors are printed.
     */
    private void registerRemoteReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ControlModes.actionName);
            registerReceiver(remoteReceiver, filter);
			Logger.log("registerRemoteReceive");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same reflective lookup as getPointerX for the y coordinate, again returning -1 on failure.
	 */
	private float getPointerY(MotionEvent event, int index) {
		try {
			Class<?> eventCls = Class.forName("android.view.MotionEvent");
			Method methodPCount = eventCls.getMethod("getY", int.class);
			Float y = (Float) methodPCount.invoke(event, index);
			return y;
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * On failure it returns 0, so onTouchEvent treats the event as not two-fingered.
	 */
	private int getPointerCount(MotionEvent event) {
		try {
			Class<?> eventCls = Class.forName("android.view.MotionEvent");
			Method methodPCount = eventCls.getMethod("getPointerCount");
			Integer i = (Integer) methodPCount.invoke(event);
			return i.intValue();
		} catch (Exception exception) {
			exception.printStackTrace();
			return 0;
		}
	}
	
    /**
     * Creates the chapter dialog on first use and fills it from the view's search parser.
     */
    final void searchChapters() {
        if (null == chapterDialog) {
            createChapterDialog();
        }
        SearchParser parser = bookView.getSearchParser();
        chapterDialog.showChapters(parser);
    }

	private void showMessage(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).create().show();
	}
    
    /**
     * Enters or leaves full screen through the base class's screenControl and then applies the
     * window flags with the current blur setting.
     */
    void setScreenLock(boolean flag) {
        if (flag) {
            screenControl.enterFullScreen();
        } else {
            screenControl.exitFullScreen();
        }
        AppSettings.applyFullscreen(getWindow(), flag, true, AppSettings.bgBlur);
	}
    
    private int adjustSpeed(boolean isFaster) {
		int speed = bookView.setSpeed(isFaster);
		return speed;
	}

    /**
     * Only the sign matters: a negative count pages back, zero or positive pages forward, one page
     * per call.
     */
    void scrollPage(int count) {
        if (count < 0) {
            bookView.scrollPage(true);
        } else {
            bookView.scrollPage(false);
        }
    }
    
	/**
	 * Snapshots the page container to a PNG: the drawing cache is enabled, the view rebuilds its
	 * page, the cache is built and saved, then destroyed and disabled so later draws are not
	 * cached.
	 */
	private void saveCostLayoutImage(String saveName) {
		costLayout.setDrawingCacheEnabled(true);
		if (null != bookView) {
			bookView.makePage();
		}
		costLayout.buildDrawingCache();
        saveBitmap(costLayout.getDrawingCache(), saveName);
        costLayout.destroyDrawingCache();
        costLayout.setDrawingCacheEnabled(false);
    }
    
    /**
     * Hides a visible search bar and clears the view's search results; returns false when nothing
     * was open, which the Back key uses to decide whether to exit.
     */
    final boolean closeSearch() {
        if (searchLayout != null && searchLayout.isShown()) {
            searchLayout.setVisibility(View.GONE);
            bookView.clearsearch();
            return true;
        }
        return false;
    }
    
    /**
     * The dialog style is chosen once at creation; later full-screen changes do not restyle it.
     */
    private void createChapterDialog() {
        int resId = AppSettings.fullScreen ? R.style.ChapterDialogFull : R.style.ChapterDialog;
        chapterDialog = new ChapterListDialog(this, resId);
        chapterDialog.setOnDismissListener(new BookmarkDismissListener(this));
    }
    
    
    /**
     * Direction is inverted only when both invertScroll and the device's reverseKeys flag are set.
     * With alwaysDown every key pages forward.
     */
    private void scrollByDirection(int offset) {
        if (AppSettings.changeEinkKey && DeviceFlags.reverseKeys) {
            offset = -offset;
        }
        // Example: with inversion and alwaysDown both on, -1 becomes 1 and stays 1; with only
        // alwaysDown, -1 also becomes 1.
        if (AppSettings.alwaysDown) {
            offset = Math.abs(offset);
        }
        scrollPage(offset);
    }
   
    /**
     * Saves the page-turn mode string and rereads every setting so the view picks it up.
     */
    void saveTunPageMode(String mode) {
        SharedPreferences nameConfig = getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = nameConfig.edit();
		prefEditor.putString("tunpagemode", mode);
		prefEditor.commit();
		reloadSettings();
	}
	
    void setMenuPending(boolean pending) {
        menuPending = pending;
    }
	
    /**
     * Thumbnail lookup by file path in ThumbBitmapCache; a missing or recycled entry is decoded
     * again at sample size 8 in RGB_565 and cached. Returns null when decoding fails.
     */
    private Bitmap loadThumbBitmap(String path) {
        Bitmap iconBitmap = ThumbBitmapCache.getBitmap(path);
        if (null == iconBitmap || iconBitmap.isRecycled()) {
			iconBitmap = BookFileUtil.decodeBitmapFile(path, 8, Bitmap.Config.RGB_565);
            if (null != iconBitmap) {
                ThumbBitmapCache.putBitmap(path, iconBitmap);
            }
        }
        return iconBitmap;
    }
    
    /**
     * Uses the same cache keyed as resource plus the id, e.g. resource42 for id 42, so resource
     * entries do not collide with file paths.
     */
    private Bitmap loadResourceBitmap(int res) {
        String resPath = "resource" + res;
        Bitmap iconBitmap = ThumbBitmapCache.getBitmap(resPath);
        if (null == iconBitmap || iconBitmap.isRecycled()) {
			iconBitmap = BookFileUtil.decodeResourceBitmap(getResources(), res, 8, Bitmap.Config.RGB_565);
            if (null != iconBitmap) {
                ThumbBitmapCache.putBitmap(resPath, iconBitmap);
            }
        }
        return iconBitmap;
    }
  
    /**
     * Starts a search for the trimmed input; fewer than two characters post message 0 with a
     * warning instead. The soft keyboard is hidden first, message 2 carries the search header, and
     * ProgressMessageListener receives the search progress.
     */
    final void submitSearch() {
        String src = searchInput.getText().toString().trim();
        if (src.length() < 2) {
            postHandlerMessage(0, AareadApp.getResourceString(R.string.searchlong));
            return;
        }
        try {
            Context context = getApplicationContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
            if (imm != null) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String searchHead = AareadApp.getResourceString(R.string.autoseek) + ":" + src;
        postHandlerMessage(2, searchHead);
        bookView.dosearch(src, new ProgressMessageListener(this));
    }
    
    /**
     * Stores the direction as a String under screendir; cycleScreenDir rereads settings right
     * after.
     */
    private void saveScreenDir(int dir) {
        SharedPreferences nameConfig = getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = nameConfig.edit();
        prefEditor.putString("screendir", String.valueOf(dir));
		prefEditor.commit();
	}
    
    /**
     * Asks for a name to keep the book under before leaving; setCancelable(false) keeps it open
     * until a button or the key listener acts, and each listener receives finish. record must be
     * set.
     */
    private void showSaveDialog(final boolean finish) {
        final EditText editNameText = new EditText(this);
        editNameText.setText(record.name);
        new AlertDialog.Builder(this)
                .setTitle(AareadApp.getResourceString(R.string.save_and_exit))
                .setView(editNameText)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.buttonsave),
						new BookNameSaveListener(this, editNameText, finish))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.buttonnotsave),
						new CancelFinishListener(this, finish))
                .setOnKeyListener(new BackKeyFinishListener(this, finish))
                .setCancelable(false)
                .show();
    }

    
    /**
     * Tears everything down from onDestroy: automatic modes stop first, pending handler work is
     * dropped, views and listeners are detached and nulled, receivers and call listeners are
     * unregistered, and the speaker and dialogs are released. Most parts are null-checked, so
     * parts never created are skipped.
     */
    private void releaseResources() {
        stopAutoIfRunning();
        if (null != uiHandler) {
            // Dropping queued callbacks and messages keeps them from reaching the views released
            // below.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        try {
            if (null != costLayout) {
                costLayout.setVisibility(View.GONE);
                costLayout.removeAllViews();
                costLayout.release();
                costLayout = null;
            }
        } catch (Exception E) {
            E.printStackTrace();
        }

        try {
            if (null != searchLayout) {
                searchLayout.setVisibility(View.GONE);
                searchLayout.removeAllViews();
                searchLayout = null;
            }
        } catch (Exception E) {
            E.printStackTrace();
        }

        try {
            if (null != searchInput) {
                searchInput.setOnEditorActionListener(null);
                searchInput.setVisibility(View.GONE);
                searchInput = null;
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        if (null != bookView) {
            bookView.setVisibility(View.GONE);
            bookView.recycle();
            bookView.doRecycle();
            bookView = null;
        }
        if (null != gridView) {
            gridView.setAdapter(null);
            gridView.setOnItemClickListener(null);
            gridView = null;
        }
        if (null != popupView) {
			popupView = null;
		}
		if (null != menuAdapter) {
			menuAdapter = null;
		}
        if (null != menuItems) {
            menuItems.clear();
            menuItems = null;
        }
        if (null != progressDialog) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (null != menuPopup) {
            dismissMenu();
            menuPopup = null;
        }
        if (null != panelController) {
            dismissPanel();
            panelController = null;
        }
        if (null != progressSeekBar) {
            progressSeekBar.setOnSeekBarChangeListener(null);
            progressSeekBar = null;
        }
        if (null != lightSeekBar) {
            lightSeekBar.setOnSeekBarChangeListener(null);
            lightSeekBar = null;
        }
        if (null != dbSeekBar) {
            dbSeekBar.setOnSeekBarChangeListener(null);
            dbSeekBar = null;
        }
        imageButton1 = null;
        imageButton2 = null;
        imageButton3 = null;
        imageButton4 = null;
        imageButton5 = null;
        progressInput = null;
        fileNameLabel = null;
        titleLabel = null;
        try {
            // Background drawables lose their view callbacks; a button without a background throws
            // here, and the catch then also skips nulling the six buttons.
            bgButton1.getBackground().setCallback(null);
            bgButton2.getBackground().setCallback(null);
            bgButton3.getBackground().setCallback(null);
            bgButton4.getBackground().setCallback(null);
            bgButton5.getBackground().setCallback(null);
            bgButton6.getBackground().setCallback(null);
            bgButton1 = bgButton2 = bgButton3 = bgButton4 = bgButton5 = bgButton6 = null;
        } catch (Exception E) {
            E.printStackTrace();
        }
        menuLayoutTop = null;
        menuLayoutSub = null;
        menuLayoutBottom = null;
        layoutRight = null;
        layoutLeft = null;
        progressButton = null;
        dbPlusButton = null;
		dbMinusButton = null;
		lightMinusButton = null;
		lightPlusButton = null;
		radioGroupMain = null;
		radioGroupFirst = null;
		radioGroupSecond = null;
		toolbarButton1 = null;
		navButton1 = null;
		navButton2 = null;
		toolbarButton2 = null;
		toolbarButton3 = null;
		toolbarButton4 = null;
		toolbarButton5 = null;
		navButton4 = null;
		navButton5 = null;
		navButton6 = null;
		unregisterCallListeners();
		unregisterMediaButton();
		unregisterRemoteReceiver();
		if (null != ttsSpeaker) {
			ttsSpeaker.release2();
			ttsSpeaker = null;
		}
		if (null != chapterDialog) {
			chapterDialog.cancel();
			chapterDialog = null;
		}
		if (null != speechDialog) {
			speechDialog.cancel();
			speechDialog = null;
		}
	}
	
	/**
	 * Saves a brightness value from 0 to 100 into the current mode's own preferences file,
	 * bgconfig plus the mode number such as bgconfig3, and reapplies the mode. Values outside the
	 * range, and any value while bgLight is on, are ignored.
	 */
	void setLightLevel(int alpha) {
		if (alpha < 0 || alpha > 100) {
			return;
		}
		if (AppSettings.bgLight) {
			return;
		}
		int currentMode = AppSettings.bgMode;
		SharedPreferences nameConfig = getSharedPreferences("bgconfig"
				+ currentMode, Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = nameConfig.edit();
		prefEditor.putInt("lightset", alpha);
		prefEditor.commit();
		applyBgMode(currentMode);
	}
    
    /**
     * Lets the user edit the given text; null shows nothing. getButton returns the neutral button
     * only after show(), so its listener is replaced afterwards and that click runs
     * ClearTextClickListener instead of the dialog's own dismissing handler.
     */
    private void showRenameDialog(String chapterName) {
        if (chapterName == null) {
            return;
        }
        final EditText editNameText = new EditText(this);
        editNameText.setText(chapterName);
        AlertDialog renameDialog = new AlertDialog.Builder(this).create();
        renameDialog.setTitle(AareadApp.getResourceString(R.string.rename));
        renameDialog.setView(editNameText, 10, 10, 10, 10);
        renameDialog.setButton(AlertDialog.BUTTON_POSITIVE, AareadApp.getResourceString(R.string.ok), new ApplyTextListener(this, editNameText, chapterName));
        renameDialog.setButton(AlertDialog.BUTTON_NEUTRAL, AareadApp.getResourceString(R.string.reset), new DialogCancelListener(this));
        renameDialog.setButton(AlertDialog.BUTTON_NEGATIVE, AareadApp.getResourceString(R.string.cancel), new DialogCancelListener2(this));
        renameDialog.show();
        Button btn = renameDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn.setOnClickListener(new ClearTextClickListener(this, editNameText));
    }
	
	/**
	 * With showMenu true it shows the grid and top bar and hides the bottom and sub bars. With
	 * false it hides all menu parts and toggles the search bar: a hidden bar is shown and focused,
	 * a shown one is hidden.
	 */
	void showMenuOrToggleSearch(boolean showMenu) {
		LinearLayout layout;
		if (showMenu) {
			gridView.setVisibility(View.VISIBLE);
			menuLayoutTop.setVisibility(View.VISIBLE);
			menuLayoutBottom.setVisibility(View.GONE);
			layout = menuLayoutSub;
		} else {
			gridView.setVisibility(View.GONE);
			menuLayoutTop.setVisibility(View.GONE);
			menuLayoutBottom.setVisibility(View.GONE);
			menuLayoutSub.setVisibility(View.GONE);
			if (searchLayout.getVisibility() != View.VISIBLE) {
				searchLayout.setVisibility(View.VISIBLE);
				searchInput.requestFocus();
				return;
			}
			layout = searchLayout;
		}
		layout.setVisibility(View.GONE);
	}
	
	/**
	 * Toggles automatic mode off only when it runs, so repeated calls do not restart it.
	 */
	final void stopAutoIfRunning() {
		if (AppSettings.autoModeRunning) {
			toggleAutoMode(AppSettings.pageTurnCount);
		}
	}

	/**
	 * Accepts only 50 to 100; a value outside snaps the bar back to AppSettings.pageMarginMode. A
	 * valid value is saved as dbval in the mode's bgconfig file only while bgPatternOn is set, and
	 * then the mode is reapplied.
	 */
	void setDbValue(int progress) {
		int mode = AppSettings.bgMode;
		if (progress < 50 || progress > 100) {
			dbSeekBar.setProgress(AppSettings.pageMarginMode);
			return;
		}
		if (!AppSettings.bgPatternOn) {
			return;
		}
		SharedPreferences nameConfig = getSharedPreferences("bgconfig" + mode,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = nameConfig.edit();
		prefEditor.putInt("dbval", progress);
		prefEditor.commit();
		applyBgMode(mode);
	}
	/**
	 * Puts the open book at its current position at the front of the text history and saves the
	 * list, after removing entries with the same path and position. from becomes the description,
	 * with null or the text null stored as empty, and the date is local time to the minute. A file
	 * name without a dot ends in the error toast.
	 */
	void saveHistory(String from) {
		if (null == bookPath) {
			return;
		}
		try {
			String fileName = bookPath.substring(bookPath.lastIndexOf("/") + 1);
			String bookName = fileName.substring(0, fileName.lastIndexOf("."));

			ArrayList vs = new ArrayList();

			BookFileUtil.loadTxtFavAndUpdate(vs);

			BookHis bh = new BookHis(2);

			bh.desc = from;

			if (null == from || "null".equals(from)) {

				bh.desc = "";

			}

			bh.title = bookName;

			bh.chapter = bookView.getChapterName();

			bh.index = String.valueOf(bookView.getposition());

			bh.path = bookPath;

			bh.lineId = "0";


			ArrayList maybeDelete = new ArrayList();

			int ssize = vs.size();

			for (int i = 0; i < ssize; i++) {

				BookHis sp = (BookHis) vs.get(i);

				// An entry counts as a duplicate only when both the index string and the path
				// match; the same book at another position stays in the list.
				if (bh.index.compareTo(sp.index) == 0) {

					if (bh.path.compareTo(sp.path) == 0) {

						maybeDelete.add(sp);

					}

				}

			}

			int mdsize = maybeDelete.size();

			for (int i = 0; i < mdsize; i++) {

				BookHis sp = (BookHis) maybeDelete.get(i);

				vs.remove(sp);

			}

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd  HH:mm");

			Date curDate = new Date(System.currentTimeMillis());

			String str = formatter.format(curDate);

			bh.date = str;

			vs.add(0, bh);

			BookFileUtil.saveTxtFav(vs);

			vs.clear();
			maybeDelete.clear();
			showToast(AareadApp.getResourceString(R.string.addfavorite));

		} catch (Exception E) {
			E.printStackTrace();
			showToast(AareadApp.getResourceString(R.string.bookname_err));
		}
	}
	
	
	/**
	 * Switches the popup between the icon grid with its top bar and the bottom and sub bars.
	 */
	void toggleGridLayouts(boolean isMenuVisible) {
		if (isMenuVisible) {
			gridView.setVisibility(View.VISIBLE);
			menuLayoutTop.setVisibility(View.VISIBLE);
			menuLayoutBottom.setVisibility(View.GONE);
			menuLayoutSub.setVisibility(View.GONE);
		} else {
			menuLayoutTop.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			menuLayoutBottom.setVisibility(View.VISIBLE);
			menuLayoutSub.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Used on resume: falls back to the stored last book only when showLocal is off, then loads
	 * with a fresh rule store, or opens the file picker when there is no book.
	 */
	private void restoreLastBook() {
		try {
			SharedPreferences prefs = getSharedPreferences("aareaderconfig",
					Activity.MODE_PRIVATE);
			if ((null == bookPath || bookPath.length() == 0) && !AppSettings.showLocal) {
				bookPath = prefs.getString("localbook", null);
				position = prefs.getLong("localposition", 0);
			}
			if (null != bookPath && bookPath.length() != 0) {
				loadBookAt(bookPath, position);
			} else {
				progressSeekBar.setProgress(0);
				openFileExplorer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Syncs the menu with the active background: the title shows the label of the mode's button,
	 * with modes outside 1 to 6 falling back to the first, the direction button gets its text, and
	 * the brightness and pattern controls are enabled and set from AppSettings. bgLight on
	 * disables the brightness controls, and bgPatternOn off disables the pattern ones.
	 */
	private void refreshBgControls(int mode) {
		Button btn = bgButton1;
		if (mode == 1) {
			btn = bgButton1;

		} else if (mode == 2) {
			btn = bgButton2;
		} else if (mode == 3) {
			btn = bgButton3;
		} else if (mode == 4) {
			btn = bgButton4;
		} else if (mode == 5) {
			btn = bgButton5;
		} else if (mode == 6) {
			btn = bgButton6;
		}
		CharSequence cs = btn.getText();
		titleLabel.setText(cs.toString());
		// A screenDir other than 0, 1 or 2 leaves the button text as it was.
		switch (AppSettings.screenDir) {
		case 0: {
			toolbarButton4
					.setText(AareadApp.getResourceString(R.string.pagemode1));
			break;
		}
		case 1: {
			toolbarButton4
					.setText(AareadApp.getResourceString(R.string.pagemode2));
			break;
		}
		case 2: {
			toolbarButton4
					.setText(AareadApp.getResourceString(R.string.pagemode3));
			break;
		}
		}
		lightCheckBox.setChecked(!AppSettings.bgLight);
		if (AppSettings.bgLight) {
			lightPlusButton.setEnabled(false);
			lightMinusButton.setEnabled(false);
			lightSeekBar.setEnabled(false);
		} else {
			lightPlusButton.setEnabled(true);
			lightMinusButton.setEnabled(true);
			lightSeekBar.setEnabled(true);
		}
		lightSeekBar.setProgress(AppSettings.bgAlpha);
		highlightBgIndex(AppSettings.bgMode - 1);
		dbCheckBox.setChecked(AppSettings.bgPatternOn);
		if (!AppSettings.bgPatternOn) {
			dbPlusButton.setEnabled(false);
			dbMinusButton.setEnabled(false);
			dbSeekBar.setEnabled(false);
		} else {
			dbPlusButton.setEnabled(true);
			dbMinusButton.setEnabled(true);
			dbSeekBar.setEnabled(true);
		}
		dbSeekBar.setProgress(AppSettings.pageMarginMode);
		menuAdapter.notifyDataSetChanged();
	}
	
    
	/** Closes the wait dialog if one is showing. */
	final void closeProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Creates a new cancelable spinner dialog on every call and stores it in progressDialog,
	 * replacing the reference to any earlier one; a touch outside does not cancel it.
	 */
	void showProgressDialog(final String msg) {
		try {
			progressDialog = new SliProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Nothing is written when AppSettings.bgLight already equals the negation of autoLight;
     * otherwise usemelight is saved for the current mode and the mode is reapplied.
     */
    void setLightMode(boolean autoLight) {
        boolean mode = !autoLight;
        if (mode == AppSettings.bgLight) {
            return;
        }
        int currentMode = AppSettings.bgMode;
        SharedPreferences nameConfig = getSharedPreferences("bgconfig" + currentMode, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = nameConfig.edit();
        prefEditor.putBoolean("usemelight", autoLight);
		prefEditor.commit();
		applyBgMode(currentMode);
	}

	/**
	 * Runs from onResume: drops a hidden popup so the next showMenu rebuilds it with current
	 * settings, reloads settings and window state, reopens the book, then registers the battery,
	 * time-tick and screen receivers that onPause removes. The remote receiver is unregistered
	 * before it is registered, so repeated resumes keep a single registration. The registrations
	 * each sit in their own try.
	 */
	final void registerAllReceivers() {
		try {
			if (menuPopup != null && !menuPopup.isShowing()) {
				menuPopup = null;
			}
			AppSettings.loadAllPreferences(this);
			setHome(AppSettings.bgRecycle);
			setScreenLock(AppSettings.fullScreen);
			AppSettings.applyActivityWindow(this);
			loadDisplayMetrics();
			restoreLastBook();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction("android.intent.action.SCREEN_ON");
			screenFilter.addAction("android.intent.action.SCREEN_OFF");
			screenFilter.addAction("android.intent.action.USER_PRESENT");
			registerReceiver(screenStateReceiver, screenFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterRemoteReceiver();
			registerRemoteReceiver();
		} catch (Exception e) {
		}
		try {
			updateMediaButton();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the toast once and afterwards only changes its text, so a new message replaces the
	 * one on screen.
	 */
	void showToast(String info) {
		if (null == toast) {
			toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.setText(info);
		toast.show();
	}

	/**
	 * Saves the pattern switch as usedb for the current mode and reapplies it, unless it already
	 * equals bgPatternOn.
	 */
	void setUseDb(boolean patternOn) {
		boolean mode = patternOn;
		if (mode == AppSettings.bgPatternOn) {
			return;
		}
		int b = AppSettings.bgMode;
		SharedPreferences nameConfig = getSharedPreferences("bgconfig" + b,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = nameConfig.edit();
		prefEditor.putBoolean("usedb", patternOn);
		prefEditor.commit();
		applyBgMode(b);
	}

    final void applyBatInfo() {
        bookView.setBatinfo(batInfo);
    }
    /**
     * BgManager writes the mode into the editor and commit persists it before applyBgMode rereads
     * settings.
     */
    private void saveBgMode(int mode) {
        SharedPreferences nameConfig = getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = nameConfig.edit();
        BgManager.saveBgMode(prefEditor, mode);
		prefEditor.commit();
	}

    void setChangePopEnabled(boolean flag) {
        if (null != bookView) {
			bookView.setChangePop(flag);
        }
    }
    
    final void dismissMenu() {
        menuVisible = false;
        if (null != menuPopup) {
            menuPopup.dismiss();
        }
    }
    
    /**
     * Switches to background mode 1 to 6: saves it, rereads every setting, refreshes the menu
     * controls, leaves full screen unless the menu may stay full screen, and marks the mode's
     * button. The brightness, light and pattern setters call this after changing the mode's
     * preferences.
     */
    void applyBgMode(int mode) {
        saveBgMode(mode);
        reloadSettings();
        refreshBgControls(mode);
        if (!AppSettings.menuFullScreen) {
            setScreenLock(false);
        }
        highlightBgIndex(mode - 1);
	}
    
    /**
     * Stores the view's current position and a timestamp into the open book's favorite record and
     * saves it, passing exit on to FavoriteDatabase. Without a book path nothing is saved, and
     * failures are only printed.
     */
    void saveFavorite(boolean exit) {
        try {
            if (bookPath == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            FavoriteRecord fav = record;
            long position = bookView.getposition();
            fav.position = position;
            fav.date = DateFormat.format("yyyy-MM-dd kk:mm", currentTime).toString();
            FavoriteDatabase favDB = new FavoriteDatabase(this);
            favDB.saveFavorite(fav, exit);
            favDB.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    
	/**
	 * index is zero-based, so mode 3 shows the third marker; an index outside 0 to 5 hides all
	 * six.
	 */
	private void highlightBgIndex(int index) {
		for (int i = 0; i < 6; i++) {
			if (i == index) {
				indicatorViews[i].setVisibility(View.VISIBLE);
			} else {
				indicatorViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Switches the read-aloud grid item and the speaker button between playing and stopped looks.
	 * The grid item is found by its label, the play or the playing text, so that label serves as
	 * its identity; without such an item only the button changes. While playing, mode 3 uses the
	 * no-sound icon and other modes the stop icon.
	 */
	void updatePlayButton(boolean isPlaying) {
        IconLabel pauseItem = null;
        for (int i = 0; i < menuItems.size(); i++) {
            pauseItem = (IconLabel) menuItems.get(i);
            if (pauseItem.label.equals(AareadApp.getResourceString(R.string.bottom_play))
                    || pauseItem.label.equals(AareadApp.getResourceString(R.string.bottom_playing))) {
                break;
			}
			pauseItem = null;
		}
		if (isPlaying) {
			if (null != pauseItem) {
				pauseItem.icon = ReadStyle.getDrawable("bottom_stop");
				if (null == pauseItem.icon) {
					pauseItem.icon = getResources().getDrawable(
							R.drawable.bottom_stop);
				}
				pauseItem.label = AareadApp
						.getResourceString(R.string.bottom_playing);
			}
			Drawable drawableTop = null;
			if (AppSettings.pageTurnCount == 3) {
				drawableTop = ReadStyle.getDrawable("nosound");
				if (null == drawableTop) {
					drawableTop = getResources().getDrawable(
							R.drawable.blk_nosound_icon);
				}
			} else {
				drawableTop = ReadStyle.getDrawable("bottom_stop");
				if (null == drawableTop) {
					drawableTop = getResources().getDrawable(
							R.drawable.bottom_stop);
				}
			}
			if (null != drawableTop) {
				// setCompoundDrawables draws with each drawable's own bounds, so they are set to
				// the minimum size first.
				drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
						drawableTop.getMinimumHeight());
			}
			toolbarButton3.setCompoundDrawables(null, drawableTop, null, null);
			toolbarButton3.setText(AareadApp
					.getResourceString(R.string.bottom_playing));
		} else {
			if (null != pauseItem) {
				pauseItem.icon = ReadStyle.getDrawable("bottom_play");
				if (null == pauseItem.icon) {
					pauseItem.icon = getResources().getDrawable(
							R.drawable.bottom_play);
				}
				pauseItem.label = AareadApp
						.getResourceString(R.string.bottom_play);
			}
			Drawable drawableTop = ReadStyle.getDrawable("sound");
			if (null == drawableTop) {
				drawableTop = getResources().getDrawable(
						R.drawable.small_ttsspeaker);
			}
			if (null != drawableTop) {
				drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
						drawableTop.getMinimumHeight());
			}
			toolbarButton3.setCompoundDrawables(null, drawableTop, null, null);
			toolbarButton3.setText(AareadApp
					.getResourceString(R.string.button_speak));
		}
		menuAdapter.notifyDataSetChanged();
	}

	boolean isMenuPending() {
		return menuPending;
	}
	
	/**
	 * Moves the progress bar by delta percent and jumps the book there; a result outside 0 to 100
	 * is ignored, so 99 plus 2 does nothing. The field shows the view's exact progress with two
	 * decimals and a dot from Locale.US, e.g. 42.50.
	 */
	final void seekByOffset(int delta) {
        int progress = progressSeekBar.getProgress();
		progress += delta;
		if (progress < 0 || progress > 100) {
			return;
		}
		progressSeekBar.setProgress(progress);
		bookView.changeProgress(progress);
		DecimalFormat df = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
		progressInput.setText(df.format(bookView.getdoubleProgress()));

	}

	/**
	 * Decides whether a headset or media key toggles reading aloud; returns false with headset
	 * control off. When nothing runs it acts only if a menu request is pending or the activity is
	 * paused, building the popup first if needed; while automatic mode runs it acts only in
	 * read-aloud mode 3. Acting calls switchToSpeakMode, marks a menu request pending and returns
	 * true.
	 */
	final boolean handleSpeakKey() {
		if (!AppSettings.headsetControl) {
			return false;
		}
		if (!AppSettings.autoModeRunning) {
			boolean s1 = isMenuPending();
			boolean s2 = AppSettings.bgRecycle;
			if (!s1 && !s2) {
				return false;
			}
			if (null == menuPopup) {
				createMenuPopup();
				updatePlayButton(AppSettings.autoModeRunning);
			}
		} else {
			if (AppSettings.pageTurnCount != 3) {
				return false;
			}
		}
		switchToSpeakMode();
		setMenuPending(true);
		return true;
	}
	
	/**
	 * Marks the speaker button, hides a showing menu, then either prepares reading aloud as mode 3
	 * with a new TtsSpeaker when nothing runs, or toggles the running mode off.
	 */
	final void switchToSpeakMode() {
		selectToolbarButton(2);
		if (null != menuPopup && menuPopup.isShowing()) {
			restoreMenu = true;
			dismissMenu();
		}
		if (!AppSettings.autoModeRunning) {
			AppSettings.pageTurnCount = 3;
			initTtsSpeaker();
		} else {
			toggleAutoMode(AppSettings.pageTurnCount);
		}
	}
	
	/**
	 * Moves to the next hit for mode 1 and the previous one for any other mode, and posts its
	 * one-based number as message 0, so parser position 4 shows as 5; without a hit it posts the
	 * no-result text. The parser's last position is set to where the view landed.
	 */
	final void jumpToSearchResult(int mode) {
		if (null == bookView || null == bookView.getSearchParser()) {
			return;
		}
		ReadPosition rp = null;
		if (mode == 1) {
			rp = bookView.getNextSearch();
		} else {
			rp = bookView.getPrevSearch();
		}
		if (null != rp) {
			SearchParser sp = bookView.getSearchParser();
			int i = sp.getPos();
			StringBuilder sb = new StringBuilder();
			sb.append(AareadApp.getResourceString(R.string.searchhas))
					.append(i + 1)
					.append(AareadApp.getResourceString(R.string.item));
			String s = sb.toString();
			postHandlerMessage(0, s);
			bookView.setposition(rp.position);
			sp.setLastPos(bookView.getposition());
		} else {
			String s = AareadApp.getResourceString(R.string.no_search);
			postHandlerMessage(0, s);
		}

	}

	/**
	 * Returns 0 without a view, which onPageEnd and onPageTop treat as below the autoPage
	 * threshold.
	 */
	private int getPageStatus() {
		if (null != bookView) {
			return bookView.getPageStatus();
		}
		return 0;
	}

	/**
	 * Marks the button at index as selected and clears the others in the loop; the speaker button
	 * is index 2.
	 */
	final void selectToolbarButton(int index) {
        Button[] buttons = { toolbarButton1, toolbarButton2, toolbarButton3, toolbarButton4, toolbarButton5 };
        for (int i = 0; i < 4; ++i) {
            if (index == i) {
                buttons[i].setSelected(true);
            } else {
                buttons[i].setSelected(false);
            }
        }
    }
    
    /**
     * Leaves the reader once: hides the view, stops automatic modes and, when the open book is not
     * in the favorites database, asks for a name through showSaveDialog instead of finishing at
     * once. Later calls return immediately because exiting stays set.
     */
    final void exitReader() {
        if (exiting) {
            return;
        }
        exiting = true;
        if (null != bookView) {
            bookView.setVisibility(View.GONE);
        }
        stopAutoIfRunning();
        if (null != bookPath && bookPath.length() != 0) {
            FavoriteDatabase favDB = new FavoriteDatabase(this);
            boolean exists = favDB.isFavorite(bookPath);
            favDB.close();
            if (!exists) {
                showSaveDialog(true);
                return;
            }
        }
        finish();
    }

	/**
	 * Flips AppSettings.autoModeRunning and starts or stops the matching work: mode 3 speaks
	 * through ttsSpeaker when it is loaded, other modes start the view's automatic scrolling.
	 * Outside mode 3, and unless screenKeepOn is set, the window full-screen flag follows the
	 * running state. Stopping calls both stopAuto and stopSpeak, and each call refreshes the play
	 * button and saves progress.
	 */
	final void toggleAutoMode(int mode) {
		AppSettings.autoModeRunning = !AppSettings.autoModeRunning;
		if (null != menuPopup) {
			if (menuPopup.isShowing()) {
				dismissMenu();
			}
		}
		if (mode != 3) {
			if (!AppSettings.screenKeepOn) {
				if (AppSettings.autoModeRunning) {
					AppSettings.setWindowFullscreenFlag(getWindow(), true);
				} else {
					AppSettings.setWindowFullscreenFlag(getWindow(), false);
				}
			}
		}
		AareadApp.getResourceString(R.string.autostart);
		if (!AppSettings.autoModeRunning) {
			AareadApp.getResourceString(R.string.autostop);
		}
		if (AppSettings.autoModeRunning) {
			if (mode == 3) {
				if (null != ttsSpeaker && ttsSpeaker.isLoaded()) {
					bookView.doAutoSpeak(ttsSpeaker);
				}
			} else {
				bookView.startAuto(mode);
				bookView.doautoscroll();
			}
		} else {
			bookView.stopAuto();
			bookView.stopSpeak(ttsSpeaker);
		}
		updatePlayButton(AppSettings.autoModeRunning);
		saveProgress();
	}

	/**
	 * Asks addBottomItems for each of the 12 positions in turn, so the list order is the position
	 * order.
	 */
	private MenuAdapter createMenuAdapter() {
        menuItems = new ArrayList();
		int i = 0;
        while (i < 12) {
            addBottomItems(menuItems, i++);
        }
        return new MenuAdapter(this, menuItems);
    }

    /**
     * Opens settings with request code 8; a result with that code only sets enableNetAlt, and the
     * new values are read on resume.
     */
    final void openSettings() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        intent.setClass(this, SettingActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 8);
    }
    /**
     * Jumps to the percentage typed in the field, clamped to 0 to 100, so 120 becomes 100. The bar
     * gets the truncated integer, so 42.75 shows 42, and text that does not parse is ignored.
     */
    final void applyProgressInput() {
		try {
			String progressStr = progressInput.getText()
					.toString();
			float progress = Float.parseFloat(progressStr);
			if (progress < 0) {
				progress = 0;
			}
			if (progress > 100) {
				progress = 100;
			}
			bookView.changeProgress(progress);
			progressSeekBar.setProgress((int) progress);
		} catch (Exception ignored) {
		}
	}

    
    /**
     * Saves a PNG of the page to appPath/cache/temp/cut.png, deleting an old file first so a
     * failed save cannot show an earlier image, then shows it at sample size 6 with the page text
     * in an editable field. The share button passes the text and the file to ShareClickListener.
     */
    final void showCropDialog() {
        String saveName = AppSettings.appPath + "/cache/temp/cut.png";
        try {
            new File(AppSettings.appPath + "/cache/temp/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File saveFile = new File(saveName);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        saveCostLayoutImage(saveName);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.sharedailog, null);
        EditText editText = (EditText) layout.findViewById(R.id.textedit);
        ImageView imageView = (ImageView) layout.findViewById(R.id.dailog_image);
        cropBitmap = BookFileUtil.decodeBitmapFile(saveName, 6, Bitmap.Config.ARGB_8888);
        if (null != cropBitmap) {
            imageView.setImageBitmap(cropBitmap);
        }
        editText.setText(getPageText());
        AlertDialog.Builder cropBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.NoTitleDialog));
        AlertDialog cropDialog = cropBuilder.setTitle(AareadApp.getResourceString(R.string.readshare))
                .setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.bottom_share),
						new ShareClickListener(this, editText, saveName))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.cancel), null)
                .create();
        cropDialog.setView(layout, 0, 0, 0, 0);
        cropDialog.setOnDismissListener(new DismissRecycleListener(this));
        cropDialog.show();
    }

    /**
     * Text of the current page, or an empty string once the view is gone.
     */
    private String getPageText() {
        if (bookView != null) {
			String s = bookView.getPageContent();
			return s;
		} else {
			return "";
		}
	}
    
	/**
	 * Advances the screen direction 0, 1, 2 and back to 0, saves it, rereads settings and relabels
	 * the direction button from AppSettings.screenDir as reloaded.
	 */
	final void cycleScreenDir() {
        int screendir = AppSettings.screenDir;
        screendir++;
        if (screendir > 2) {
            screendir = 0;
        }
        saveScreenDir(screendir);
        reloadSettings();
        switch (AppSettings.screenDir) {
		case 0: {
			toolbarButton4.setText(AareadApp
					.getResourceString(R.string.pagemode1));
			break;
		}
		case 1: {
			toolbarButton4.setText(AareadApp
					.getResourceString(R.string.pagemode2));
			break;
		}
		case 2: {
			toolbarButton4.setText(AareadApp
					.getResourceString(R.string.pagemode3));
			break;
		}
		}
		if (!AppSettings.menuFullScreen) {
			setScreenLock(false);
		}
	}

    /**
     * Builds the popup on first use and, when it is not already showing, saves progress, syncs the
     * controls with the book and settings and shows it at the bottom of the window. The first
     * visible of the file and page toolbar buttons picks which bar appears; with neither visible
     * both bars stay hidden.
     */
    final void showMenu() {
        if (null == menuPopup) {
            createMenuPopup();
            updatePlayButton(AppSettings.autoModeRunning);
        }
        if (null != menuPopup && !menuPopup.isShowing()) {
            saveProgress();
            loadDisplayMetrics();
            try {
				// tunPageMode indexes the six page-style radios; a value outside 0 to 5 throws, is
				// printed and leaves the radios as they were.
				pageStyleRadios[AppSettings.tunPageMode].setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			fileBarLayout.setVisibility(View.VISIBLE);
			speakBarLayout.setVisibility(View.GONE);
			// Requires an open book; only the part after the last slash is shown.
			String bookName = bookPath.substring(bookPath.lastIndexOf("/") + 1);
            fileNameLabel.setText(bookName);
            applyBgButtons();
            progressSeekBar.setProgress(bookView.getProgress());
			speakBarLayout.setVisibility(View.GONE);
			if (toolbarButton1.getVisibility() == View.VISIBLE) {
				fileBarLayout.setVisibility(View.VISIBLE);
				selectToolbarButton(0);
			} else {
				fileBarLayout.setVisibility(View.GONE);
				if (toolbarButton2.getVisibility() == View.VISIBLE) {
					speakBarLayout.setVisibility(View.VISIBLE);
					selectToolbarButton(1);
				}
			}
			if (null != bookView) {
                DecimalFormat decimalFormat = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
                progressInput.setText("" + decimalFormat.format(bookView.getdoubleProgress()));
            }
			showMenuOrToggleSearch(true);
			setChangePopEnabled(true);
			if (!AppSettings.menuFullScreen) {
				setScreenLock(false);
			}
			updateColumns();
			gridView.setSelected(true);
			gridView.bringToFront();
            // In full-screen menu mode the popup is shown unfocusable, the system UI setup runs on
            // its content, and only then is it made focusable again; update applies each change.
            if (AppSettings.fullScreen && AppSettings.menuFullScreen) {
				menuPopup.setFocusable(false);
				menuPopup.update();
            }
            menuPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (AppSettings.fullScreen && AppSettings.menuFullScreen) {
                applySystemUi(menuPopup.getContentView());
				menuPopup.setFocusable(true);
			}
			menuPopup.update();
		}
	}
	
    /**
     * Finds every control in the inflated popup and attaches its listener; does nothing until
     * createMenuPopup has inflated popupView. The page-style radios carry their index 0 to 5 as
     * tag, and the toolbar buttons' visibility follows the AppSettings show flags, with the
     * settings button always visible.
     */
    private void initMenuViews() {
        if (null == popupView) {
            return;
        }
        pageStyleRadios = new RadioButton[6];
        pageStyleRadios[0] = (RadioButton) popupView.findViewById(R.id.scrollstyle_horizontal);
        pageStyleRadios[1] = (RadioButton) popupView.findViewById(R.id.scrollstyle_vertical);
        pageStyleRadios[2] = (RadioButton) popupView.findViewById(R.id.scrollstyle_amplitudeclose);
		pageStyleRadios[3] = (RadioButton) popupView
				.findViewById(R.id.scrollstyle_2D);
        pageStyleRadios[4] = (RadioButton) popupView.findViewById(R.id.scrollstyle_orientape);
        pageStyleRadios[5] = (RadioButton) popupView.findViewById(R.id.scrollstyle_noanimap);
        for (int i = 0; i < pageStyleRadios.length; i++) {
            pageStyleRadios[i].setTag(Integer.valueOf(i));
            pageStyleRadios[i].setOnClickListener(new PageStyleClickListener(this));
        }
        radioGroupMain = (RadioGroup) popupView.findViewById(R.id.pagestyle_main);
        radioGroupFirst = (RadioGroup) popupView.findViewById(R.id.pagestyle_allgroup);
        radioGroupSecond = (RadioGroup) popupView.findViewById(R.id.pagestyle_allgroup2);
        radioGroupFirst.setOnCheckedChangeListener(new ReadModeCheckedListener(this));
        radioGroupSecond.setOnCheckedChangeListener(new ReadModeCheckedListenerAlt(this));
        fileBarLayout = (LinearLayout) popupView.findViewById(R.id.filelayout);
        fileBarLayout.setVisibility(View.VISIBLE);
        speakBarLayout = (LinearLayout) popupView.findViewById(R.id.speaklayout);
        speakBarLayout.setVisibility(View.GONE);
        toolbarButton1 = (Button) popupView.findViewById(R.id.button_filemode);
        toolbarButton1.setOnClickListener(new FileModeClickListener(this));
        toolbarButton2 = (Button) popupView.findViewById(R.id.button_pagemode);
        toolbarButton2.setOnClickListener(new PageModeClickListener(this));
        titleLabel = (TextView) popupView.findViewById(R.id.textview_bgname);
        navButton1 = (Button) popupView.findViewById(R.id.button_leftnav);
        navButton1.setOnClickListener(new LeftNavClickListener(this));
        navButton3 = (Button) popupView.findViewById(R.id.button_rightnav);
        navButton3.setOnClickListener(new RightNavClickListener(this));
        navButton2 = (Button) popupView.findViewById(R.id.button_fileselect);
        navButton2.setOnClickListener(new FileSelectClickListener(this));
		toolbarButton3 = (Button) popupView.findViewById(R.id.button_speaker);
		toolbarButton3.setOnClickListener(new SpeakerClickListener(this));
		toolbarButton4 = (Button) popupView
				.findViewById(R.id.button_screendir);
		toolbarButton4.setOnClickListener(new ScreenDirClickListener(this));
		toolbarButton5 = (Button) popupView.findViewById(R.id.button_setting);
		toolbarButton5.setOnClickListener(new SettingClickListener(this));
		navButton4 = (Button) popupView.findViewById(R.id.search_preview);
        navButton4.setOnClickListener(new MenuSearchPrevClickListener(this));
        navButton5 = (Button) popupView.findViewById(R.id.search_next);
        navButton5.setOnClickListener(new MenuSearchNextClickListener(this));
        navButton6 = (Button) popupView.findViewById(R.id.search_title);
        navButton6.setOnClickListener(new MenuSearchTitleClickListener(this));
        if (AppSettings.showLocMode) {
            toolbarButton1.setVisibility(View.VISIBLE);
        } else {
            toolbarButton1.setVisibility(View.GONE);
        }
        if (AppSettings.showLocPage) {
            toolbarButton2.setVisibility(View.VISIBLE);
        } else {
            toolbarButton2.setVisibility(View.GONE);
        }
        if (AppSettings.showLocSound) {
            toolbarButton3.setVisibility(View.VISIBLE);
        } else {
            toolbarButton3.setVisibility(View.GONE);
        }
        if (AppSettings.showLocLand) {
            toolbarButton4.setVisibility(View.VISIBLE);
        } else {
            toolbarButton4.setVisibility(View.GONE);
        }
        toolbarButton5.setVisibility(View.VISIBLE);
        fileNameLabel = (TextView) popupView.findViewById(R.id.book_title);
        layoutLeft = (LinearLayout) popupView.findViewById(R.id.layout_about);
        layoutRight = (LinearLayout) popupView.findViewById(R.id.search_layout_main);
        menuLayoutBottom = (LinearLayout) popupView.findViewById(R.id.layout_proisland);
        menuLayoutSub = (LinearLayout) popupView.findViewById(R.id.layout_screenisland);
        menuLayoutTop = (LinearLayout) popupView.findViewById(R.id.layout_vswitch);
        Button firstRecordButton = (Button) popupView.findViewById(R.id.button_firstrecord);
        Button firstOldButton = (Button) popupView.findViewById(R.id.button_firstold);
        gridView = (GridView) popupView.findViewById(R.id.gridview_proitem);
        progressInput = (EditText) popupView.findViewById(R.id.edit_progressvalue);
        progressButton = (Button) popupView.findViewById(R.id.buttonlocprogress);
        progressSeekBar = (SeekBar) popupView.findViewById(R.id.seekbar_progressseek);
        progressSeekBar.setOnSeekBarChangeListener(this);
        // The adapter is built before updateColumns so the column count sees the final number of
        // items.
        menuAdapter = createMenuAdapter();
        updateColumns();
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new MenuItemClickListener(this));
        lightCheckBox = (CheckBox) popupView.findViewById(R.id.checkbox_autolight);
        lightSeekBar = (SeekBar) popupView.findViewById(R.id.seekbar_controllight);
        lightMinusButton = (ImageButton) popupView.findViewById(R.id.button_lightminus);
        lightPlusButton = (ImageButton) popupView.findViewById(R.id.button_lightplus);
        dbCheckBox = (CheckBox) popupView.findViewById(R.id.checkbox_dbcheck);
        dbSeekBar = (SeekBar) popupView.findViewById(R.id.seekbar_contraldb);
        dbMinusButton = (ImageButton) popupView.findViewById(R.id.button_dbminus);
        dbPlusButton = (ImageButton) popupView.findViewById(R.id.button_dbplus);
        lightCheckBox.setOnCheckedChangeListener(new ToggleCheckedListener(this));
        lightMinusButton.setOnClickListener(new PrevProgressClickListener(this));
		lightPlusButton.setOnClickListener(new NextProgressClickListener(this));
		lightSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
		dbCheckBox.setOnCheckedChangeListener(new TxtBookCheckListener(this));
		dbMinusButton.setOnClickListener(new ProgressDecrementListener(this));
		dbPlusButton.setOnClickListener(new ProgressIncrementListener(this));
		dbSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
        indicatorViews[0] = (ImageView) popupView.findViewById(R.id.bgimg1);
        indicatorViews[1] = (ImageView) popupView.findViewById(R.id.bgimg2);
        indicatorViews[2] = (ImageView) popupView.findViewById(R.id.bgimg3);
        indicatorViews[3] = (ImageView) popupView.findViewById(R.id.bgimg4);
        indicatorViews[4] = (ImageView) popupView.findViewById(R.id.bgimg5);
        indicatorViews[5] = (ImageView) popupView.findViewById(R.id.bgimg6);
        bgButton1 = (Button) popupView.findViewById(R.id.dpbt1);
        bgButton2 = (Button) popupView.findViewById(R.id.dpbt2);
        bgButton3 = (Button) popupView.findViewById(R.id.dpbt3);
        bgButton4 = (Button) popupView.findViewById(R.id.dpbt4);
        bgButton5 = (Button) popupView.findViewById(R.id.dpbt5);
        bgButton6 = (Button) popupView.findViewById(R.id.dpbt6);
        bgButton1.setOnClickListener(new StepListener1(this));
        bgButton2.setOnClickListener(new StepListener2(this));
        bgButton3.setOnClickListener(new StepListener3(this));
        bgButton4.setOnClickListener(new StepListener4(this));
        bgButton5.setOnClickListener(new StepListener5(this));
        bgButton6.setOnClickListener(new StepListener6(this));
		progressButton.setOnClickListener(new ProgressApplyClickListener(this));
		firstOldButton.setOnClickListener(new FirstOldClickListener(this));
		firstRecordButton.setOnClickListener(new FirstRecordClickListener(this));
	}
    /**
     * Opens the editor for the current background mode, passed as a String under bgmode, with
     * request code 8 as for settings.
     */
    final void openBgModeConfig() {
        Intent intent = new Intent();
        intent.setClass(this, BgModeConfigActivity.class);
        intent.putExtra("bgmode", String.valueOf(AppSettings.bgMode));
        startActivityForResult(intent, 8);
    }

    final void openFontSettings() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        intent.setClass(this, FontSettingActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, 8);
    }
    
    /**
     * Inflates and styles the menu layout, binds its controls and wraps it in a full-window
     * PopupWindow. A transparent background drawable is set together with outside touch, which
     * PopupWindow needs on older platforms to handle outside touches. onConfigurationChanged calls
     * this again, replacing every view held in the fields.
     */
    public void createMenuPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        popupView = inflater.inflate(R.layout.tybomenu, null, false);
        ReadStyle.applyBottomPage(this, popupView);
		initMenuViews();
		int height = LayoutParams.MATCH_PARENT;
		int width = LayoutParams.MATCH_PARENT;
		menuPopup = new PopupWindow(popupView, width, height, false);
		menuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		menuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		menuPopup.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(0x0);
		menuPopup.setBackgroundDrawable(cd);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setTouchable(true);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		popupView.setOnClickListener(new MenuViewClickListener(this));
		popupView.setOnKeyListener(new MenuViewKeyListener(this));
		gridView.setOnTouchListener(new MenuGridTouchListener(this));
		gridView.setOnKeyListener(new MenuGridKeyListener(this));
		menuPopup.setOnDismissListener(new MenuDismissListener(this));
	}
	
	
	@Override
	public void beforeBookDelete() {

	}

	/**
	 * Sees keys before any view. Media and headset keys, compared here with the scan code, go to
	 * handleSpeakKey on key down and are consumed when it acts. With valueKeyEnabled, volume up
	 * and media previous page back while volume down and media next page forward; during
	 * auto-scroll they change the speed and toast it instead. These keys are consumed on down and
	 * up, except a down in mode 3, which stays unconsumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int key = event.getScanCode();
		if ((key == KeyEvent.KEYCODE_MEDIA_NEXT
				|| key == KeyEvent.KEYCODE_MEDIA_PLAY
				|| key == KeyEvent.KEYCODE_MEDIA_PAUSE
				|| key == KeyEvent.KEYCODE_MEDIA_STOP
				|| key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| key == KeyEvent.KEYCODE_HEADSETHOOK)
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& handleSpeakKey()) {
			return true;
		}

		if (AppSettings.valueKeyEnabled) {
			int keyCode = event.getKeyCode();

			switch (keyCode) {

			case KeyEvent.KEYCODE_VOLUME_UP:

			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (AppSettings.autoModeRunning) {

						if (AppSettings.pageTurnCount == 3) {

							return false;

						}

						lastSpeed = adjustSpeed(true);

						StringBuilder sb = new StringBuilder();

						sb.append("speed=");

						sb.append(lastSpeed);

						sb.append(" 滚动距离=");

						sb.append(AppSettings.scrollDisY);

						showToast(sb.toString());

					} else {

						scrollPage(-1);

					}

				}
				return true;
			}

			case KeyEvent.KEYCODE_VOLUME_DOWN:

			case KeyEvent.KEYCODE_MEDIA_NEXT: {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (AppSettings.autoModeRunning) {

						if (AppSettings.pageTurnCount == 3) {

							return false;

						}

						lastSpeed = adjustSpeed(false);

						StringBuilder sb = new StringBuilder();

						sb.append("speed=");

						sb.append(lastSpeed);

						sb.append(" 滚动距离=");

						sb.append(AppSettings.scrollDisY);

						showToast(sb.toString());

					} else {

						scrollPage(1);

					}

				}

				return true;

			}

			// Key down submits the current search text; key up falls through to the default
			// handling.
			case KeyEvent.KEYCODE_SEARCH: {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					submitSearch();
					return true;
				}
				break;
			}
			}

		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Results only update fields; onResume, which follows, reopens the book through
	 * registerAllReceivers and restoreLastBook unless reading aloud runs. Request 0 is the file
	 * picker: a new path resets the position to 0, and a cancel with no book open posts message 11
	 * with doexit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (0 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
					String str = bundle.getString("txtpath");
					if (null != str && str.length() > 0 && !str.equals(bookPath)) {
						bookPath = str;
						position = 0;
						return;
                    }
                }
            }
            if (bookPath == null) {
                postHandlerMessage(11, "doexit");
            }
        }
		// Request 1 is the bookmark list; its position is used only when the bookmark belongs to
		// the open book.
		if (1 == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String str = bundle.getString("txtpath");
				if (null != str && str.length() > 0 && str.equals(bookPath)) {
					bookPath = str;
					position = bundle.getLong("position", 0);
					return;
				}
			}
		}
		// Request 2 is the chapter list; only the returned position is used.
		if (2 == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				bundle.getString("chapter");
				position = bundle.getLong("position", 0);
			}
		}
		if (8 == requestCode) {
			AppSettings.enableNetAlt = true;
		}
		// Text-to-speech data checks are handed back to the speaker.
		if (null != ttsSpeaker && requestCode == TtsSpeaker.defaultCode) {
			ttsSpeaker.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The view asks to toggle automatic mode, passing its mode number.
	 */
	@Override
	public void onAutoMove(int how) {
		toggleAutoMode(how);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Logger.log("onBackPressed key ");
	}

	@Override
	public void onBackground(int progrss) {
	}

	@Override
	public void onBookDelete() {

	}

	@Override
	public void onChapterFresh() {

	}

	@Override
	public void onChapterUpdate() {

	}

	@Override
	public void onChapterUpdateAndOpen() {

	}

	/**
	 * Rebuilds the popup so its layout matches the new configuration and reopens it if it was
	 * showing; without a popup nothing happens.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (menuPopup != null) {
			boolean isShowing = menuPopup.isShowing();
			if (isShowing) {
				dismissMenu();
			}
			createMenuPopup();
			if (isShowing) {
				showMenu();
			}
		}
	}

	/**
	 * Applies the theme before super.onCreate and requests no title before setContentView, as the
	 * platform requires. It clears both bitmap caches, binds the page and search views, builds the
	 * menu popup, registers the call, noisy-audio and media-button hooks and resets automatic
	 * mode, then reads the book path from the launch extras or saved state. The book itself is
	 * loaded in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		exiting = false;
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		BitmapCache.clear();
		ThumbBitmapCache.clear();
		AareadApp app = (AareadApp) getApplicationContext();
		app.ensureInitialized();
		uiHandler = new TxtBookHandler(this);
        
        setContentView(R.layout.aareaderactivity);
        costLayout = (CostLayout) findViewById(R.id.coatlayout);
        bookView = (TxtBookView) findViewById(R.id.txtbook);
        searchLayout = (LinearLayout) findViewById(R.id.searchlayout);
        searchLayout.setVisibility(View.GONE);
        searchInput = (EditText) findViewById(R.id.searchinput);
        searchInput.setOnEditorActionListener(new EditorDoneListener(this));
        imageButton1 = (ImageButton) findViewById(R.id.closesearch);
        imageButton1.setOnClickListener(new CloseSearchClickListener(this));
        imageButton2 = (ImageButton) findViewById(R.id.pre);
        imageButton2.setOnClickListener(new PrevMatchClickListener(this));
        imageButton3 = (ImageButton) findViewById(R.id.submit);
        imageButton3.setOnClickListener(new SearchSubmitClickListener(this));
        imageButton5 = (ImageButton) findViewById(R.id.next);
        imageButton5.setOnClickListener(new NextMatchClickListener(this));
        imageButton4 = (ImageButton) findViewById(R.id.match);
        imageButton4.setOnClickListener(new SearchMatchClickListener(this));
        createMenuPopup();
        bookView.addListener(this);
        viewsReady = true;

		try {
			getWindow().setBackgroundDrawable(null);
			getWindow().getDecorView().setWillNotDraw(true);
			getWindow().getDecorView().setDrawingCacheEnabled(false);
			getWindow().getDecorView().setWillNotCacheDrawing(true);

			costLayout.setAlwaysDrawnWithCacheEnabled(false);
			costLayout.setDrawingCacheEnabled(false);
			costLayout.setWillNotDraw(false);
			costLayout.setBackgroundDrawable(null);
			
			// The static automatic-mode state is reset so reading from an earlier instance does
			// not carry over.
			AppSettings.autoModeRunning = false;
			AppSettings.pageTurnCount = 0;
			speechDialog = new SpeechSettingsDialog(this, R.style.NoTitleDialog);
			speechDialog.setOnDismissListener(new SpeechDialogDismissListener(this));
			registerCallListeners();
			registerMediaButton();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkPermanentMenuKey();
		Bundle bundle = null;
		// A fresh start reads the intent extras; a recreation reads the bundle written by
		// onSaveInstanceState.
		if (null == savedInstanceState) {
			Intent intent = getIntent();
			bundle = intent.getExtras();
		} else {
			bundle = savedInstanceState;
		}
		restoreState(bundle);

		AppSettings.enableNetAlt = true;
	}

	/**
	 * Releases everything after the base class; failures are only printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			releaseResources();
			if (null != ttsNotifier) {
				ttsNotifier = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Handles keys reaching the activity; key code 0 is replaced with the scan code. Direction-pad
     * keys and the raw codes 92 to 95, 105, 106, 125 and 126 go through scrollByDirection, which
     * applies the inversion settings. Media and headset keys try handleSpeakKey first and page
     * only when wireKeyEnabled is set. Menu opens the menu, and Back closes search or posts
     * message 11 with doexit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (0 == keyCode) {
            keyCode = event.getScanCode();
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(-1);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(1);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(1);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(-1);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(1);
            return true;
        }

        if (keyCode == 94 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(-1);
            return true;
        }

        if (keyCode == 95 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(1);
            return true;
        }

        if (keyCode == 92 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(-1);
            return true;
        }
        if (keyCode == 93 && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollByDirection(1);
            return true;
        }
        if (keyCode == 105 || keyCode == 125) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                scrollByDirection(-1);
                return true;
            }
        }
        if (keyCode == 106 || keyCode == 126) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                scrollByDirection(1);
                return true;
            }
        }

		if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
				|| keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (handleSpeakKey()) {
				return true;
			}
			if (AppSettings.wireKeyEnabled) {
				scrollPage(1);
				return true;
			}
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (handleSpeakKey()) {
				return true;
			}
			if (AppSettings.wireKeyEnabled) {
				scrollPage(-1);
				return true;
			}
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
        }
        // Only the first press counts; repeats while Back is held go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!closeSearch()) {
                postHandlerMessage(11, "doexit");
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Toggles the menu: builds it on first use, hides it when showing and shows it otherwise.
	 */
	@Override
	public void onMenuShow() {

		if (null == menuPopup) {
			createMenuPopup();
			updatePlayButton(AppSettings.autoModeRunning);
		}

		if (null != menuPopup && menuPopup.isShowing()) {
			dismissMenu();
		} else {
			showMenu();
		}

	}

	@Override
	public void onPageDown(PageEventSwitch event) {

	}

	/**
	 * Reports reaching the end as message 333. With autoPage on it reports nothing unless the
	 * absolute page status is at least 2, and then sends 222 instead.
	 */
	@Override
	public void onPageEnd(PageEventSwitch event) {
		int m = 333;

		if (AppSettings.autoPage) {
			int status = getPageStatus();
			if (Math.abs(status) < 2) {
				return;
			}
			m = 222;
		}
		postHandlerMessage(m, "");
	}

	@Override
	public void onPageNormal(PageEventSwitch event) {

	}

	/**
	 * Counterpart for the top of the book, sending 555 instead of 222 under autoPage.
	 */
	@Override
	public void onPageTop(PageEventSwitch event) {

		int m = 333;

		if (AppSettings.autoPage) {

			int status = getPageStatus();

			if (Math.abs(status) < 2) {

				return;
			}

			m = 555;

		}

		postHandlerMessage(m, "");

	}

	@Override
	public void onPageUp(PageEventSwitch event) {

	}

	/**
	 * Marks the activity as in background, stops automatic scrolling but lets read-aloud mode 3
	 * keep going, saves progress and unregisters the three receivers added by
	 * registerAllReceivers. The later steps each sit in their own try, so one failure does not
	 * skip the rest.
	 */
	@Override
	public void onPause() {
		AppSettings.bgRecycle = true;
		setHome(AppSettings.bgRecycle);
		super.onPause();
		try {
            if (AppSettings.pageTurnCount != 3) {
				stopAutoIfRunning();
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		try {
			saveProgress();

		} catch (Exception e) {

			e.printStackTrace();

		}

		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(timeTickReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(screenStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPositionChanged() {

	}

	/**
	 * Only records whether the change came from the user; the jump itself happens in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		progressDragging = fromUser;

	}

	/**
	 * Clears the background flag and hides the speaking notification. It then reloads settings and
	 * the book and registers the receivers again, except after exitReader or while reading aloud
	 * runs, so speech is not interrupted by a reload.
	 */
	@Override
	protected void onResume() {
		AppSettings.bgRecycle = false;
		setHome(AppSettings.bgRecycle);
		super.onResume();
		if (null != ttsNotifier) {
			ttsNotifier.cancelNotification();
		}

		if (exiting) {
			return;
		}
		if (AppSettings.pageTurnCount == 3 && AppSettings.autoModeRunning) {
			return;
		}
		registerAllReceivers();

	}

	/**
	 * Saves progress and stores the path and position under the keys restoreState reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			saveProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		outState.putLong("position", position);
		outState.putString("txtpath", bookPath);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * When the screen is left without finishing while reading aloud, it shows the notification
	 * that onResume cancels.
	 */
	@Override
	protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3) {
                if (null == ttsNotifier) {
                    ttsNotifier = new TtsNotifier(this);
                }
				ttsNotifier.showNotification();

			}
		}
	}
   

	/**
	 * Jumps to the released position only when the user dragged, then shows the view's exact
	 * progress with two decimals.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int progress = seekBar.getProgress();
		if (progressDragging) {
			if (null != bookView) {
				bookView.changeProgress(progress);
				DecimalFormat df = new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
				progressInput.setText(""
						+ df.format(bookView.getdoubleProgress()));
			}
		}
	}

	/**
	 * Renders the page once the drawing surface exists.
	 */
	@Override
	public void onSurfaceCreated() {
		if (null != bookView) {
			bookView.makePage();
		}
	}

	/**
	 * Any touch clears the background flag. With touchScale on and two pointers, action 5 records
	 * the start distance and actions 2 and 6 compare with it: a change above 5 half-distance units
	 * steps the font up or down when touchFontScale allows and moves the baseline, so a long pinch
	 * makes several steps. Example: baseline 100 and now 107 steps up, and 107 becomes the
	 * baseline. Other touches return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppSettings.bgRecycle = false;
		try {
			if (viewsReady) {
				if (AppSettings.touchScale) {
					int ac = event.getAction() & MotionEvent.ACTION_MASK;
					int count = getPointerCount(event);
					if (count == 2) {
						// pinch with two fingers changes the font scale
						if (ac == 5) {
							lastDistance = getPinchDistance(event);
						}
						if (ac == 2 || ac == 6) {
							this.currentDistance = getPinchDistance(event);

							float delta = currentDistance - lastDistance;

							if (delta > 5) {
								if (AppSettings.touchFontScale) {
									increaseFontScale();
								}
								lastDistance = currentDistance;
								return true;
							}
							if (delta < -5) {
								if (AppSettings.touchFontScale) {
									decreaseFontScale();
								}
								lastDistance = currentDistance;
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onTrancate() {

	}

	/**
	 * On API 14 and later without a hardware menu key, regaining focus in full-screen mode
	 * reapplies the system UI settings to the decor view.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasPermanentKey) {
			return;
		}
		if (android.os.Build.VERSION.SDK_INT < 14) {
			return;
		}
		try {
			if (hasFocus && AppSettings.fullScreen) {
				applySystemUi(getWindow().getDecorView());
			}
		} catch (Exception e) {
		}
	}
}
