/*
 * Runs one download thread: keeps asking its ChapterDownloader for the next chapter until the
 * queue is empty, the job is cancelled, an exception occurs, or failCount reaches 10 on a vipSite
 * download. It then decrements activeThreads under stateLock and, if none remain, wakes the thread
 * waiting in startDownload.
 */
package com.torberix.download.service;

class DownloadWorker implements Runnable {
    final int workerId;
    final ChapterDownloader downloader;

    DownloadWorker(ChapterDownloader downloader, int workerId) {
        this.downloader = downloader;
        this.workerId = workerId;
    }

    @Override
    public void run() {
        while (!this.downloader.isCancelled()) {
            try {
                boolean hasMore = this.downloader.downloadNextChapter(this.workerId);
                if (!hasMore) {
                    break;
                }
                // Stop early if fail count is high and it's a VIP site
                if (ChapterDownloader.failCount >= 10 && this.downloader.vipSite) {
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }

        synchronized (this.downloader.stateLock) {
            this.downloader.activeThreads--;
        }

        if (this.downloader.activeThreads == 0) {
            synchronized (this.downloader.stateLock) {
                this.downloader.stateLock.notify();
            }
        }
    }
}
