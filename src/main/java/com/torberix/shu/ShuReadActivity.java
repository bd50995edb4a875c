/*
 * Shows a text book in a reader view and drives it from touch, key presses and a popup menu. Each
 * resume reloads preferences, reads the saved position from book.his under the book root, reopens
 * content.txt at that position and registers receivers. Each pause saves the position, stops
 * auto-scroll, pauses the view and unregisters those receivers. The popup menu is inflated in
 * initMenuViews and inflated again on configuration changes. Setting changes are written to the
 * "aareaderconfig" preferences and applied by reloadSettings, which reopens the book.
 * Package-level static methods near the end let other classes reach the private steps.
 */
package com.torberix.shu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.torberix.R;
import com.torberix.cache.BitmapCache;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.BgModeConfigActivity;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterEventListener;
import com.torberix.lbook.ChapterExplorerActivity;
import com.torberix.lbook.TxtBookView;
import com.torberix.style.StyleHelper;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.MenuAdapter;
import com.torberix.vipimage.PageEventListener;
import com.torberix.vipimage.PageEventSwitch;
import com.torberix.vipimage.WindowFocusHelper;
import com.torberix.widget.ScreenControl;
import com.torberix.widget.SliProgressDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Listens to the progress seek bar, to chapter events and to page events from the book view; many
 * of the interface callbacks are left empty.
 */
