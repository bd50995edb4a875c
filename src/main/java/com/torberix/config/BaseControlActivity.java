/*
 * Runs a control screen that turns hardware keys, headset media buttons and on-screen buttons into
 * one-byte commands, codeZero for previous and codeOne for next, and hands each to the
 * ControlModes sender on a new thread. The sender is opened in onCreate and closed by
 * releaseControl from onDestroy, after which sendKeyCommand does nothing. onResume redraws the
 * cost text into the book view and registers the screen-state receiver, which onPause removes.
 * When headset control is on, the media-button receiver and SpeakService are started alongside it,
 * and speakServiceRunning tracks whether both are active.
 */
package com.torberix.config;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.torberix.BaseActivity;
import com.torberix.MediaButtonReceiver;
import com.torberix.R;
import com.torberix.cache.CostLayout;
import com.torberix.download.service.SpeakService;
import com.torberix.util.ChineseConverter;
import com.torberix.util.ControlModes;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.CommBookView;

public class BaseControlActivity extends BaseActivity {
	private CommBookView mBookView = null;
	private CostLayout mCostLayout = null;

	/**
	 * Non-null between onCreate and releaseControl; sendKeyCommand checks it before every send.
	 */
	ControlModes keySender;

	private boolean speaking = false;
	/**
	 * True only after startMediaReceiver has registered the receiver and started SpeakService
	 * without an exception; stopMediaReceiver clears it.
	 */
	private boolean speakServiceRunning = false;

	private BroadcastReceiver mediaButtonReceiver = new MediaButtonHandler(this);
	private BroadcastReceiver mScreenReceiver = new BaseControlScreenReceiver(this);

	private void updateCostText() {
		String costText = getResources().getString(R.string.costtext);
		// hzMode 1 converts the text to traditional characters and 2 to simplified; any other
		// value shows the resource text unchanged.
		switch (AppSettings.hzMode) {
			case 1:
				costText = ChineseConverter.toTraditional(costText);
				break;
			case 2:
				costText = ChineseConverter.toSimplified(costText);
				break;
		}

		mBookView.loadTextContent(costText);
		mBookView.setCostLayout(mCostLayout);
		mBookView.invalidatePage(true);
	}

	void sendKeyCommand(final byte command) {
		if (keySender != null) {
			// The second byte stays 0, so codeOne is sent as {codeOne, 0}; each command runs on
			// its own thread so key handling never waits for the send.
			final byte[] cs = new byte[2];
			cs[0] = command;
			final SendKeyRunnable skc = new SendKeyRunnable(this, cs);
			new Thread(skc).start();
		}
	}

	final void setWindowAlpha(final float orginalAlpha, final float unpressAlpha) {
		final Window window = getWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = unpressAlpha;
		window.setAttributes(params);
	}

	private void setSpeaking(final boolean speaking) {
		this.speaking = speaking;
	}

