/*
 * On connect, wraps the binder as the update service interface, registers the activity's callback,
 * sets callbackRegistered, then calls shutdown on the service. On disconnect, it clears the
 * activity's service reference.
 */
package com.torberix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class ConfigUpdateServiceConnection implements ServiceConnection {
	final ConfigUpdateActivity a;

	ConfigUpdateServiceConnection(ConfigUpdateActivity a) {
		this.a = a;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {
		a.downloadService = UpdateServiceStub.asInterface(binder);
		try {
			a.downloadService.registerCallback(a.serviceCallback);
			a.callbackRegistered = true;
			a.downloadService.shutdown();
		} catch (RemoteException e) {
			// A RemoteException from either registerCallback or shutdown ends with the flag false,
			// even if registration had already succeeded.
			a.callbackRegistered = false;
			e.printStackTrace();
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		a.downloadService = null;
	}
}
