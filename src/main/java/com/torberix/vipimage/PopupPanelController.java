/*
 * Builds and runs a popup of speech settings with three checkbox-plus-seek-bar pairs: speech rate,
 * pitch and timer. The constructor inflates the layout, wires listener objects that share this
 * controller's package-private fields, and loads those fields from AppSettings. The listeners edit
 * the fields and call onSettingsChanged, which writes AppSettings and the preferences file and
 * then calls the ActionCallback. Tapping the panel toggles the controls layout. One AutoHideTask
 * posted on the handler hides the layout 3 seconds after the popup is shown, the controls are
 * revealed or a setting is saved, and listeners cancel that hide before acting.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.torberix.AareadApp;
import com.torberix.style.ReadStyle;

import java.text.DecimalFormat;

/**
 * 弹出面板包装类
 */
public class PopupPanelController {
	private Activity activity;
	private ActionCallback callback;
	LinearLayout controlsLayout;
	CheckBox speechCheck, pitchCheck, timerCheck;
	SeekBar rateSeek, pitchSeek, timeSeek;
	PopupWindow popup = null;
	boolean useSpeech = false;
	boolean usePitch = false;
	float speechRate = 1.0f;
	float pitchRate = 1.0f;
	int timeMinutes = 0;
	boolean setOnTime = false;
	/**
	 * Formats with two decimal places and at least one integer digit, so 1.5 shows as 1.50 in the
	 * checkbox labels.
	 */
	DecimalFormat format = new DecimalFormat("##0.00");
	private View rootView;
	/**
	 * Cleared on each show and set by CloseClickListener, for whatever handles the dismissal to
	 * read.
	 */
	public boolean dismissedByUser = false;
	public boolean closedByButton = false;
	public boolean showLineControl = false;
	/**
	 * Bound to the Looper of the thread that constructs the controller, and AutoHideTask runs on
	 * that thread.
	 */
	Handler handler = new Handler();
	/**
	 * A single shared instance, so removeCallbacks in cancelAutoHide removes every pending post of
	 * it.
	 */
	Runnable hideRunnable = new AutoHideTask(this);
	private ImageButton menuButton;
	private ImageButton closeButton;
	private ImageButton actionButton;

	public PopupPanelController(Activity activity, ActionCallback callback) {
		this.activity = activity;
		this.callback = callback;
		this.initViews();
	}

	final void cancelAutoHide() {
		handler.removeCallbacks(hideRunnable);
	}

	private void applyFullscreen(View view) {
		SystemUiHelper.applySystemUi(view);
	}

	private void scheduleAutoHide() {
		// This does not remove an earlier post, so callers that may already have one pending call
		// cancelAutoHide first.
		handler.postDelayed(hideRunnable, 3000);
	}

	private void initViews() {
		rootView = View.inflate(activity, com.torberix.R.layout.popuptts,
				null);
		ReadStyle.applyMenuPage(activity, rootView);
		// 获取控件
		pitchCheck = (CheckBox) rootView.findViewById(com.torberix.R.id.checkPitch);
		speechCheck = (CheckBox) rootView.findViewById(com.torberix.R.id.checkSpeech);
		timerCheck = (CheckBox) rootView.findViewById(com.torberix.R.id.checkTimer);
		timeSeek = (SeekBar) rootView.findViewById(com.torberix.R.id.sbTimer);
		pitchSeek = (SeekBar) rootView.findViewById(com.torberix.R.id.sbPitch);
		rateSeek = (SeekBar) rootView.findViewById(com.torberix.R.id.sbSpeech);
		controlsLayout = (LinearLayout) rootView.findViewById(com.torberix.R.id.tts_controls_layout);
		menuButton = (ImageButton) rootView.findViewById(com.torberix.R.id.menu_btnTtsMenu);
		closeButton = (ImageButton) rootView.findViewById(com.torberix.R.id.btnClose);
		actionButton = (ImageButton) rootView.findViewById(com.torberix.R.id.btnTtsClose);
		// The root view takes focus so that the key listeners set below receive key events.
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);
		closeButton.setOnClickListener(new CloseClickListener(this));
		rootView.setOnClickListener(new ContainerClickListener(this));
		rootView.setOnTouchListener(new ContainerTouchListener(this));

		// 创建PopupWindow
		popup = new PopupWindow(rootView, -1, -1, true);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Gives the popup a fully transparent background drawable.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popup.setBackgroundDrawable(dw);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.setTouchable(true);

