/*
 * Client-side proxy that turns TaskCallback calls into Binder transactions on a remote IBinder.
 * Each call writes the interface token, then the task id and the string, in the order
 * TaskCallbackStub.onTransact reads them back. It sends the transaction and rethrows any exception
 * the remote side wrote into the reply. When transact returns false and a default implementation
 * is set, the call goes to that object instead.
 */
package com.torberix.download.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TaskCallbackProxy implements TaskCallback {
    public static TaskCallback defaultImpl;
    private IBinder remote;

    TaskCallbackProxy(IBinder remote) { this.remote = remote; }

    @Override public IBinder asBinder() { return remote; }

    @Override
    public void onTaskUpdate(int taskId, String json) throws RemoteException {
        Parcel data = Parcel.obtain(); Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torberix.download.service.ITaskCallback");
            data.writeInt(taskId); data.writeString(json);
            // Flags 0 makes this a two-way call that blocks until the stub has written its reply.
            boolean _status = remote.transact(TaskCallbackStub.TRANSACTION_onTaskUpdate, data, reply, 0);
            if (!_status && TaskCallbackStub.getDefaultImpl() != null) {
                TaskCallbackStub.getDefaultImpl().onTaskUpdate(taskId, json); return;
            }
            reply.readException();
        } finally { reply.recycle(); data.recycle(); }
    }

    @Override
    public void onTaskError(int taskId, String error) throws RemoteException {
        Parcel data = Parcel.obtain(); Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.torberix.download.service.ITaskCallback");
            data.writeInt(taskId); data.writeString(error);
            boolean _status = remote.transact(TaskCallbackStub.TRANSACTION_onTaskError, data, reply, 0);
            if (!_status && TaskCallbackStub.getDefaultImpl() != null) {
                TaskCallbackStub.getDefaultImpl().onTaskError(taskId, error); return;
            }
            reply.readException();
        } finally { reply.recycle(); data.recycle(); }
    }
}
