/*
 * Server-side base class that receives TaskCallback transactions and dispatches them to the
 * subclass's onTaskUpdate and onTaskError. asInterface returns the object itself when the binder
 * lives in the same process, so no Parcel is used, and otherwise wraps the binder in
 * TaskCallbackProxy. The descriptor and transaction codes must match those the proxy writes.
 */
package com.torberix.download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TaskCallbackStub extends Binder implements TaskCallback {
    private static final String DESCRIPTOR = "com.torberix.download.service.ITaskCallback";
    static final int TRANSACTION_onTaskUpdate = 1;
    static final int TRANSACTION_onTaskError = 2;

    public TaskCallbackStub() { attachInterface(this, DESCRIPTOR); }

    public static TaskCallback asInterface(IBinder obj) {
        if (obj == null) return null;
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof TaskCallback) return (TaskCallback) iface;
        return new TaskCallbackProxy(obj);
    }

    @Override public IBinder asBinder() { return this; }
    public static TaskCallback getDefaultImpl() { return TaskCallbackProxy.defaultImpl; }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_onTaskUpdate:
            // enforceInterface throws SecurityException when the token at the head of the Parcel
            // differs from DESCRIPTOR, so the int and string are read only after it passes.
            data.enforceInterface(DESCRIPTOR);
            onTaskUpdate(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
        case TRANSACTION_onTaskError:
            data.enforceInterface(DESCRIPTOR);
            onTaskError(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
        default:
            // Unknown codes go to Binder's default handling, which answers system transactions and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
