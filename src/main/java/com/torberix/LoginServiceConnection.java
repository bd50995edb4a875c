/*
 * Tracks the binding to the update service. On connect, it wraps the binder, registers the
 * activity's callback, marks the service bound, then calls shutdown. On a remote failure or a
 * disconnect, the binder is cleared and the bound and started flags are reset. Other code must
 * therefore check serviceBinder for null before using it.
 */
package com.torberix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;
import com.torberix.util.Logger;

class LoginServiceConnection implements ServiceConnection {

    private final LoginMainActivity activity;

    LoginServiceConnection(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceBinder = UpdateServiceStub.asInterface(service);
        try {
            activity.serviceBinder.registerCallback(activity.serviceCallback);
            activity.serviceBound = true;
            Logger.debug("onServiceConnected..................");
            // This call runs only after registration succeeded. A RemoteException from either call
            // leads to the reset below.
            activity.serviceBinder.shutdown();
        } catch (RemoteException ex) {
            activity.serviceBound = false;
            activity.serviceStarted = false;
            activity.serviceBinder = null;
            ex.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceBinder = null;
        activity.serviceBound = false;
        activity.serviceStarted = false;
    }
}
