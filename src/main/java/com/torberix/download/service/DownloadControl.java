/*
 * Declares the Binder-style remote control of a download service. Callers queue tasks with or
 * without extra options, start, pause, resume, refresh, cancel or shut down work, and fetch a
 * task's info string. They also toggle the notification, auto-download and Wi-Fi-only settings,
 * and register or remove TaskCallback listeners. Every method declares RemoteException because a
 * call may cross a process boundary.
 */
package com.torberix.download.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadControl extends IInterface {
    void addTaskWithOptions(String resource_id, String name, String resume, int page_step, int option, int flag) throws RemoteException;
    void addTask(String url,String name,String resume) throws RemoteException;
    void clearTasks() throws RemoteException;
    void start() throws RemoteException ;

    String getTaskInfo(String url, int int_value) throws RemoteException;

    void cancelAll() throws RemoteException;
    boolean isRunning() throws RemoteException;
    void pause() throws RemoteException;
    void resume() throws RemoteException;
    void shutdown() throws RemoteException;
    void refresh() throws RemoteException;


    void registerCallback(TaskCallback taskCallback) throws RemoteException;

    void setNotifyEnabled(boolean varible) throws RemoteException;
    void setAutoDownload(boolean varible) throws RemoteException;
    void setWifiOnly(boolean varible) throws RemoteException;
    void unregisterCallback(TaskCallback taskCallback) throws RemoteException;
}
