/*
 * Runs one pass of the queue on the executor: it shows the service notification, announces the
 * start, drains tasks through processQueue, clears running and aborted so startWorker can launch
 * another worker, announces the end, then shuts down the proxy client and hides the notification.
 */
package com.torberix.download.service;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

/**
 * 队列工作线程
 * 在线程池中处理下载任务
 */
class QueueWorker implements Runnable
{
    final BookDownloadQueue owner;
    
    QueueWorker(BookDownloadQueue queue)
    {
        this.owner = queue;
    }
    
    @Override
    public void run()
    {
        owner.updateService.showNotify();
        owner.broadcastStatus(201, AareadApp.getResourceString(R.string.update_running));
        
        owner.processQueue();
        
        owner.running = false;
        owner.aborted = false;
        owner.broadcastStatus(202, AareadApp.getResourceString(R.string.update_ended));
        
        AppSettings.shutdownProxyClient();
        owner.updateService.hideNotify();
    }
}
