/*
 * Binds the backup activity to the update service: on connect it stores the remote interface on
 * the activity, registers the activity's callback, marks the service bound and calls shutdown on
 * it.
 */
package com.torberix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;

class BookServiceConnection implements ServiceConnection {
    final BakupActivity activity ;
    BookServiceConnection(BakupActivity a){
        activity = a;
    }
    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        activity.updateService = UpdateServiceStub.asInterface((IBinder) service);
                    /* 注册回调  ,用于服务端调用客户端*/
        try {
            // If registerCallback or shutdown throws RemoteException, the catch resets
            // serviceBound to false.
            activity.updateService.registerCallback(activity.serviceCallback);

            activity.serviceBound = true;
            activity.updateService.shutdown();

        } catch (RemoteException e) {
            activity.serviceBound = false;
            e.printStackTrace();
        }

    }

    /**
     * Only the interface reference is cleared here; serviceBound keeps its last value.
     */
    public void onServiceDisconnected(final ComponentName className) {
        activity.updateService = null;
    }

}
