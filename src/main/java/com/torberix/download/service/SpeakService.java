/*
 * Service that claims audio focus and media-button handling when it is created and gives both up
 * when it is destroyed. On creation it requests focus, through AudioFocusRequest from API 26 after
 * starting playback of R.raw.failed, or through the older stream-based call below that. Only if
 * focus is granted does it set up a MediaSessionCompat on API 21 and up, or register the receiver
 * component by reflection on older versions. onDestroy releases whatever registerMediaButton
 * managed to set up.
 */
package com.torberix.download.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.torberix.MediaButtonReceiver;
import com.torberix.R;
import com.torberix.util.Logger;

import java.lang.reflect.Method;

public class SpeakService extends Service 
{
	/**
	 * Resolved once in the static initializer; each stays null when AudioManager lacks the method,
	 * and callers check for null before invoking.
	 */
	private static Method registerMethod;
	private static Method unregisterMethod;
	AudioFocusRequest focusRequest;
	AudioManager.OnAudioFocusChangeListener focusListener;
	private AudioManager audioManager;
	private ComponentName receiverName;
	
	MediaSessionCompat mediaSession;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	static 
	{
		loadMediaButtonMethods();
	}

	private static void loadMediaButtonMethods() 
	{
		try 
		{
			if (registerMethod == null) 
			{
				registerMethod = AudioManager.class.getMethod(
						"registerMediaButtonEventReceiver", ComponentName.class);
			}
			if (unregisterMethod == null) 
			{
				unregisterMethod = AudioManager.class.getMethod(
						"unregisterMediaButtonEventReceiver", ComponentName.class);
			}
			
		} catch (NoSuchMethodException e) {
		}
	}
	
	@TargetApi(21)
	final void handleFocusChange(boolean isFocus) 
	{
		sendMediaButtonBroadcast();
	}
	
	

	@Override
	public void onCreate() 
	{
		super.onCreate();
		registerMediaButton();
	}

	
	@TargetApi(8)
	private void registerMediaButton()
	{
		// API 7 and below return before any field is set, so unregisterMediaButton later stops at
		// its null checks.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) 
		{
			return;
		}

		Logger.log(" registerMedia2018()  ...........");
		this.focusListener = new AudioFocusListener(this);

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		receiverName = new ComponentName( this.getPackageName(),
				MediaButtonReceiver.class.getName());
		final boolean hasAudioFocusRequest = Build.VERSION.SDK_INT >= 26;
		int focusResult;
		if( !hasAudioFocusRequest )
		{
			focusResult = audioManager.requestAudioFocus(focusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
		else
		{
			
			// The MediaPlayer is handed to its own completion listener together with this service,
			// and playback starts before focus is requested.
			MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.failed);
			PlayerCompletionListener lis = new PlayerCompletionListener(this, player);
			player.setOnCompletionListener(lis);
			player.start();

			// Accepting delayed gain lets requestAudioFocus answer AUDIOFOCUS_REQUEST_DELAYED;
			// that result fails the GRANTED check below, so neither a session nor a receiver is
			// set up.
			focusRequest =
					new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_MEDIA)
									.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
									.build())
							.setAcceptsDelayedFocusGain(true)
							.setOnAudioFocusChangeListener(focusListener)
							.build();
			focusResult = audioManager.requestAudioFocus(focusRequest);
		}

		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResult) 
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
				setUpMediaSession();
			}
			else 
			{
				try
				{
					if( registerMethod == null )
					{
						return;
					}
					
					registerMethod.invoke(audioManager, receiverName);
				} 
				catch (Exception ignored) 
				{
				}
			}
		} 
		
	}

	@TargetApi(21)
	private void setUpMediaSession() 
	{
		mediaSession = new MediaSessionCompat(getApplicationContext(), "com.torberix");
		mediaSession.setCallback(new MediaButtonCallback(this));
		// These flags make the session receive media-button and transport-control events, which
		// are delivered to the MediaButtonCallback built from this service.
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
				| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		
		// The session starts as paused at position 0 with speed 1.0, and the action mask lists
		// each control it advertises.
		PlaybackStateCompat state = new PlaybackStateCompat.Builder()
				.setActions(
						PlaybackStateCompat.ACTION_PLAY |
								PlaybackStateCompat.ACTION_PAUSE
								| PlaybackStateCompat.ACTION_REWIND
								| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
								| PlaybackStateCompat.ACTION_SKIP_TO_NEXT
								| PlaybackStateCompat.ACTION_FAST_FORWARD
								| PlaybackStateCompat.ACTION_PLAY_PAUSE)
				.setState(PlaybackStateCompat.STATE_PAUSED, 0, 1.0f).build();
		mediaSession.setPlaybackState(state);
		mediaSession.setActive(true) ;
	}
	

	private void unregisterMediaButton() 
	{
		Logger.log(" unRegisterMedia2018()  ...........");

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) 
		{
			return;
		}

		if (audioManager == null | receiverName == null) 
		{
			return;
		}

		final boolean hasAudioFocusRequest = Build.VERSION.SDK_INT >= 26;
		// Focus is abandoned through the same API it was requested with: the listener below API
		// 26, the stored request from 26 up.
		if( !hasAudioFocusRequest )
		{
			if (focusListener != null) 
			{
				audioManager.abandonAudioFocus(focusListener);
			}
		}
		else
		{
			if( focusRequest != null )
			{
				audioManager.abandonAudioFocusRequest(focusRequest);
			}
		}
		try
		{
			if( unregisterMethod != null )
			{
				unregisterMethod.invoke(audioManager, receiverName);
			}
		} 
		catch (Exception ignored) 
		{ 
		}
		
		// The callback is cleared and the session deactivated before release, so no more events
		// reach this service.
		if (mediaSession != null) 
		{
			mediaSession.setCallback(null);
			mediaSession.setActive(false);
			mediaSession.release();
		}
		
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		unregisterMediaButton();
	}
	
	/**
	 * The intent carries only the action from MediaButtonReceiver.mediaAction and no component, so
	 * it reaches any receiver registered for that action.
	 */
	final void sendMediaButtonBroadcast() {
		Intent button = new Intent();
		button.setAction(MediaButtonReceiver.mediaAction);
		sendBroadcast(button);
	}
	
}