public class ShuReadActivity extends BaseReadActivity implements SeekBar.OnSeekBarChangeListener,
        ChapterEventListener, PageEventListener {
    PopupWindow menuPopup;
    /**
     * Set to true in onActivityResult just before the menu is dismissed there.
     */
    boolean menuDismissPending = true;
    /**
     * Half the distance between two fingers at the last pinch step; a step fires when the current
     * spacing moves more than 5 away from it.
     */
    private float touchStartSpacing;
    private float touchCurrentSpacing;
    /**
     * Filled once in onCreate from supportsMultiTouch; when false, every touch goes to the gesture
     * detector.
     */
    private boolean multiTouchSupported = false;
    private String bookRoot = "";
    private String bookName = "";
    /**
     * Stays null until registerReceivers or reloadSettings first runs; both then set it to
     * bookRoot + "/content.txt" and reuse it.
     */
    private String historyPath = null;
    private ViewGroup rootLayout = null;
    /**
     * Set to null in onDestroy; some methods below check for null before using it and others do
     * not.
     */
    TxtBookView bookView = null;
    EditText progressInput = null;
    SeekBar progressBar;
    private TextView titleView = null;
    private LinearLayout topMenuLayout;
    LinearLayout secondaryMenuLayout;
    LinearLayout primaryMenuLayout;
    private LinearLayout pageSizeLayout;
    private LinearLayout fontSizeLayout;
    private LinearLayout lineSpacingLayout;
    private LinearLayout gridLayout;
    RadioGroup firstRadioGroup;
    RadioGroup secondRadioGroup;
    private RadioGroup modeRadioGroup;
    /**
     * Six buttons whose tags hold their index 0 to 5; showMenu checks the one at
     * AppSettings.tunPageMode.
     */
    private RadioButton[] channelButtons;
    /**
     * Order matters: toggleAutoScroll rewrites the entry at index 2, which initMenuViews fills
     * with the scroll item.
     */
    private ArrayList menuItems;
    private MenuAdapter menuAdapter;
    private View menuView;
    private WindowFocusHelper windowFocusHelper;
    private GestureDetector gestureDetector;
    private Button prevChapterButton;
    private Button nextChapterButton;
    private Button speedButton;
    Button screenDirButton;
    private Button exitButton;
    private Button jumpButton;
    private Button bgButton1;
    private Button bgButton2;
    private Button bgButton3;
    private Button bgButton4;
    private Button bgButton5;
    private Button bgButton6;
    /**
     * Battery and time-tick receivers are registered on the application context, so onPause
     * unregisters them from that same context.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
    /**
     * Pushed into the book view by refreshReader and updateBatteryInfo.
     */
    String batteryInfo = "";
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    private AudioManager audioManager;
    /**
     * Names ReadBroadcastReceiver; it is passed to the media-button methods found by reflection.
     */
    private ComponentName mediaButtonReceiverName;
    private BroadcastReceiver readBroadcastReceiver = new ReadBroadcastReceiver(this);
    private GridView menuGrid;
    public SliProgressDialog loadingDialog = null;
    /**
     * Fed only through postMessage, which stops sending once exiting is true.
     */
    final Handler messageHandler = new MessageHandler(this);
    /**
     * Set by exitReader; while true, postMessage drops messages and onResume skips
     * registerReceivers.
     */
    boolean exiting = false;
    /**
     * True when the last progress change came from the user; onStopTrackingTouch moves the book
     * only then.
     */
    private boolean progressTracking = false;
    private Toast toast = null;
    /**
     * Looked up once in the static block below and left null when AudioManager lacks the method;
     * callers check for null before invoking.
     */
    static private Method registerMediaButtonMethod;
    static private Method unregisterMediaButtonMethod;
    /**
     * Guard that stops onChannelGroupChecked from reacting to the clearCheck calls it makes
     * itself.
     */
    Boolean updatingChannels = false;
    /**
     * Last speed returned by setSpeed, shown in a toast; it is static, so every instance of this
     * activity shares it.
     */
    private static int playbackSpeed;
    static {
        // The media button registration methods are not present on every platform version
        try {
            if (registerMediaButtonMethod == null)
                registerMediaButtonMethod = AudioManager.class.getMethod("registerMediaButtonEventReceiver",
                        new Class[] { ComponentName.class });
            if (unregisterMediaButtonMethod == null)
                unregisterMediaButtonMethod = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver",
                        new Class[] { ComponentName.class });
        } catch (NoSuchMethodException nsme) {
            // unsupported
        }
        playbackSpeed = 0;
    }

    /**
     * Returns half the straight-line distance between pointers 0 and 1. For pointers at (0,0) and
     * (60,80) the distance is 100 and the result is 50. If reflection fails, both coordinates come
     * back as -1.
     */
    private static float getTouchSpacing(MotionEvent motionEvent) {
        return (float) Math.sqrt((getPointerX(motionEvent, 0) - getPointerX(motionEvent, 1))
                * (getPointerX(motionEvent, 0) - getPointerX(motionEvent, 1))
                + (getPointerY(motionEvent, 0) - getPointerY(motionEvent, 1))
                * (getPointerY(motionEvent, 0) - getPointerY(motionEvent, 1))) / 2;
    }

    /**
     * Calls MotionEvent.getX(int) by reflection and returns -1 when the lookup or the call throws.
     * The stack trace is printed and the call does not throw.
     */
    private static float getPointerX(MotionEvent motionEvent, int index) {
        float pointerX = -1;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Method method = clazz.getMethod("getX", int.class);
            pointerX = (Float) method.invoke(motionEvent, index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pointerX;
    }

    /**
     * Same as getPointerX but for the Y coordinate, with -1 on failure.
     */
    private static float getPointerY(MotionEvent motionEvent, int index) {
        float pointerY = -1;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Method method = clazz.getMethod("getY", int.class);
            pointerY = (Float) method.invoke(motionEvent, index);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pointerY;
    }

    /**
     * True when MotionEvent has getX(int). getMethod throws when the method is absent instead of
     * returning null, so in that case the catch returns false.
     */
    private static boolean supportsMultiTouch() {
        boolean v = true;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Method method = clazz.getMethod("getX", new Class[] { int.class });
            if (method != null)
                return v;
            else
                return false;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns 0 when reflection fails. In onTouchEvent a count of 0 means neither a pinch nor a
     * gesture is handled, and the event is still reported as consumed.
     */
    private static int getPointerCount(MotionEvent motionEvent) {
        int count = 0;
        try {
            Class clazz = Class.forName("android.view.MotionEvent");
            Method method = clazz.getMethod("getPointerCount");
            count = (Integer) method.invoke(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * A pinch is handled only with exactly two pointers. Single-pointer events, and all events
     * when multi-touch is unsupported, go to the gesture detector, whose result is returned; other
     * events return true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean v = true;
        int pointerCount = 1;
        int action = 0;

        try {

            if (multiTouchSupported) {
                // Masking with 255 keeps the low byte of the action and drops the pointer index
                // bits, so the comparisons below see the plain action code.
                action = (event.getAction() & 255);
                pointerCount = getPointerCount(event);

                // A two-finger pinch changes the font scale
                if (pointerCount == 2) {
                    // Action code 5 records the starting spacing, which later move events (and
                    // code 6) compare against.
                    if (action == 5) {
                        touchStartSpacing = getTouchSpacing(event);
                    }

                    if (action == MotionEvent.ACTION_MOVE || action == 6) {
                        touchCurrentSpacing = getTouchSpacing(event);
                        // Example: start 50, current 56 gives a difference of 6, which is above 5,
                        // so the font grows and the start becomes 56. Smaller moves pile up until
                        // one step passes 5. The baseline moves even when AppSettings.touchScale
                        // is off, so turning it on mid-pinch does not apply the saved-up distance
                        // at once.
                        if (touchCurrentSpacing - touchStartSpacing > 5) {
                            if (AppSettings.touchScale) {
                                increaseFontScale();
                            }
                            touchStartSpacing = touchCurrentSpacing;

                        } else if (touchStartSpacing - touchCurrentSpacing > 5) {
                            if (AppSettings.touchScale) {
                                decreaseFontScale();
                            }
                            touchStartSpacing = touchCurrentSpacing;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pointerCount == 1 || !multiTouchSupported) {
            if (this.gestureDetector != null)
                v = this.gestureDetector.onTouchEvent(event);
        }

        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_SWITCH_CHARSET && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(1);
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.scrollPageBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // showMenu does nothing while the menu is already open, so Menu does not close it
            // here.
            showMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A repeat count of 0 keeps a held Back key from posting the message more than once.
            postMessage(5, "exit");
        } else {
            v = super.onKeyDown(keyCode, event);
        }

        return v;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean v = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // While auto-scroll runs, volume up raises the speed and volume down lowers it.
                // Otherwise volume up turns back a page and volume down turns forward.
                if (AppSettings.autoModeRunning) {
                    playbackSpeed = applySpeed(true);

                    showToast("speed=" + playbackSpeed);
                } else {
                    this.scrollPageBy(-1);
                }
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (AppSettings.autoModeRunning) {
                    playbackSpeed = applySpeed(false);

                    showToast("speed=" + playbackSpeed);
                } else {
                    this.scrollPageBy(1);
                }
            }
            break;
        default:
            v = super.dispatchKeyEvent(event);
            break;
        }

        return v;
    }

    /**
     * Runs from onResume unless exiting is set. It reopens the book as well as registering
     * receivers, so each resume re-reads book.his. Each step has its own try, so one failure does
     * not block the later registrations.
     */
    final void registerReceivers() {
        try {

            long position;
            // Preferences must be loaded before openBook, whose refresh reads values such as the
            // font scale from AppSettings.
            AppSettings.loadAllPreferences(this);
            AppSettings.applyActivityWindow(this);

            if (this.historyPath == null)
                historyPath = bookRoot + "/content.txt";
            position = loadReadPosition();
            // A negative stored position is treated as the start of the book.
            if (position < 0)
                position = 0;
            openBook(historyPath, position);
            progressBar.setProgress(bookView.getProgress());
            titleView.setText(bookName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.getApplicationContext().registerReceiver(this.batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter passFilter = new IntentFilter();
            passFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            // Maximum priority lets this receiver be among the first to get media-button
            // broadcasts.
            passFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(this.readBroadcastReceiver, passFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                if (registerMediaButtonMethod != null)
                    registerMediaButtonMethod.invoke(this.audioManager, mediaButtonReceiverName);
            } catch (InvocationTargetException ite) {
                Throwable cause = ite.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                else if (cause instanceof Error)
                    throw (Error) cause;
                else
                    throw new RuntimeException(ite);
            } catch (IllegalAccessException ie) {
                // unexpected
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.getApplicationContext().registerReceiver(this.timeTickReceiver,
                    new IntentFilter(Intent.ACTION_TIME_TICK));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any negative delta turns one page back and zero or positive turns one page forward; the size
     * of the delta is ignored.
     */
    private void scrollPageBy(int delta) {
        if (delta < 0) {
            this.bookView.scrollPage(true);
        } else {
            this.bookView.scrollPage(false);
        }
    }

    /**
     * Wraps the code and text in a Bundle under "msgid" and "msg" for messageHandler. Nothing is
     * sent once exiting is true, so work queued during exit does not start.
     */
    private void postMessage(int code, String text) {
        if (!this.exiting) {
            Message msg = this.messageHandler.obtainMessage();
            Bundle bd = new Bundle();
            bd.putString("msg", text);
            bd.putInt("msgid", code);
            msg.setData(bd);
            this.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Image backgrounds come from the cache by path, else are decoded and cached. A file image
     * that fails to decode falls back to the built-in image for item.imageIndex, cached under
     * "resource" plus its id. If both are null, the drawable wraps a null bitmap. Colour
     * backgrounds skip decoding.
     */
    private void applyBgItem(Button btn, BgItem item) {
        if (item.useImage) {
            Bitmap bm = null;
            boolean apply_other_picture = false;
            if (item.sdcardImage) {
                String path = item.imagePath;
                bm = BitmapCache.getBitmap(path);
                if (bm == null || bm.isRecycled()) {
                    bm = BookFileUtil.decodeBitmapFile(path, 8, Bitmap.Config.RGB_565);
                    if (bm != null) {
                        BitmapCache.putBitmap(path, bm);
                    }
                }
                if (bm == null) {
                    apply_other_picture = true;
                }
            }

            if (!item.sdcardImage || apply_other_picture) {
                int id = AppSettings.getIconResource(item.imageIndex);
                String path = "resource" + id;
                bm = BitmapCache.getBitmap(path);
                if (bm == null || bm.isRecycled()) {
                    bm = BookFileUtil.decodeResourceBitmap(this.getResources(), id, 8, Bitmap.Config.RGB_565);
                    if (bm != null) {
                        BitmapCache.putBitmap(path, bm);
                    }
                }
            }
            btn.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
        } else {
            btn.setBackgroundColor(item.backColor);
        }
        // Only the first two characters of the mode name show; "Night" becomes "Ni" and a
        // one-letter name is used as is.
        if (item.modeName != null && item.modeName.length() > 0) {
            String t = item.modeName;
            if (t.length() > 2) {
                btn.setText(t.substring(0, 2));
            } else {
                btn.setText(t);
            }
        }
        btn.setTextColor(item.frontColor);

    }

    /**
     * Inflates the menu and wires every control. It runs from onCreate and again from
     * onConfigurationChanged, so each run replaces all menu fields, menuItems and the popup, and
     * onCreate must read bookName first because the title is set here.
     */
    private void initMenuViews() {
        this.menuView = View.inflate(this, 2130903091, null);
        this.channelButtons = new RadioButton[6];
        this.channelButtons[0] = (RadioButton) this.menuView.findViewById(2131165285);
        this.channelButtons[1] = (RadioButton) this.menuView.findViewById(2131165286);
        this.channelButtons[2] = (RadioButton) this.menuView.findViewById(2131165287);
        this.channelButtons[3] = (RadioButton) this.menuView.findViewById(2131165289);
        this.channelButtons[4] = (RadioButton) this.menuView.findViewById(2131165290);
        this.channelButtons[5] = (RadioButton) this.menuView.findViewById(2131165291);
        for (int i = 0; i < this.channelButtons.length; i++) {
            // The tag holds the button's index, 0 to 5. showMenu checks the button at
            // AppSettings.tunPageMode, so that value must stay within this range.
            this.channelButtons[i].setTag(Integer.valueOf(i));
            this.channelButtons[i].setOnClickListener(new ChannelClickListener(this));
        }
        this.modeRadioGroup = (RadioGroup) this.menuView.findViewById(2131165283);
        this.firstRadioGroup = (RadioGroup) this.menuView.findViewById(2131165284);
        this.secondRadioGroup = (RadioGroup) this.menuView.findViewById(2131165288);
        this.firstRadioGroup.setOnCheckedChangeListener(new FirstGroupCheckedListener(this));
        this.secondRadioGroup.setOnCheckedChangeListener(new SecondGroupCheckedListener(this));
        this.primaryMenuLayout = (LinearLayout) this.menuView.findViewById(2131165324);
        this.primaryMenuLayout.setVisibility(View.VISIBLE);
        this.secondaryMenuLayout = (LinearLayout) this.menuView.findViewById(2131165325);
        this.secondaryMenuLayout.setVisibility(View.GONE);
        this.prevChapterButton = (Button) this.menuView.findViewById(2131165319);
        this.prevChapterButton.setOnClickListener(new PrevChapterClickListener(this));
        this.nextChapterButton = (Button) this.menuView.findViewById(2131165321);
        this.nextChapterButton.setOnClickListener(new NextChapterClickListener(this));
        this.speedButton = (Button) this.menuView.findViewById(2131165320);
        this.speedButton.setOnClickListener(new SpeedClickListener(this));
        this.screenDirButton = (Button) this.menuView.findViewById(2131165322);
        this.screenDirButton.setOnClickListener(new ScreenDirClickListener(this));
        this.exitButton = (Button) this.menuView.findViewById(2131165323);
        this.exitButton.setOnClickListener(new ExitClickListener(this));
        this.titleView = (TextView) this.menuView.findViewById(2131165318);
        this.titleView.setText(this.bookName);
        this.topMenuLayout = (LinearLayout) this.menuView.findViewById(2131165256);
        this.pageSizeLayout = (LinearLayout) this.menuView.findViewById(2131165356);
        this.fontSizeLayout = (LinearLayout) this.menuView.findViewById(2131165360);
        this.lineSpacingLayout = (LinearLayout) this.menuView.findViewById(2131165363);
        this.gridLayout = (LinearLayout) this.menuView.findViewById(2131165359);
        Button firstStepButton = (Button) this.menuView.findViewById(2131165272);
        Button secondStepButton = (Button) this.menuView.findViewById(2131165273);
        this.menuGrid = (GridView) this.menuView.findViewById(2131165364);
        this.progressInput = (EditText) this.menuView.findViewById(2131165361);
        this.jumpButton = (Button) this.menuView.findViewById(2131165362);
        this.progressBar = (SeekBar) this.menuView.findViewById(2131165336);
        this.progressBar.setOnSeekBarChangeListener(this);
        // Wide screens get six menu columns, narrow ones three
        int columns = AppSettings.tempCounterA / (int) (90.0F * AppSettings.lineScale) >= 6 ? 6 : 3;
        this.menuGrid.setNumColumns(columns);
        this.menuItems = new ArrayList();
        IconLabel shrinkItem = new IconLabel();
        shrinkItem.icon = this.getResources().getDrawable(2130837547);
        shrinkItem.label = "缩小";
        this.menuItems.add(shrinkItem);
        IconLabel enlargeItem = new IconLabel();
        enlargeItem.icon = this.getResources().getDrawable(2130837506);
        enlargeItem.label = "放大";
        this.menuItems.add(enlargeItem);
        IconLabel scrollItem = new IconLabel();
        scrollItem.icon = this.getResources().getDrawable(R.drawable.move);
        scrollItem.label = "滚动";
        this.menuItems.add(scrollItem);
        IconLabel chapterItem = new IconLabel();
        chapterItem.icon = this.getResources().getDrawable(2130837643);
        chapterItem.label = "目录";
        this.menuItems.add(chapterItem);
        IconLabel progressItem = new IconLabel();
        progressItem.icon = this.getResources().getDrawable(2130837583);
        progressItem.label = "进度";
        this.menuItems.add(progressItem);
        IconLabel backItem = new IconLabel();
        backItem.icon = this.getResources().getDrawable(2130837638);
        backItem.label = "返回";
        this.menuItems.add(backItem);
        this.menuAdapter = new MenuAdapter(this, this.menuItems);
        this.menuGrid.setAdapter(this.menuAdapter);
        this.menuGrid.setOnItemClickListener(new MenuItemClickListener(this));
        // The popup fills the screen in both directions (-1 as width and height) and is focusable,
        // so it takes keys while shown.
        this.menuPopup = new PopupWindow(this.menuView, -1, -1, true);
        // A background drawable is set so outside touches can dismiss the popup; colour 0 is fully
        // transparent.
        ColorDrawable drawable = new ColorDrawable(0);
        this.menuPopup.setBackgroundDrawable(drawable);
        this.menuPopup.setOutsideTouchable(true);
        this.menuPopup.setFocusable(true);
        this.menuPopup.setTouchable(true);
        this.menuView.setFocusableInTouchMode(true);
        this.bgButton1 = (Button) this.menuView.findViewById(2131165237);
        this.bgButton2 = (Button) this.menuView.findViewById(2131165238);
        this.bgButton3 = (Button) this.menuView.findViewById(2131165239);
        this.bgButton4 = (Button) this.menuView.findViewById(2131165240);
        this.bgButton5 = (Button) this.menuView.findViewById(2131165241);
        this.bgButton6 = (Button) this.menuView.findViewById(2131165242);
        this.bgButton1.setOnClickListener(new BgMode1ClickListener(this));
        this.bgButton2.setOnClickListener(new BgMode2ClickListener(this));
        this.bgButton3.setOnClickListener(new BgMode3ClickListener(this));
        this.bgButton4.setOnClickListener(new BgMode4ClickListener(this));
        this.bgButton5.setOnClickListener(new BgMode5ClickListener(this));
        this.bgButton6.setOnClickListener(new BgMode6ClickListener(this));
        this.jumpButton.setOnClickListener(new JumpClickListener(this));
        secondStepButton.setOnClickListener(new SecondStepClickListener(this));
        firstStepButton.setOnClickListener(new FirstStepClickListener(this));
        this.menuView.setOnKeyListener(new MenuKeyListener(this));
        this.menuView.setOnClickListener(new MenuViewClickListener(this));
        // Installed after MenuKeyListener on the same view, so this listener is the one that ends
        // up registered.
        this.menuView.setOnKeyListener(new PopupKeyListener(this));
        this.menuGrid.setOnTouchListener(new GridTouchListener(this));
        this.menuGrid.setOnKeyListener(new GridKeyListener(this));
        this.menuPopup.setOnDismissListener(new MenuDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.exiting = false;
        this.setContentView(R.layout.select_book);
        ((AareadApp) this.getApplicationContext()).ensureInitialized();

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        this.bookName = extras.getString("bookname");
        this.bookRoot = extras.getString("bookroot");

        this.rootLayout = (ViewGroup) this.findViewById(R.id.book_view_make_layout);
        this.bookView = (TxtBookView) this.findViewById(R.id.book_view_make);
        // The menu must exist before any resume, since registerReceivers sets progressBar and
        // titleView.
        this.initMenuViews();

        this.bookView.addListener(this);
        // Checked once here; the result stays fixed for this instance.
        this.multiTouchSupported = supportsMultiTouch();
        // The book view is also the gesture listener, so single-finger gestures reach it through
        // onTouchEvent.
        this.gestureDetector = new GestureDetector(this, this.bookView);
        try {

            // Window and root backgrounds are cleared and caching settings changed so the book
            // view can paint the background itself (see openBook). Failures are only printed.
            this.getWindow().setBackgroundDrawable(null);
            this.getWindow().getDecorView().setWillNotDraw(false);
            this.getWindow().getDecorView().setDrawingCacheEnabled(false);
            this.getWindow().getDecorView().setWillNotCacheDrawing(false);
            this.getWindow().getDecorView().setBackgroundDrawable(null);

            this.rootLayout.setBackgroundDrawable(null);
            this.rootLayout.setAlwaysDrawnWithCacheEnabled(false);
            this.rootLayout.setDrawingCacheEnabled(false);
            this.rootLayout.setWillNotCacheDrawing(false);
            this.rootLayout.setWillNotDraw(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSettings.configChanged = true;
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Built here so it is ready before onResume passes it to the media-button registration.
        this.mediaButtonReceiverName = new ComponentName(this.getPackageName(),
                ReadBroadcastReceiver.class.getName());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (hasFocus && AppSettings.fullScreen) {
                View localView = getWindow().getDecorView();
                if (this.windowFocusHelper == null) {
                    this.windowFocusHelper = new WindowFocusHelper(localView);
                    this.windowFocusHelper.attach();
                } else {

                    this.windowFocusHelper.reapply();
                }
            }
        } catch (Exception ex) {
            // focus handling is best effort
        }
    }

    /**
     * A single Toast is reused, so a new message replaces the text of the one on screen instead of
     * queuing another.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, 1000);
        }
        toast.setText(msg);
        toast.show();

    }

    /**
     * Posts message code 3, pauses the view, then loads the file at the byte position with the
     * book's chapter.rule path. It then refreshes paint and header, asks for a redraw and repaints
     * the root background.
     */
    private void openBook(String path, long position) {
        this.postMessage(3, "");
        if (this.bookView != null) {
            this.bookView.doPause();
        }
        this.bookView.initBook(path, position, true, true, this.bookRoot + "/chapter.rule", null);
        this.refreshReader();
        this.bookView.postInvalidate();
        this.bookView.paintBackGround(this.rootLayout);
    }

    @Override
    public void beforeBookDelete() {
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (8 == request) {
            AppSettings.configChanged = true;
        }
        if (2 == request) {
            if (Activity.RESULT_OK == result) {
                Bundle extras = data.getExtras();

                if (extras != null) {

                    String chapter = extras.getString("chapter");
                    long lastReadPosition = extras.getLong("position", 0);

                    try {
                        String locationFile = this.bookRoot + "/book.his";
                        File f = new File(locationFile);
                        f.createNewFile();
                        FileOutputStream s = new FileOutputStream(f);
                        DataOutputStream ds = new DataOutputStream(s);
                        // Writes the same 8-byte long format that loadReadPosition reads; opening
                        // the stream replaces any earlier content.
                        ds.writeLong(lastReadPosition);
                        ds.close();
                        s.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
            // The menu is closed after a chapter pick whatever the result code was.
            if (this.menuPopup.isShowing()) {
                this.menuDismissPending = true;
                this.menuPopup.dismiss();
            }
        }
    }

    @Override
    public void onAutoMove(int autostyle) {
        toggleAutoScroll(autostyle);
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

    @Override
    public void onBookDelete() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.menuPopup != null) {
            // Rebuild the menu for the new configuration, reopening it if it was visible
            boolean showing = this.menuPopup.isShowing();
            if (showing) {
                this.menuPopup.dismiss();
            }
            this.initMenuViews();
            if (showing) {
                this.showMenu();
            }
        }
    }

    /**
     * Returns the speed the book view reports after one step up or down.
     */
    private int applySpeed(boolean increase) {
        return this.bookView.setSpeed(increase);
    }

    @Override
    public void onPageUp(PageEventSwitch p) {

    }

    @Override
    public void onPageDown(PageEventSwitch p) {

    }

    @Override
    public void onPageNormal(PageEventSwitch p) {

    }

    /**
     * Picks the text of the background button for state 1 to 6, or button 1 for any other value,
     * and shows it on speedButton; state 4 uses bgButton4's text. Also resets the title and sets
     * the screen-direction label from AppSettings.screenDir 0, 1 or 2; other values leave the old
     * label.
     */
    private void refreshMenuLabels(int state) {
        String label;

        switch (state) {
        case 1:
            label = this.bgButton1.getText().toString();
            break;
        case 2:

            label = this.bgButton2.getText().toString();
            break;
        case 3:

            label = this.bgButton3.getText().toString();
            break;
        case 4:

            label = this.bgButton4.getText().toString();
            break;
        case 5:
            label = this.bgButton5.getText().toString();
            break;
        case 6:
            label = this.bgButton6.getText().toString();
            break;
        default:
            label = this.bgButton1.getText().toString();
            break;
        }
        this.titleView.setText(this.bookName);
        this.speedButton.setText(label);
        switch (AppSettings.screenDir) {
        case 0:
            this.screenDirButton.setText("自动");
            break;
        case 1:
            this.screenDirButton.setText("竖向");
            break;
        case 2:
            this.screenDirButton.setText("横向");
            break;
        default:
            break;
        }

        this.menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageTop(PageEventSwitch p) {
        // Both the top and the end of the book post the same code 333.
        postMessage(333, "");
    }

    @Override
    public void onPageEnd(PageEventSwitch p) {
        postMessage(333, "");
    }

    /**
     * The position is saved first, before auto-scroll is turned off or the view paused.
     * Auto-scroll is turned off by toggling it, which relies on AppSettings.autoModeRunning being true
     * at this point. Each unregister is tried separately, because unregistering a receiver that is
     * not registered throws.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            this.saveReadPosition();
            // Toggling while the flag is true turns auto-scroll off; see the class note above.
            if (AppSettings.autoModeRunning) {
                this.toggleAutoScroll(AppSettings.pageTurnCount);
            }
            if (this.bookView != null) {
                this.bookView.doPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Unregistered from the application context because registerReceivers registered it
            // there.
            this.getApplicationContext().unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                if (unregisterMediaButtonMethod != null)
                    unregisterMediaButtonMethod.invoke(this.audioManager, mediaButtonReceiverName);
            } catch (InvocationTargetException ite) {
                Throwable cause = ite.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                else if (cause instanceof Error)
                    throw (Error) cause;
                else
                    throw new RuntimeException(ite);
            } catch (IllegalAccessException ie) {
                System.err.println("unexpected " + ie);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.unregisterReceiver(this.readBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.getApplicationContext().unregisterReceiver(this.timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (this.rootLayout.getBackground() != null) {
                this.rootLayout.setVisibility(View.GONE);
                Drawable drawable = this.rootLayout.getBackground();
                this.rootLayout.setBackgroundColor(0);
                StyleHelper.recycleDrawable(drawable);
                this.rootLayout = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.bookView != null) {
                this.bookView.setVisibility(View.GONE);
                // Both recycle calls are made, first recycle then doRecycle, before the reference
                // is cleared.
                this.bookView.recycle();
                this.bookView.doRecycle();
                this.bookView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionChanged() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set from code (setProgress in showMenu and stepProgress) reset the flag to
        // false, so only a drag by the user moves the book on release.
        progressTracking = fromUser;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.exiting) {
            this.registerReceivers();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (this.progressTracking && this.bookView != null) {
            this.bookView.changeProgress(progress);
            // "####.##" with US symbols writes at most two decimals with a '.' separator: 12.3456
            // becomes "12.35" and 7.0 becomes "7". The dot lets Float.parseFloat in
            // jumpToInputProgress read the value back.
            DecimalFormat df = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.US));
            String pg = "" + df.format(this.bookView.getdoubleProgress());
            this.progressInput.setText(pg);
        }
    }

    /**
     * Flips AppSettings.autoModeRunning first; every later step reads the new value. Starting
     * passes the mode to the view, sets default speed 121 for mode 2 and begins scrolling;
     * stopping calls stopAuto. The menu entry at index 2 and the toast then show the new state.
     */
    private void toggleAutoScroll(int mode) {
        AppSettings.autoModeRunning = !AppSettings.autoModeRunning;
        if (this.menuPopup.isShowing()) {
            this.menuPopup.dismiss();
        }
        String message = (!AppSettings.autoModeRunning) ? "停止自动滚屏" : "开始自动滚屏\n使用音量键可调整速度";
        if (AppSettings.autoModeRunning) {
            this.bookView.startAuto(mode);
            if (mode == 2) {
                this.bookView.setdefaultspeed(121);
            }
            this.bookView.doautoscroll();
        } else {
            this.bookView.stopAuto();
        }

        boolean autoRunning = AppSettings.autoModeRunning;
        IconLabel item = (IconLabel) menuItems.get(2);
        if (autoRunning) {

            item.icon = this.getResources().getDrawable(R.drawable.not);
            item.label = "停止";
        } else {

            item.icon = this.getResources().getDrawable(R.drawable.move);
            item.label = "滚动";
        }
        menuAdapter.notifyDataSetChanged();

        this.showToast(message);
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window attributes; other flags keep their values.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams param = this.getWindow().getAttributes();
            param.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(param);
        } else {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setAttributes(params);
        }
    }

    /**
     * Shows either the item grid or the font-size and line-spacing panels, hiding the other pair;
     * pageSizeLayout is not touched.
     */
    private void setGridVisible(boolean visible) {
        if (visible) {
            this.menuGrid.setVisibility(View.VISIBLE);
            this.gridLayout.setVisibility(View.VISIBLE);
            this.fontSizeLayout.setVisibility(View.GONE);
            this.lineSpacingLayout.setVisibility(View.GONE);
        } else {
            this.menuGrid.setVisibility(View.GONE);
            this.gridLayout.setVisibility(View.GONE);
            this.fontSizeLayout.setVisibility(View.VISIBLE);
            this.lineSpacingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTrancate() {
    }

    @Override
    public void onSurfaceCreated() {
        if (this.bookView != null) {
            this.bookView.makePage();
        }
    }

    @Override
    public void onBackground(int arg0) {

    }

    /**
     * Applies changed preferences: reloads them, applies window settings, pauses and resumes any
     * screenControl, marks the configuration changed, then reopens the book at the saved position.
     * Callers save the new preference before calling this, since loadAllPreferences reads from
     * storage.
     */
    final void reloadSettings() {
        try {

            long position;
            AppSettings.loadAllPreferences(this);
            AppSettings.applyActivityWindow(this);
            if (this.screenControl != null) {
                this.screenControl.pause(this.leaving);
                if (this.screenControl == null) {
                    this.screenControl = new ScreenControl(this);
                }
                this.screenControl.resume(true);
            }

            AppSettings.configChanged = true;
            if (this.historyPath == null)
                historyPath = bookRoot + "/content.txt";
            position = loadReadPosition();
            if (position < 0)
                position = 0;
            openBook(historyPath, position);
            progressBar.setProgress(bookView.getProgress());
            titleView.setText(bookName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void setChangePopEnabled(boolean enabled) {
        if (this.bookView != null) {
            this.bookView.setChangePop(enabled);
        }
    }

    /**
     * Does nothing while the menu is showing. It saves the position first, then refreshes every
     * control from current settings, shows the popup at the bottom centre and turns full screen
     * off.
     */
    final void showMenu() {

        if (!this.menuPopup.isShowing()) {
            this.saveReadPosition();
            try {
                // A tunPageMode outside 0 to 5 throws here; the exception is printed and the menu
                // still opens.
                this.channelButtons[AppSettings.tunPageMode].setChecked(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            this.primaryMenuLayout.setVisibility(View.VISIBLE);
            this.secondaryMenuLayout.setVisibility(View.GONE);
            // The six background slots are read again on each opening, so edits made in the
            // background-mode screen appear the next time.
            BgItem item = AppSettings.getBgItem(1, this);
            this.applyBgItem(this.bgButton1, item);
            item = AppSettings.getBgItem(2, this);
            this.applyBgItem(this.bgButton2, item);
            item = AppSettings.getBgItem(3, this);
            this.applyBgItem(this.bgButton3, item);
            item = AppSettings.getBgItem(4, this);
            this.applyBgItem(this.bgButton4, item);
            item = AppSettings.getBgItem(5, this);
            this.applyBgItem(this.bgButton5, item);
            item = AppSettings.getBgItem(6, this);
            this.applyBgItem(this.bgButton6, item);

            refreshMenuLabels(AppSettings.bgMode);
            progressBar.setProgress(bookView.getProgress());
            if (this.bookView != null) {
                DecimalFormat df = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.US));
                String pg = "" + df.format(this.bookView.getdoubleProgress());
                this.progressInput.setText(pg);
                this.menuPopup.showAtLocation(this.bookView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            this.setGridVisible(true);
            this.setChangePopEnabled(true);
            this.setFullScreen(false);
            this.menuGrid.setSelected(true);
            this.menuGrid.bringToFront();
            this.menuPopup.update();
            refreshReader();
        }
    }

    @Override
    public void onMenuShow() {
        if(this.menuPopup == null)
            return;
        if (this.menuPopup.isShowing()) {
            this.menuPopup.dismiss();
        } else {
            this.showMenu();
        }
    }

    /**
     * Each step adds 0.2 and is capped at AppSettings.pageHeightDp; 1.0 becomes 1.2. The value is
     * saved and the view redrawn.
     */
    final void increaseFontScale() {
        AppSettings.fontScale += 0.2;
        if (AppSettings.fontScale > AppSettings.pageHeightDp) {
            AppSettings.fontScale = AppSettings.pageHeightDp;
        }
        this.saveFontScale();
        refreshReader();
    }

    /**
     * Each step subtracts 0.2 and is floored at AppSettings.shadowRatio, then saved and redrawn
     * like the increase.
     */
    final void decreaseFontScale() {
        AppSettings.fontScale -= 0.2;
        if (AppSettings.fontScale < AppSettings.shadowRatio) {
            AppSettings.fontScale = AppSettings.shadowRatio;
        }
        this.saveFontScale();
        refreshReader();
    }

    /**
     * Re-reads paint scale, pushes battery text and book name, and sets the header with the file
     * size in whole kilobytes. Integer division rounds down: 51200 bytes gives "50K" and 1500
     * gives "1K".
     */
    private void refreshReader() {
        if (this.bookView != null) {
            this.bookView.initMpaintScale();
            this.bookView.setBatinfo(batteryInfo);

            String name = this.bookName;
            this.bookView.setBookname(name);
            bookView.setCurrentHead("%", name, (bookView.getFileLong() / 1024) + "K");
            this.bookView.changeScreen(false);
        }
    }

    /**
     * Stored as a string under "fontScale"; commit writes it before returning, so a reload right
     * after sees it.
     */
    private void saveFontScale() {
        SharedPreferences settings = this.getSharedPreferences("aareaderconfig", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String fontScale = String.valueOf(AppSettings.fontScale);
        editor.putString("fontScale", fontScale);
        editor.commit();
    }

    /**
     * Overwrites book.his with the view's current position as one 8-byte long. createNewFile has
     * no effect when the file exists, and failures are printed, not thrown.
     */
    private void saveReadPosition() {
        try {
            String locationFile = this.bookRoot + "/book.his";
            File f = new File(locationFile);
            f.createNewFile();
            FileOutputStream s = new FileOutputStream(f);
            DataOutputStream ds = new DataOutputStream(s);
            ds.writeLong(this.bookView.getposition());
            ds.close();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when book.his is missing or cannot be read, for example when it holds fewer than 8
     * bytes.
     */
    private long loadReadPosition() {
        long position = 0;
        String locationFile = this.bookRoot + "/book.his";
        File f = new File(locationFile);
        if (f.exists()) {

            try {
                FileInputStream s = new FileInputStream(f);
                DataInputStream ds = new DataInputStream(s);
                position = ds.readLong();
                ds.close();
                s.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    // Entry points used by the menu listeners and the message handler

    static void requestAutoScroll(ShuReadActivity activity, int mode) {
        // Turns auto-scroll on or off for the given activity, using mode only when turning it on.
        activity.toggleAutoScroll(mode);
    }

    /**
     * Sends through postMessage, so nothing is sent once the activity is exiting.
     */
    static void sendReaderMessage(ShuReadActivity activity, int code, String text) {
        activity.postMessage(code, text);
    }

    // Keeps only one of the two radio groups checked at a time
    static void onChannelGroupChecked(ShuReadActivity activity, RadioGroup group, int checkedId) {
        // clearCheck reports -1, which the checkedId test ignores; the updatingChannels flag also
        // blocks the nested callback. A check in either group therefore clears the other without
        // looping.
        if (group != null && checkedId >= 0 && !activity.updatingChannels) {
            if (group == activity.firstRadioGroup) {
                activity.updatingChannels = true;
                activity.secondRadioGroup.clearCheck();
                activity.updatingChannels = false;
            } else if (group == activity.secondRadioGroup) {
                activity.updatingChannels = true;
                activity.firstRadioGroup.clearCheck();
                activity.updatingChannels = false;
            }
        }
    }

    /**
     * Saves the mode, sets the speed-button label from that slot, then reloads so the reader
     * repaints with the new background.
     */
    static void changeBgMode(ShuReadActivity activity, int mode) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("aareaderconfig", 0).edit();
        BgManager.saveBgMode(editor, mode);
        editor.commit();
        activity.refreshMenuLabels(mode);
        activity.reloadSettings();
        activity.setFullScreen(false);
    }

    /**
     * Each call builds a new dialog and replaces the stored reference; the previous dialog is not
     * dismissed here.
     */
    static void showLoadingDialog(ShuReadActivity activity, String message) {
        try {
            activity.loadingDialog = new SliProgressDialog(activity);
            activity.loadingDialog.setProgressStyle(0);
            activity.loadingDialog.setIndeterminate(false);
            activity.loadingDialog.setCancelable(true);
            activity.loadingDialog.setCanceledOnTouchOutside(false);
            activity.loadingDialog.setMessage(message);
            activity.loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void applyFullScreen(ShuReadActivity activity, boolean fullScreen) {
        activity.setFullScreen(fullScreen);
    }

    /**
     * Uses bookView without a null check, so it only works before onDestroy clears it.
     */
    static void updateBatteryInfo(ShuReadActivity activity) {
        activity.bookView.setBatinfo(activity.batteryInfo);
    }

    /**
     * Moves the bar by step only when the result stays within 0 to 100; from 98 a step of 5 would
     * give 103 and nothing changes, with no clamping.
     */
    static void stepProgress(ShuReadActivity activity, int step) {
        int progress = activity.progressBar.getProgress() + step;
        if (progress >= 0 && progress <= 100) {
            activity.progressBar.setProgress(progress);
            activity.bookView.changeProgress(progress);
            DecimalFormat df = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.US));
            activity.progressInput.setText("" + df.format(activity.bookView.getdoubleProgress()));
        }
    }

    /**
     * Saves the mode string under "tunpagemode" and reloads, which reopens the book with the new
     * setting.
     */
    static void changeTurnPageMode(ShuReadActivity activity, String mode) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("aareaderconfig", 0).edit();
        editor.putString("tunpagemode", mode);
        editor.commit();
        activity.reloadSettings();
    }

    /**
     * Runs only once: exiting is set before finish(), so later calls, resumes and posted messages
     * are skipped.
     */
    static void exitReader(ShuReadActivity activity) {
        if (!activity.exiting) {
            activity.exiting = true;
            if (activity.bookView != null) {
                activity.bookView.setVisibility(View.GONE);
            }
            activity.finish();
        }
    }

    /**
     * Request code 8 makes onActivityResult mark the configuration changed when this screen
     * returns.
     */
    static void openBgModeConfig(ShuReadActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BgModeConfigActivity.class);
        intent.putExtra("bgmode", String.valueOf(AppSettings.bgMode));
        activity.startActivityForResult(intent, 8);
    }

    // Cycles the screen direction: auto, portrait, landscape
    static void cycleScreenDirection(ShuReadActivity activity) {
        // From 2 the next value is 3, which wraps to 0, so the order is 0, 1, 2, 0. The label is
        // chosen from AppSettings.screenDir as read after reloadSettings.
        int next = AppSettings.screenDir + 1;
        int direction = next > 2 ? 0 : next;
        SharedPreferences.Editor editor = activity.getSharedPreferences("aareaderconfig", 0).edit();
        editor.putString("screendir", String.valueOf(direction));
        editor.commit();
        activity.reloadSettings();
        switch (AppSettings.screenDir) {
        case 0:
            activity.screenDirButton.setText("自动");
            break;
        case 1:
            activity.screenDirButton.setText("竖向");
            break;
        case 2:
            activity.screenDirButton.setText("横向");
            break;
        default:
            break;
        }
        activity.setFullScreen(false);
    }

    /**
     * Starts settings with an empty bundle under request code 8, like the background-mode screen.
     */
    static void openSettings(ShuReadActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        intent.putExtras(new Bundle());
        activity.startActivityForResult(intent, 8);
    }

    /**
     * Passes the current chapter index and uses request code 2, so a chosen position comes back
     * through onActivityResult.
     */
    static void openChapterExplorer(ShuReadActivity activity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("chapterindex", activity.bookView.getChapterIndex());
        intent.putExtras(bundle);
        intent.setClass(activity, ChapterExplorerActivity.class);
        activity.startActivityForResult(intent, 2);
    }

    static void hideMenuGrid(ShuReadActivity activity) {
        activity.setGridVisible(false);
    }

    /**
     * Inputs below 0 become 0 and inputs above 100 become 100: -5 gives 0, 150 gives 100, 42.5
     * gives 42.5 with the bar at 42. Text that is not a number throws in parseFloat and nothing
     * moves.
     */
    static void jumpToInputProgress(ShuReadActivity activity) {
        try {
            float progress = 100.0F;
            float clamped = 0.0F;
            float parsed = Float.parseFloat(activity.progressInput.getText().toString());
            if (!(parsed < 0.0F)) {
                clamped = parsed;
            }
            if (!(clamped > 100.0F)) {
                progress = clamped;
            }
            activity.bookView.changeProgress(progress);
            activity.progressBar.setProgress((int) progress);
        } catch (Exception e) {
            // ignore input that is not a number
        }
    }

    static void disableChangePop(ShuReadActivity activity) {
        activity.setChangePopEnabled(false);
    }

    /**
     * Receives the broadcasts registered in registerReceivers and is named by the media-button
     * component in onCreate. The system builds it with no activity when it delivers to the
     * component.
     */
    public static class ReadBroadcastReceiver extends BroadcastReceiver {
        final ShuReadActivity activity;

        /**
         * A public no-argument constructor lets the system create the receiver from its component
         * name.
         */
        public ReadBroadcastReceiver() {
            this.activity = null;
        }

        /**
         * Used for the instance the activity registers itself in registerReceivers.
         */
        public ReadBroadcastReceiver(ShuReadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean mediaButtonIntent = Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction());
        }
    }
}
