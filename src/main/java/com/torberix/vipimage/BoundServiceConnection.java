/*
 * Connects the activity to the update service. On connect it wraps the binder, stores the proxy on
 * the activity, registers the activity's callback and then calls shutdown on the service. On
 * disconnect it drops the proxy.
 */
package com.torberix.vipimage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torberix.download.service.UpdateServiceStub;
import com.torberix.util.Logger;

class BoundServiceConnection implements ServiceConnection
{
        final VipImageActivity activity;

        BoundServiceConnection(VipImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
            activity.mBoundService = UpdateServiceStub.asInterface(ibinder);
            try {
                // mIsBound is set only after registration returns, so a failure here leaves it
                // false.
                activity.mBoundService.registerCallback(activity.mCallback);
                activity.mIsBound = true;
                Logger.print("mBoundService  hideNotify......................");
                // If this call throws, the catch resets mIsBound to false even though the callback
                // was already registered.
                activity.mBoundService.shutdown();
            }
            catch(RemoteException remoteexception) {
                activity.mIsBound = false;
                remoteexception.printStackTrace();
            }
            return;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentname) {
            // mIsBound is left unchanged here; only the proxy reference is cleared.
            activity.mBoundService = null;
        }
}
