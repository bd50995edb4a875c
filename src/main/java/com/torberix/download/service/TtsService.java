/*
 * Foreground service that, while it exists, listens for screen-off and user-present broadcasts and
 * keeps an ongoing notification whose tap opens VipImageActivity. It supports starting only, since
 * onBind returns null. notificationShown makes repeated showNotify or hideNotify calls no-ops
 * until the state flips, and onDestroy undoes both the notification and the receiver registration.
 */
package com.torberix.download.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.torberix.R;
import com.torberix.util.Logger;
import com.torberix.vipimage.VipImageActivity;

public class TtsService extends Service 
{	
	private boolean notificationShown = false;
	private TtsScreenReceiver screenReceiver;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		screenReceiver = new TtsScreenReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered in code rather than the manifest, because the system delivers
		// ACTION_SCREEN_OFF only to receivers registered at runtime; onDestroy unregisters it.
		registerReceiver(screenReceiver, filter);
		showNotify();
		
		Logger.log("TtsService  onCreate......................");
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("TtsService  onDestroy......................");
		hideNotify();

		if (screenReceiver != null)
		{
			unregisterReceiver(screenReceiver);
		}
		
		notificationShown = false;
	}
	
	public void showNotify()
	{
		Logger.log("TtsService  showNotify......................");
		if( !notificationShown )
		{
			startForegroundNotification();
			notificationShown = true;
		}
	}
	

	public void hideNotify()
	{
		Logger.log("TtsService  hideNotify.....................");
		if( notificationShown )
		{
			try
			{
				// Passing true also removes the notification; a failure is ignored and the flag is
				// cleared either way.
				stopForeground(true);
			}
			catch(Exception e)
			{
			}
			notificationShown = false;
		}
	}
	
	void startForegroundNotification()
	{
    	try
    	{
	        Intent openIntent = new Intent(this, VipImageActivity.class);
	        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent contentIntent = PendingIntent.getActivity(
	                this, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        
			String ns = Context.NOTIFICATION_SERVICE;
			
			NotificationManager nm = (NotificationManager) getSystemService(ns);
			Notification notification = null;
			// Below API 26 no channel exists, so the compat builder is used without one.
			if( Build.VERSION.SDK_INT < 26 )
			{
				NotificationCompat.Builder b = new NotificationCompat.Builder(this);
				notification = b.setContentTitle("\u6b63\u5728\u6717\u8bfb")
				   .setContentIntent(contentIntent)
				   .setAutoCancel(false)
				   .setOngoing(true)
				   .setSmallIcon(R.drawable.icon16)
				   .getNotification();
			} 
			else 
			{
				String channelId = "1";
				
				NotificationChannel channel = new NotificationChannel(channelId,"channel_name_1",NotificationManager.IMPORTANCE_DEFAULT);
				// The channel is made silent so the ongoing notification posts without a sound.
				channel.setSound(null, null);
				nm.createNotificationChannel(channel);
				Notification.Builder builder = new Notification.Builder(this)
				.setChannelId(channelId)
				.setContentTitle("\u6b63\u5728\u6717\u8bfb")
				.setContentIntent(contentIntent)
				.setAutoCancel(false)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon16);
				
				notification = builder.build();
			}
			
	        // Any exception while building or posting the notification is swallowed here.
	        startForeground(1973, notification);
	    	Logger.log("TtsService  startForeground......................");
        }
        catch( Exception  e )
        {
        }
	}
	
	
}
