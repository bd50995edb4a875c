/*
 * Turns download progress reported through HandleCallback into progress broadcasts for one worker
 * thread, labelled with a title and a prefix, and answers cancellation queries from its
 * Cancellable. Nothing is sent unless AppSettings.downloadProgressActive is set.
 */
package com.torberix.download.service;

import android.content.Context;
import android.content.Intent;

import com.torberix.download.booksite.HandleCallback;
import com.torberix.vipimage.AppSettings;

public class ProgressCallback implements HandleCallback {
    private Context context;
    private StringBuilder progressBuffer = new StringBuilder();
    private int threadIndex;
    private String title;
    private String prefix;
    private Cancellable cancelSource;

    public ProgressCallback(Context context, Cancellable cancelSource, int threadIndex, String title, String prefix) {
        this.context = context;
        this.threadIndex = threadIndex;
        this.title = title;
        this.prefix = prefix;
        this.cancelSource = cancelSource;
    }

    private void sendProgress(int threadIndex, String title, String head, int index) {
        // A negative thread index suppresses every broadcast from this instance.
        if (threadIndex < 0) return;
        if (!AppSettings.downloadProgressActive) return;

        Intent intent = new Intent();
        intent.setAction("com.torberix.download.progress");
        intent.setFlags(1);
        intent.putExtra("tagtitle", title);
        intent.putExtra("taghead", head);
        intent.putExtra("tagindex", index);
        intent.putExtra("tagthread", threadIndex);
        context.sendBroadcast(intent);
    }

    /**
     * Lets a multi-page chapter relabel sub-pages, e.g. Title_2.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean iscancle() {
        return this.cancelSource.isCancelled();
    }

    /**
     * Builds "prefix counter KB / total KB" and a percentage, so 300 of 1200 gives 25; with total
     * 0 only the counter is shown and progress is 0. The buffer is shared per instance, so calls
     * on one instance must not overlap.
     */
    @Override
    public void sendAction(long counter, long totalSize) {
        if (!AppSettings.downloadProgressActive) {
            return;
        }
        StringBuilder sb = this.progressBuffer;
        sb.setLength(0);

        int progress = 0;
        if (totalSize != 0) {
            StringBuilder sb2 = this.progressBuffer;
            sb2.append(this.prefix).append(counter).append("KB").append("/").append(totalSize).append("KB");
            float fraction = (float)counter / (float)totalSize;
            double pct = (double)fraction * 100.0;
            progress = (int)pct;
        } else {
            StringBuilder sb2 = this.progressBuffer;
            sb2.append(this.prefix).append(counter).append("KB");
        }

        sendProgress(this.threadIndex, this.title, sb.toString(), progress);
    }

    /**
     * A text message always reports progress 100.
     */
    @Override
    public void sendAction(String message) {
        if (!AppSettings.downloadProgressActive) return;
        sendProgress(this.threadIndex, this.title, message, 100);
    }
}