		rootView.setOnKeyListener(new TtsKeyListener(this));
		controlsLayout.setOnKeyListener(new TtsKeyListener2(this));
		// Settings load last, after every view they touch has been looked up.
		initSettings();
	}

	final void toggleControls() {
		// A pending hide is removed first so that it cannot hide controls this call has just
		// shown.
		cancelAutoHide();
		if (controlsLayout != null) {
			if (controlsLayout.getVisibility() == View.VISIBLE) {
				controlsLayout.setVisibility(View.GONE);
			} else {
				controlsLayout.setVisibility(View.VISIBLE);
				// 3秒之后消失
				scheduleAutoHide();
			}
		}
	}

	private void initSettings() {
		initSpeechControls();
		initPitchControls();
		initTimerControls();

	}

	// 初始化定时器控件
	private void initTimerControls() {
		setOnTime = AppSettings.setOnTime;
		timeMinutes = AppSettings.setTime;
		timerCheck.setChecked(setOnTime);
		timerCheck.setText(AareadApp.getResourceString(com.torberix.R.string.isUseTimer) + timeMinutes
				+ AareadApp.getResourceString(com.torberix.R.string.setTimer));
		timerCheck.setOnCheckedChangeListener(new ToggleEnabledListener(this));
		timeSeek.setEnabled(setOnTime);
		// The timer bar's progress is the minute count itself, unlike the rate bars, which store
		// tenths.
		timeSeek.setProgress(timeMinutes);
		timeSeek.setOnSeekBarChangeListener(new ProgressTextListener(this));
		timeSeek.setOnTouchListener(new TouchUpListener(this));
	}

	// 初始化语速控件
	private void initSpeechControls() {
		speechRate = AppSettings.speechRate;
		useSpeech = AppSettings.useSpeech;
		speechCheck.setChecked(useSpeech);
		speechCheck.setText(AareadApp.getResourceString(com.torberix.R.string.speechRate) + format.format(speechRate));
		speechCheck.setOnCheckedChangeListener(new SpeechCheckListener(this));
		rateSeek.setEnabled(useSpeech);
		rateSeek.setMax(100);
		// Truncates to tenths for the 0–100 bar. A rate of 1.25 becomes progress 12, so a drag
		// yields 1.2, while an untouched rate keeps 1.25.
		int v = (int) (10 * speechRate);
		rateSeek.setProgress(v);
		rateSeek.setOnSeekBarChangeListener(new SpeechRateSeekListener(this));
		rateSeek.setOnTouchListener(new SpeechRateTouchListener(this));
	}

	// 初始化音调控件
	private void initPitchControls() {
		pitchRate = AppSettings.pitchRate;
		usePitch = AppSettings.usePitch;
		pitchCheck.setChecked(usePitch);
		pitchCheck.setText(AareadApp.getResourceString(com.torberix.R.string.pitchRate) + format.format(pitchRate));
		pitchCheck.setOnCheckedChangeListener(new PitchCheckListener(this));
		pitchSeek.setEnabled(usePitch);
		pitchSeek.setMax(100);
		// Uses the same tenths mapping as the speech bar, so a pitch of 0.85 gives progress 8.
		int v = (int) (10 * pitchRate);
		pitchSeek.setProgress(v);
		pitchSeek.setOnSeekBarChangeListener(new PitchSeekListener(this));
		pitchSeek.setOnTouchListener(new PitchTouchListener(this));
	}

	final void onSettingsChanged() {
		// Saving comes before the callback, so a callback that reads AppSettings sees the new
		// values.
		saveSettings();
		if (callback != null)
			callback.onAction();
		scheduleAutoHide();
	}

	private void saveSettings() {
		//设置应用程序变量值
		AppSettings.speechRate = this.speechRate;
		AppSettings.useSpeech = this.useSpeech;
		AppSettings.pitchRate = this.pitchRate;
		AppSettings.usePitch = this.usePitch;
		AppSettings.setOnTime = this.setOnTime;// 是否开启自动关机
		AppSettings.setTime = this.timeMinutes;// 定时时间
		// 保存到配置文件
		SharedPreferences settings = activity.getSharedPreferences("aareaderconfig", 0);
		SharedPreferences.Editor editor = settings.edit();		
		editor.putFloat("mSpeechRate", speechRate);
		editor.putBoolean("useSpeech", useSpeech);
		editor.putFloat("mPitchRate", pitchRate);
		editor.putBoolean("usePitch", usePitch);
		editor.putBoolean("mSetOnTime", setOnTime);// 是否开启自动关机
		editor.putInt("mSetTime", timeMinutes);// 定时时间
		// commit writes synchronously on the calling thread, which for the listeners here is the
		// thread that delivered the touch or check event.
		editor.commit();
	}

	/**
	 * Unlike the close button, this leaves dismissedByUser and closedByButton unchanged.
	 */
	public void dismiss() {
		if (popup != null && popup.isShowing())
			popup.dismiss();
	}

	public void setMenuClickListener(android.view.View.OnClickListener listener) {
		if (menuButton != null) {
			menuButton.setOnClickListener(listener);
		}
	}

	public void show(View parentView) {
		if (popup == null)
			initViews();
		if (popup == null)
			return;
		// A second show on a visible popup is ignored, which also avoids stacking another
		// auto-hide post.
		if (popup.isShowing())
			return;
		dismissedByUser = false;
		// The popup is shown while non-focusable, gets the system UI flags on its content view,
		// and only then becomes focusable again, with each change applied through update().
		popup.setFocusable(false);
		popup.update();
		popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		// 调整全屏
		if (AppSettings.fullScreen)
			applyFullscreen(popup.getContentView());
		popup.setFocusable(true);
		popup.update();
		// The controls hide on their own 3 seconds after the panel appears, unless a toggle or a
		// touched control cancels the hide.
		scheduleAutoHide();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (popup != null)
			popup.setOnDismissListener(listener);
	}

	public void setActionClickListener(android.view.View.OnClickListener listener) {
		if (actionButton != null)
			actionButton.setOnClickListener(listener);
	}
}
