/*
 * Starts and stops a status-bar indication that reading aloud is running, choosing how by Android
 * version. From API 26 it starts or stops the foreground TtsService. From 17 to 25 it posts a
 * notification built with Notification.Builder, and below 17 it builds one with the old
 * constructor and fills it by reflection. Both notifications share one id, and tapping either
 * reopens this activity's class as a launcher entry.
 */
package com.torberix.vipimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import java.lang.reflect.Method;

import com.torberix.download.service.TtsService;

public class TtsNotifier
{
	private Activity activity;
	/**
	 * One id for every notification this class posts, so a new post replaces the earlier one and
	 * cancelNotification() finds it.
	 */
	private int notificationId = 1973;

	public TtsNotifier(Activity activity)
	{
		this.activity = activity;
	}

	private void startTtsService()
	{
		try
		{
			Intent serviceIntent = new Intent(activity, TtsService.class);
			// startForegroundService exists only from API 26, and only that branch calls this
			// method; failures are ignored.
			activity.startForegroundService(serviceIntent);
		}
		catch( Exception ignored )
		{
		}
	}

	private void stopTtsService()
	{
		try
		{
			Intent serviceIntent = new Intent(activity, TtsService.class);
			activity.stopService(serviceIntent);
		}
		catch( Exception ignored )
		{
		}
	}

	public void cancelNotification()
	{
		NotificationManager manager;
		// From API 26 stopping the service is the whole job; older versions cancel the posted
		// notification by its id.
		if( Build.VERSION.SDK_INT >= 26 )
		{
			stopTtsService();
		}
		else
		{
			manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(notificationId);
		}
	}

	public void showNotification()
	{
		try
		{
			if( Build.VERSION.SDK_INT >= 17 )
			{
				if( Build.VERSION.SDK_INT >= 26 )
				{
					startTtsService();
				}
				else
				{
					showStatusNotification();
				}
			}
			else
			{
				showLegacyNotification();
			}
		}
		catch( Exception ignored )
		{
		}
	}

	@SuppressLint({"NewApi"})
	public void showStatusNotification()
	{
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Channel creation is reached only when this public method is called directly on 26 or
		// newer, because showNotification() calls it only below 26.
		if( Build.VERSION.SDK_INT >= 26 )
		{
			manager.createNotificationChannel(new NotificationChannel("torberixId", "torberixSpeak", NotificationManager.IMPORTANCE_HIGH));
		}
		
		Notification.Builder builder = new Notification.Builder(activity)
			.setTicker("正在朗读")
			.setSmallIcon(2130837609);
		Intent intent = new Intent(activity, activity.getClass());
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 134217728);
		if( Build.VERSION.SDK_INT >= 26 )
		{
			builder.setChannelId("torberixId");
		}
		Notification notification = builder
			.setContentIntent(pendingIntent)
			.setContentTitle("正在朗读")
			.setContentText("请点击回到阅读界面。")
			.build();
		// Ongoing keeps the notification from being swiped away, and auto cancel removes it once
		// tapped. The LED is set to blue with a 5000 ms on time.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		manager.notify(notificationId, notification);
	}

	public void showLegacyNotification()
	{
		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(2130837609, "正在朗读", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		Intent intent = new Intent(activity, activity.getClass());
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 134217728);
		try
		{
			// setLatestEventInfo is gone from newer SDKs, so it is looked up by reflection
			Method method = Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
			// The notification is posted only if the reflective call succeeds; otherwise the error
			// is printed and nothing appears.
			method.invoke(notification, activity, "正在朗读", "请点击回到阅读界面。", pendingIntent);
			manager.notify(notificationId, notification);
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
