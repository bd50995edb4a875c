/*
 * Long-running service that owns a BookDownloadQueue and hands bound clients the binder built from
 * UpdateBinderImpl. onCreate builds the ongoing update notification, choosing a channel-based, a
 * Builder-based or a legacy form by SDK level, and onStartCommand posts it through showNotify, so
 * building has to happen first. Both entry points create the queue if it is missing, then start or
 * stop the ControlServer according to AppSettings.acceptRemote. onDestroy removes the notification
 * and stops the server, and it ends the whole process when shouldExit is set.
 */
package com.torberix.download.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.R;
import com.torberix.util.ControlServer;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UpdateService extends Service 
{
	BookDownloadQueue updateManager = null;
	
	boolean shouldExit = false;
	
	private NotificationManager notificationManager;
	/**
	 * Filled in by showForegroundNotification and later posted as notification id 1 by showNotify.
	 */
	private Notification notification = null;

	/**
	 * One-element argument array for the reflected setForeground(boolean), reused by each call; a
	 * slot is set just before each invoke.
	 */
	private Object[] invokeArgs = new Object[1];
	
	/**
	 * Looked up only below API 5, where startForeground is unavailable.
	 */
	private Method setForegroundMethod;
	
	private boolean notificationShowing = false;
	
	private final UpdateServiceStub binder = new UpdateBinderImpl(this);	
	
	private ControlServer controlServer;
	
	private static final Class[] booleanParamTypes = new Class[] { Boolean.TYPE};
	
	private void showForegroundNotification()
	{
		// API 17 and up take buildModernNotification; for example, API 21 enters it and uses its
		// non-channel branch.
		if( Build.VERSION.SDK_INT >= 17)
		{
			buildModernNotification();
		}
		else
		{
			buildLegacyNotification();
		}
	}
	
	private void initForegroundCompat()
	{
		// From API 5 startForeground exists, so no reflection lookup or manager is needed.
		if( Build.VERSION.SDK_INT >= 5 )
		{
			return;
		}
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try
		{
			setForegroundMethod = getClass()
					.getMethod("setForeground", booleanParamTypes);
		} 
		catch (NoSuchMethodException e)
		{
			// Without either foreground API the service cannot stay in the foreground, so creation
			// fails outright.
			throw new IllegalStateException(
					"OS doesn't have Service.startForeground OR Service.setForeground!");
		}
	}
	
	private void startControlServerIfNeeded()
	{
		// Running this on every create and start makes it follow the current setting: false tears
		// a running server down, true starts one only if none exists.
		if( !AppSettings.acceptRemote )
		{
			stopControlServer();
		}
		
		if( AppSettings.acceptRemote && controlServer == null )
		{
			Logger.log("startControlServer......................");
			controlServer = new ControlServer(this);
			controlServer.start();
		}
	}
	
	final void stopControlServer()
	{
		if( controlServer != null )
		{
			Logger.log("stopControlServer......................");
			controlServer.stop();
			// Clearing the field lets a later start build a fresh server.
			controlServer = null;
		}
	}
	
	@SuppressLint("NewApi")
	private void buildModernNotification()
	{
		initForegroundCompat();

		if( Build.VERSION.SDK_INT >= 26 )
		{
			Intent serviceIntent = new Intent(this, LoginMainActivity.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this request code instead
			// of reusing its extras.
			PendingIntent contentIntent = PendingIntent.getActivity( this, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String channelId = "aareaderupdate";
			
			if( Build.VERSION.SDK_INT >= 26 )
			{	
				NotificationChannel channel = new NotificationChannel(channelId,"updatebook",
						NotificationManager.IMPORTANCE_DEFAULT);
				
				channel.setSound(null, null);
				nm.createNotificationChannel(channel);
				
				Notification.Builder builder = new Notification.Builder(this)
				.setChannelId(channelId) 
				.setContentTitle(AareadApp.getResourceString(R.string.app_update_title))
				.setContentText(AareadApp.getResourceString(R.string.app_update_message))
				.setContentIntent(contentIntent)
				.setAutoCancel(false)
				.setOngoing(true)
				.setSmallIcon(R.drawable.icon16);
				notification = builder.build();					
			}
		}
		else
		{
			// API 17 to 25 path; assigning FLAG_ONGOING_EVENT replaces whatever flags the builder
			// set.
			Intent intent = new Intent(this, LoginMainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder =
					new Notification.Builder(this)
					.setTicker(AareadApp.getResourceString(R.string.app_update_title))
					.setSmallIcon(R.drawable.icon16)
					.setContentIntent(pendingIntent)
					.setContentTitle(AareadApp.getResourceString( R.string.app_update_title))
					.setContentText(AareadApp.getResourceString( R.string.app_update_message ));
			notification = builder.build();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		}
	}
	
	private void buildLegacyNotification()
	{
		initForegroundCompat();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoginMainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification();
		notification.tickerText = AareadApp.getResourceString(R.string.app_update_title);
		notification.icon = R.drawable.icon16;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The notification already carries ticker, icon and ongoing flag, so if this reflective
		// call fails it still has those, without title or text.
		try
		{
			// setLatestEventInfo is looked up by reflection since it is missing on newer platforms
			Method m = Notification.class.getMethod( "setLatestEventInfo", Context.class, CharSequence.class,
					CharSequence.class, PendingIntent.class );
			
			m.invoke( notification, this, 
					AareadApp.getResourceString(R.string.app_update_title),
					AareadApp.getResourceString(R.string.app_update_message),
					pendingIntent );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	
	void invokeForegroundMethod(Method method,Object[] args) 
	{
		try
		{
			// Reflection failures are ignored, so a missing or failing setForeground leaves the
			// service's foreground state unchanged.
			method.invoke(this, args);
		} 
		catch (InvocationTargetException | IllegalAccessException e)
		{
		}
	}
	void cancelForeground(int notificationId)
	{
		try
		{
			if(Build.VERSION.SDK_INT >= 5 )
			{
				stopForeground(true);			
			}
			else
			{
				// Legacy path: the notification is removed first, then the service is marked not
				// foreground.
				notificationManager.cancel(notificationId);	
				invokeArgs[0] = false;
				invokeForegroundMethod(setForegroundMethod, invokeArgs);	
			}
		}
		catch( Exception e )	
		{
			
		}
	}
	
	void startForegroundNotification( int notifyId, Notification notify )
	{
		try
		{		
			if (android.os.Build.VERSION.SDK_INT >= 5) 
			{
				startForeground( notifyId, notify );		
			}
			else
			{
				// Legacy path: the service is marked foreground first, then the notification is
				// posted under the same id.
				invokeArgs[0] = true;
				invokeForegroundMethod(setForegroundMethod, invokeArgs);
				notificationManager.notify( notifyId, notify );
			}
		}
		catch( Exception e )
		{
			
		}
	}
	
	public void showNotify()
	{
		Logger.log("showNotify......................");
		if( !notificationShowing )
		{
			// Id 1 must match the id cancelForeground(1) removes in hideNotify.
			startForegroundNotification(1, notification);
			notificationShowing = true;
		}		
	}
	
	public void hideNotify()
	{
		Logger.log("hideNotify.....................");
		if( notificationShowing )
		{
			cancelForeground(1);
			notificationShowing = false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("onBind......................");
		// Every bind gets the same binder instance.
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log("onCreate......................");
		shouldExit = false;
		
		// Only builds the notification; it becomes visible when onStartCommand calls showNotify,
		// so a service that is only bound is never put in the foreground.
		showForegroundNotification();
		
		if( updateManager == null )
		{
			updateManager = new BookDownloadQueue( this.getApplicationContext(), this );
		}	
		
		startControlServerIfNeeded();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("onStartCommand......................");
		
		showNotify();
		
		if( updateManager == null )
		{
			updateManager = new BookDownloadQueue( this.getApplicationContext(), this );
		}
		
		startControlServerIfNeeded();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideNotify();
		// The server is stopped after the notification is removed and before any process exit.
		stopControlServer();
		
		if( shouldExit )
		{
			// Exits the whole process, taking every other component in it down as well.
			System.exit(0);
		}
		
	}	
	
	@Override  
    public boolean onUnbind(Intent intent)  
    {          
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again later.
        return true;  
    } 
}
