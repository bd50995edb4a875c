/*
 * Receives the asynchronous result of creating TtsSpeaker's TextToSpeech engine and either marks
 * the speaker ready or reports the failure. If the engine started and the default locale is
 * usable, it applies the saved rate and pitch where enabled, attaches the utterance listener, sets
 * loaded and handle, and reports progress. Each of the three failure paths shows a toast with the
 * code and locale name, clears loaded and opens the system TTS settings screen through
 * speaker.activity.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.torberix.util.Logger;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {

    TtsInitListener(TtsSpeaker ttsSpeaker, Context context) {
        this.speaker = ttsSpeaker;
        this.context = context;
    }

    public void onInit(int status) {
        Logger.log("onInit "+status);
        if (status == TextToSpeech.SUCCESS) {
        	Locale loc = Locale.getDefault();
        
        	int result = speaker.tts.isLanguageAvailable(loc);
        	// isLanguageAvailable returns a negative value for missing data or an unsupported
        	// language, so only non-negative results go on to setLanguage.
        	if(result>=0){
	        	result = speaker.tts.setLanguage(loc);
	        	
	            // Only an unsupported language fails here, so a missing-data result from
	            // setLanguage still counts as loaded.
	            if (result != TextToSpeech.LANG_NOT_SUPPORTED) {
	                if(AppSettings.useSpeech)
	                	speaker.tts.setSpeechRate(AppSettings.speechRate);
	                if(AppSettings.usePitch)
	                	speaker.tts.setPitch(AppSettings.pitchRate);
	                speaker.tts.setOnUtteranceCompletedListener(speaker.utteranceListener);
	                speaker.loaded=true;
	                // The current time becomes handle, which TtsSpeaker.load sends as the
	                // utterance id.
	                speaker.handle = System.currentTimeMillis ();
	                if (speaker.callback != null)
	                    speaker.callback.onProgress(status);
	            } else {
	                Toast.makeText(context, "没有支持的语音引擎(" + result + ")，语言是("+Locale.getDefault().getDisplayName()+")，建议您安装科大讯飞的语音+作为语音引擎，详细说明在\"关于\"里面。",
	                        Toast.LENGTH_SHORT).show();
	                speaker.loaded = false;
	                speaker.activity.startActivity(new Intent(
	                        "com.android.settings.TTS_SETTINGS"));
	            }
        	}else{
        		Toast.makeText(context, "没有支持的语音引擎(" + result + ")，语言是("+Locale.getDefault().getDisplayName()+")，建议您安装科大讯飞的语音+作为语音引擎，详细说明在\"关于\"里面。",
                        Toast.LENGTH_SHORT).show();
                speaker.loaded = false;
                speaker.activity.startActivity(new Intent(
                        "com.android.settings.TTS_SETTINGS"));
        	}
        } else {
            Toast.makeText(context, "语音引擎初始化错误(" + status + ")，语言是("+Locale.getDefault().getDisplayName()+")，建议您安装科大讯飞的语音+作为语音引擎，详细说明在\"关于\"里面。",
                    Toast.LENGTH_SHORT).show();
            speaker.loaded = false;
            speaker.activity.startActivity(new Intent(
                    "com.android.settings.TTS_SETTINGS"));
        }
    }

    final TtsSpeaker speaker;

    final Context context;
}
