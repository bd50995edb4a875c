/*
 * Collects device identifiers and clears references that system services keep to a finished
 * activity. getDeviceUniqueId returns a signature cached through BookFileUtil, or builds a UUID
 * from the lengths of Build fields and ANDROID_ID and caches it. getImei and getDeviceIdentifiers
 * read telephony IDs and fall back to that UUID when they get nothing. Below Android P,
 * fixInputMethodLeak first clears the Huawei gesture manager context, then uses reflection to null
 * InputMethodManager view fields that belong to the given activity. The other helpers read the
 * serial property, the Wi-Fi MAC and the names of the phone services that are available.
 */
package com.torberix.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torberix.download.BookFileUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class ActivityCleaner {
	
	public static String getDeviceUniqueId(Context context)
	{
		// The cached value is checked first, and any non-empty value is returned unchanged, so the
		// ID stays stable across calls and across the SDK checks below.
		String uniqueIdentifier = BookFileUtil.readUdSignature() ;
		if(uniqueIdentifier != null && uniqueIdentifier.length() > 0)
		{
			return uniqueIdentifier ;
		}
		// Each Build field adds one digit, its length mod 10, after the prefix. For example, a
		// MODEL of seven characters adds the digit 7.
		String m_szDevIDShort = "35" +
				(Build.BOARD.length()%10) + (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
		        (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
		        (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + (Build.TYPE.length()%10) +
		        (Build.USER.length()%10 ); //13 digits
		
		String m_szAndroidID = null ;
		try
		{
			// ANDROID_ID is read only on SDK 29 and above. Below that, m_szAndroidID stays null,
			// so the method returns null and saves nothing. Any lookup failure is swallowed with
			// the same result.
			if(Build.VERSION.SDK_INT >= 29)
			{
				m_szAndroidID = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
		}
		catch (java.lang.Exception e)
		{
			
		}
		if(m_szAndroidID == null || m_szAndroidID.trim().length() == 0 )
		{
			uniqueIdentifier = null ;
		}
		else
		{
		    // Each 32-bit hash code is widened with sign extension to fill one 64-bit half of the
		    // UUID. The same Build data and ANDROID_ID therefore always give the same string.
		    uniqueIdentifier = new UUID(m_szDevIDShort.hashCode(), m_szAndroidID.hashCode()).toString() ;
		}
	    if(uniqueIdentifier != null && uniqueIdentifier.length() > 0)
	    {
	    	// Only a non-empty result is saved, so a null result is worked out again on the next
	    	// call.
	    	BookFileUtil.saveUdSignature(uniqueIdentifier) ;
	    }
	    return uniqueIdentifier ;
	}
	
	/**
	 * Calls TelephonyManager.getDeviceId(int) through reflection. If the method is absent,
	 * telManager is not a TelephonyManager, or the call throws, the stack trace is printed and
	 * null is returned.
	 */
	public static String getDeviceIdForSlot(Object telManager,
			int slot)
	{
		String id = null ;
		try {
			
			Class<?> cls = Class.forName("android.telephony.TelephonyManager");
			Method method = cls.getMethod("getDeviceId", int.class);
			Object slotResult = method.invoke(telManager,  slot);
			id = (String)slotResult ;
		}
		catch (Exception e) {
			e.printStackTrace() ;
		}
		return id ;
	}
	
	public static void fixInputMethodLeak(Activity activityContext)
	{
		if(activityContext == null)
		{
				return ;
		}
		// Returns at once on Android P and above, so nothing below runs there, not even the Huawei
		// step.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P)
		{
			return;
		}
		fixHuaweiGestureBoost();
		InputMethodManager imm = (InputMethodManager) activityContext
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		if (imm == null) {
			return;
		}
		try
		{		
			// Calls windowDismissed with the decor view's window token through reflection. A
			// failure is only logged, and the field clearing below still runs.
			Method get =InputMethodManager.class.getDeclaredMethod("windowDismissed", IBinder.class);
			get.invoke(imm, activityContext.getWindow().getDecorView().getWindowToken());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Each name is probed in turn. A field this platform lacks throws inside the try, the
		// empty catch swallows it, and the loop goes on to the next name.
		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView","mLastSrvView" };

		Field f = null;
		Object obj_get = null;

		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];

			try {
				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false)
					f.setAccessible(true);
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					// A view is cleared when its context is the activity itself, or is a
					// ContextWrapper whose base context is the activity. Views that belong to any
					// other context are left untouched.
					if (v_get.getContext() != activityContext){
							Context context = v_get.getContext();
							if(context == null || context instanceof ContextWrapper == false || ((ContextWrapper)context).getBaseContext() != activityContext)
							{
								// 不是对应当前的Activity
								continue;
								
							}
					}
					f.set(imm, null);
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Acts only when the manufacturer is exactly "HUAWEI". It reads the static
	 * sGestureBoostManager instance and nulls its mContext. If the class or fields are missing,
	 * the Throwable is ignored.
	 */
	public static void fixHuaweiGestureBoost()
	{
		if("HUAWEI".equals(Build.MANUFACTURER) == false)
		{
			// 华为専用
			return ;
		}
		java.lang.Class cls;
		try {
			cls = java.lang.Class.forName("android.gestureboost.GestureBoostManager");
			java.lang.reflect.Field sGestureBoostManager = cls.getDeclaredField("sGestureBoostManager");
			sGestureBoostManager.setAccessible(true);
			Object sGestureBoostManagerObj = sGestureBoostManager.get(cls);
			
			java.lang.reflect.Field mContext = cls.getDeclaredField("mContext");
			mContext.setAccessible(true);
			if(mContext.get(sGestureBoostManagerObj) != null)
			{
				mContext.set(sGestureBoostManagerObj, null);
			}
		} catch (Throwable e) {
			
		}
		
	}
	/**
	 * Returns the telephony device ID, trimmed and upper-cased. A missing permission or service
	 * falls into the empty catch, and the method then uses getDeviceUniqueId, so the result can
	 * still be null.
	 */
	public static String getImei(Context context)
	{
		String device_id = null ;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			device_id = tm.getDeviceId();
			if (device_id != null)
			{
				device_id = device_id.trim().toUpperCase() ;
			}
			
		}
		catch (Exception e)
		{
		}
		if (device_id == null || device_id.trim().length() == 0)
		{
			device_id = getDeviceUniqueId(context) ;
		}
		if (device_id != null && device_id.trim().length() > 0)
		{
			device_id = device_id.trim().toUpperCase() ;
		}
		return device_id ;
	}
	
	/**
	 * Starts from the primary device ID, then adds the IDs for slots 0 to 3, separated by
	 * newlines, skipping any already contained in the string. For example, primary "123", slot 0
	 * "123" and slot 1 "456" give "123\n456". The whole result is upper-cased at the end.
	 */
	public static String getDeviceIdentifiers(Context context)
	{
		String device_id = null ;
		String temDeviceId = null ;
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			device_id = tm.getDeviceId();
			if (device_id != null)
			{
				device_id = device_id.trim().toUpperCase() ;
			}
			temDeviceId = getDeviceIdForSlot(tm,0);
			if (temDeviceId != null)
			{
				if (device_id != null)
				{
					if (device_id.indexOf(temDeviceId.trim().toLowerCase()) == -1)
					{
						device_id = device_id  + "\n" + temDeviceId.trim().toLowerCase();
					}
				}
				else
				{
					device_id = temDeviceId.trim().toLowerCase();
				}
			}
			temDeviceId = getDeviceIdForSlot(tm,1);
			if (temDeviceId != null)
			{
				if (device_id != null)
				{
					if (device_id.indexOf(temDeviceId.trim().toLowerCase()) == -1)
					{
						device_id = device_id + "\n" + temDeviceId.trim().toLowerCase();
					}
				}
				else
				{
					device_id = temDeviceId.trim().toLowerCase();
				}
			}
			temDeviceId = getDeviceIdForSlot(tm,2);
			if (temDeviceId != null)
			{
				if (device_id != null)
				{
					if (device_id.indexOf(temDeviceId.trim().toLowerCase()) == -1)
					{
						device_id = device_id + "\n" + temDeviceId.trim().toLowerCase();
					}
				}
				else
				{
					device_id = temDeviceId.trim().toLowerCase();
				}
			}
			temDeviceId = getDeviceIdForSlot(tm,3);
			if (temDeviceId != null)
			{
				if (device_id != null)
				{
					if (device_id.indexOf(temDeviceId.trim().toLowerCase()) == -1)
					{
						device_id = device_id + "\n" + temDeviceId.trim().toLowerCase();
					}
				}
				else
				{
					device_id = temDeviceId.trim().toLowerCase();
				}
			}
			
		}
		catch (Exception e)
		{
		}
		// An exception part way through keeps whatever was gathered so far. The UUID fallback is
		// used only when nothing at all was found.
		if (device_id == null || device_id.trim().length() == 0)
		{
			device_id = getDeviceUniqueId(context) ;
		}
		if (device_id != null && device_id.trim().length() > 0)
		{
			device_id = device_id.trim().toUpperCase() ;
		}		
		
		return device_id ;
	}
	/**
	 * Reads the ro.serialno property through the hidden SystemProperties.get. It is a static
	 * method, so the class passed as receiver is ignored. Any failure is printed and null is
	 * returned.
	 */
	public static String getSerialNumber()
	{ 
		String serial = null;
		try {
	         Class<?> c = Class.forName("android.os.SystemProperties");
	         Method get = c.getMethod("get", String.class);
	         serial = (String) get.invoke(c, "ro.serialno");
	     } catch (Exception e) {
	         e.printStackTrace();
	     } 
		
		
		return serial;   
	}
	

	/**
	 * Uses the application context. Colons are removed and the letters upper-cased, so
	 * "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". The result is null when the manager or
	 * connection info is missing, or when any exception is thrown.
	 */
	public static String getWifiMacAddress(Context context)
	{
		String sMacAddress = null ;
		Context appContext = context.getApplicationContext() ;
		try
		{
			WifiManager manager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager == null?null:manager.getConnectionInfo(); 
			sMacAddress = info == null?null:info.getMacAddress();
			if (sMacAddress != null)
			{
				sMacAddress = sMacAddress.replaceAll(":", "").trim().toUpperCase() ;
			}
		}
		catch(Exception exc)
		{
			
		}
		return  sMacAddress ;
	}

	/**
	 * Probes "phone1" and "phone2", then "phone.0" and "phone.1", and keeps each name for which
	 * getSystemService returns a non-null TelephonyManager. A service of another type throws
	 * ClassCastException, which is caught, and that name is skipped. "phone" is always added last.
	 */
	public static ArrayList getPhoneServiceNames(
			android.content.Context mContext)
	{
		ArrayList list = new ArrayList();
		for( int index = 1; index < 3; index++ )
		{
			try
			{
				String servName = "phone" + String.valueOf(index);
				
				TelephonyManager  telephonyManagers= (TelephonyManager) mContext.getSystemService( servName);  
				if(telephonyManagers != null)
				{
					list.add(servName);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		for( int index = 1; index < 3; index++ )
		{
			try
			{
				String servName = "phone." + String.valueOf(index -1) ;
				TelephonyManager  telephonyManagers= (TelephonyManager) mContext.getSystemService( servName);  
				if(telephonyManagers != null)
				{
					list.add(servName);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		list.add("phone"); 
		return list;
	}
	
}
