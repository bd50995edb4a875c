/*
 * Drives the TTS engine lifecycle for page reading. checkTtsData starts the platform's voice-data
 * check with request code defaultCode, and the host activity must pass the result to
 * onActivityResult. On a pass, onActivityResult replaces any engine and calls initTts. Otherwise
 * it shows an alert and, for bad or missing data, also opens the voice-data installer. The engine
 * becomes usable once TtsInitListener sets loaded; load then speaks text and release stops it.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.torberix.AareadApp;
import com.torberix.util.Logger;

import java.util.HashMap;

/**
 * Speaks text through Android TextToSpeech. The `speaking` flag is set by load when it queues an
 * utterance, cleared by the utterance callback and polled by release.
 */
public class TtsSpeaker extends AbstractPageLoader{
	TextToSpeech tts;
	TextToSpeech.OnUtteranceCompletedListener utteranceListener;
	boolean idle = true;
	boolean speaking = false;
	
	public TtsSpeaker(Activity act) {
		super(act);
		utteranceListener = new UtteranceListener(this);
		// The request code that checkTtsData passes and onActivityResult matches.
		defaultCode = 110;
	}

	// 初始化TTS
	private void initTts(Context context) {
		Logger.log("initTTS_new");
		// An existing engine is kept, so a new one is created only after onActivityResult has shut
		// down and nulled the old one.
		if (tts != null) {
			return;
		}

		loaded = false;
		Logger.log("new  TextToSpeech");
		// Uses the application context, which outlives the activity. Readiness arrives later in
		// TtsInitListener.onInit, so loaded stays false until then.
		tts = new TextToSpeech(context.getApplicationContext(),
				new TtsInitListener(this, context));
		Logger.log("new  TextToSpeech  end");
	}

	private void showAlert(String sTitle, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(sTitle).setMessage(message)
				.setPositiveButton(AareadApp.getResourceString(2131362176), new CancelOnClickListener(this)).create()
				.show();
	}

	private void openTtsInstaller() {
		try {
			Intent installIntent = new Intent();
			installIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
			activity.startActivity(installIntent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == defaultCode) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				// 释放旧的语音引擎后重新初始化
				if (tts != null) {
					tts.stop();
					tts.shutdown();
					tts = null;
				}
				Logger.log("onActivityResult new  TextToSpeech");
				initTts(activity);

				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				// 需要的语音数据已损坏
				// 缺少需要语言的语音数据
				// 缺少需要语言的发音数据
				// 这三种情况都表示语音数据有问题，需要重新下载安装需要的语音数据
				showAlert(
						"提示",
						"没有语音引擎，"
								+ "建议您安装科大讯飞的语音+作为语音引擎，详细说明在\"关于\"里面。");
				openTtsInstaller();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				// Unlike the other failure cases, this one resets AppSettings.pageTurnCount and
				// opens no installer.
				AppSettings.pageTurnCount=0;
				// 检查失败
				showAlert(
						"提示",
						"没有语音引擎，"
								+ "建议您安装科大讯飞的语音+作为语音引擎，详细说明在\"关于\"里面。");
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	public void load(String path) {
		// Set only when an utterance is queued, so a call with no engine leaves nothing for release
		// to wait on.
		if (tts != null) {
			speaking = true;
			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			// The utteranceId entry is what makes the engine report completion to
			// UtteranceListener. QUEUE_FLUSH drops any text still queued.
			myHashAlarm.put("utteranceId", String.valueOf(handle));
			tts.speak(path, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
			idle = false;
		}
	}

	@Override
	public void release() {
		// idle is set before stop so that a completion callback triggered by stop does not call
		// onFinish.
		idle=true;
		if (tts != null) {
			tts.stop();
			// Blocks the calling thread, polling every 10 ms and ignoring interruptions, until
			// UtteranceListener clears speaking.
			while(speaking)try { Thread.sleep(10);} catch (Exception e) {}
		}
	}

	// 校验TTS数据
	public void checkTtsData() {
		try {
			Intent checkIntent = new Intent();
			checkIntent
					.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			activity.startActivityForResult(checkIntent,defaultCode);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void release2() {
		idle = true;
		if(tts!=null){
			// The listener is detached before shutdown so that no late completion reaches the
			// callback.
			tts.setOnUtteranceCompletedListener(null);
			tts.shutdown();
		}
		activity=null;
	}

	public boolean isSpeaking() {
		if(tts==null)
			return false;
		else
			return tts.isSpeaking();
	}
}
