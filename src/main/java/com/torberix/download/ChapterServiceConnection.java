/*
 * Binds the chapter activity to the update service. On connection it wraps the binder, registers
 * the activity's callback, marks the service bound and calls shutdown on it. On disconnection it
 * clears both fields.
 */
package com.torberix.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class ChapterServiceConnection implements ServiceConnection {
    final ChapterActivity activity;

    ChapterServiceConnection(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.downloadService = UpdateServiceStub.asInterface(binder);
        try {
            activity.downloadService.registerCallback(activity.serviceCallback);
            activity.serviceBound = true;
            activity.downloadService.shutdown();
        } catch (RemoteException e) {
            // If a remote call fails, the activity is left unbound with no service reference.
            activity.serviceBound = false;
            activity.downloadService = null;
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.downloadService = null;
        activity.serviceBound = false;
    }
}