	private void registerScreenReceiver() {
		// Each registration has its own try, so a failure with the screen receiver still lets the
		// media receiver be synced; errors from syncing are dropped without logging.
		try {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			this.registerReceiver(this.mScreenReceiver, filter);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		try {
			syncMediaReceiver();
		} catch (Exception ex) {
		}
	}

	final void setBrFlag(boolean val) {
		AppSettings.bgRecycle = val;
	}

	private void releaseControl() {
		if (keySender != null) {
			keySender.close();
			keySender = null;
		}
		stopMediaReceiver();
	}

	private boolean isSpeaking() {
		return speaking;
	}

	private boolean tryHandleKey() {
		// With headset control on, a key is consumed only while speaking or when bgRecycle is set,
		// and consuming it also marks the screen as speaking.
		if (!AppSettings.headsetControl) {
			return false;
		}
		if (isSpeaking() || AppSettings.bgRecycle) {
			setSpeaking(true);
			return true;
		}
		return false;
	}

	private void syncMediaReceiver() {
		try {
			// The receiver is started only if not running and stopped only if running, so repeated
			// onResume calls do not register it twice.
			if (!AppSettings.headsetControl) {
				if (speakServiceRunning) {
					stopMediaReceiver();
				}
			} else {
				if (!speakServiceRunning) {
					startMediaReceiver();
				}
			}
		} catch (Exception ex) {
		}
	}

	private void startMediaReceiver() {
		// Cleared first so an early return or exception leaves the flag false; it becomes true
		// only after both registration and startService succeed.
		speakServiceRunning = false;
		if (!AppSettings.headsetControl) {
			return;
		}
		if (android.os.Build.VERSION.SDK_INT <= 7) {
			return;
		}
		try {
			final IntentFilter filter = new IntentFilter();
			filter.addAction(MediaButtonReceiver.mediaAction);
			// Maximum priority puts this receiver ahead of lower-priority receivers when the media
			// action is sent as an ordered broadcast.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mediaButtonReceiver, filter);
			final Intent speakIntent = new Intent(this, SpeakService.class);
			startService(speakIntent);
			speakServiceRunning = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void stopMediaReceiver() {
		if (android.os.Build.VERSION.SDK_INT <= 7) {
			return;
		}
		try {
			// Unregistering a receiver that is not registered throws; catching it lets the service
			// still be stopped and the flag still be cleared.
			unregisterReceiver(mediaButtonReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			final Intent speakIntent = new Intent(this, SpeakService.class);
			stopService(speakIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		speakServiceRunning = false;
	}

	void onMediaEvent(final int gesture) {
		Logger.debug("mMediaReceiver " + gesture);
		// Every gesture maps to the next command; the gesture value is only logged.
		sendKeyCommand((byte)ControlModes.codeOne);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int code = event.getScanCode();
		// Matched on the scan code and only on key down; when tryHandleKey declines, the event
		// falls through to the volume-key handling below.
		if (((code == 87) || (code == 126)) || ((code == 127) || (code == 86)
				|| (code == 85) || (code == 79))) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (tryHandleKey()) {
					return true;
				}
			}
		}

		// When enabled, volume up and media previous send codeZero, volume down and media next
		// send codeOne; both down and up events of these keys are consumed, but only down sends.
		if (AppSettings.valueKeyEnabled) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						sendKeyCommand((byte)ControlModes.codeZero);
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						sendKeyCommand((byte)ControlModes.codeOne);
					}
					break;
				default:
					return super.dispatchKeyEvent(event);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onCreate(final Bundle state) {
		AppSettings.applyTheme(this);
		super.onCreate(state);
		this.setContentView(R.layout.probe);

		((Button)this.findViewById(R.id.ProbeLink)).setOnClickListener(new BaseControlModeBListener(this));
		((Button)this.findViewById(R.id.prev)).setOnClickListener(new BaseControlModeCListener(this));
		((Button)this.findViewById(R.id.speak)).setOnClickListener(new ButtonPrevListener(this));
		((Button)this.findViewById(R.id.next)).setOnClickListener(new BaseControlModeEListener(this));
		((Button)this.findViewById(R.id.cancel)).setOnClickListener(new BaseControlCloseListener(this));
		((CheckBox)this.findViewById(2131558700)).setOnCheckedChangeListener(new ProbeCheckListener(this));

		keySender = new ControlModes(this);
		keySender.open(9134, 9133);

		mCostLayout = (CostLayout)this.findViewById(R.id.costlayout);
		mCostLayout.setBackgroundDrawable(null);
		mCostLayout.setWillNotDraw(false);

		mBookView = (CommBookView)this.findViewById(R.id.probeview);
		mBookView.addListener(new BookViewListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after super.onDestroy inside a try so a failing close does not break teardown.
		try {
			releaseControl();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// A key code of 0 is replaced by the scan code, so keys without an Android key code are
		// matched against the same case labels.
		if (keyCode == 0) {
			keyCode = event.getScanCode();
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// page keys of the supported devices, given as key codes or scan codes
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case 94:
				case KeyEvent.KEYCODE_PAGE_UP:
				case 105:
				case 125:
					sendKeyCommand((byte)ControlModes.codeZero);
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case 95:
				case KeyEvent.KEYCODE_PAGE_DOWN:
				case 106:
				case 126:
					sendKeyCommand((byte)ControlModes.codeOne);
					return true;
			}
		}

		if ((keyCode == 87) || (keyCode == 126) || (keyCode == 127) || (keyCode == 86)
				|| (keyCode == 85) || (keyCode == 79)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (tryHandleKey()) {
					return true;
				}
				// Without wired-key support the key is reported as unhandled here instead of being
				// passed to the superclass.
				if (!AppSettings.wireKeyEnabled) {
					return false;
				}
				sendKeyCommand((byte)ControlModes.codeOne);
				return true;
			}
		} else if (keyCode == 88) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (tryHandleKey()) {
					return true;
				}
				if (!AppSettings.wireKeyEnabled) {
					return false;
				}
				sendKeyCommand((byte)ControlModes.codeZero);
				return true;
			}
		}

		// Menu is swallowed; back on its first press closes the screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			this.unregisterReceiver(mScreenReceiver);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.updateCostText();
		registerScreenReceiver();
	}
}
