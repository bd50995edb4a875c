/*
 * Binder callback carrying, per integer task id, an update string or an error string.
 */
package com.torberix.download.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface TaskCallback extends IInterface
{
    public void onTaskUpdate(int taskId, String json) throws RemoteException;

    public void onTaskError(int taskId, String error) throws RemoteException;
}
