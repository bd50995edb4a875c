/*
 * Alert dialog that shows overall download progress plus up to eight per-thread rows, updated from
 * broadcasts. DownloadProgressReceiver routes three actions to updateTitle, updateThreadProgress
 * and updateTitleProgress. Each intent carries "tagtitle", "taghead" and "tagindex", and
 * per-thread intents also carry "tagthread". The Context given must be an Activity that implements
 * DownloadObserver, since init casts it to both, and the Start, Stop and Cancel buttons report to
 * that observer. The views stay null until onCreate runs on the first show. Callers attach and
 * detach the receiver on the activity with registerReceiver and unregisterReceiver.
 */
package com.torberix.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberix.vipimage.AppSettings;

public class DownloadProgressDialog extends AlertDialog
{
    private Activity activity;
    private BroadcastReceiver receiver;
    private IntentFilter receiverFilter;
    /**
     * Receives onLoadStart, onLoadEnd and onLoadFailed from the three buttons; init sets it to the
     * same object as activity.
     */
    private DownloadObserver listener;
    private TextView titleView;
    /**
     * The per-thread view arrays are indexed by the "tagthread" value. Each has threadCount
     * entries, filled in onCreate, and entry i of every array belongs to the same row.
     */
    private TextView[] titleViews;
    private LinearLayout[] rowLayouts;
    private TextView[] headViews;
    private TextView headView;
    private ProgressBar[] rowProgressBars;
    private ProgressBar progressBar;
    private Button startButton;
    private Button stopButton;
    /**
     * Sizes every per-thread array and bounds the loop in setRowVisibility; the constructor sets
     * it to 8.
     */
    private int threadCount;
    private Button cancelButton;
    
    public DownloadProgressDialog(Context context, int theme) {
        super(context, theme);
        this.activity = null;
        this.titleViews = null;
        this.headViews = null;
        this.titleView = null;
        this.headView = null;
        this.progressBar = null;
        this.rowLayouts = null;
        this.rowProgressBars = null;
        this.threadCount = 8;
        // The receiver is created here but is only registered when registerReceiver is called.
        this.receiver = new DownloadProgressReceiver(this);
        // init runs last, so a context that is not an Activity and DownloadObserver fails with
        // ClassCastException while the dialog is being built.
        this.init(context);
    }
    
    /**
     * Starts a new overall step. It hides every per-thread row, then sets the title, head text and
     * overall progress, which updateTitleProgress also sets but without hiding rows.
     */
    void updateTitle(final Intent intent) {
        this.setRowVisibility(false, -1);
        this.titleView.setText(intent.getStringExtra("tagtitle"));
        this.titleView.postInvalidate();
        this.headView.setText(intent.getStringExtra("taghead"));
        this.headView.postInvalidate();
        // A missing "tagindex" reads as 0, which empties the overall bar.
        this.progressBar.setProgress(intent.getIntExtra("tagindex", 0));
        this.progressBar.postInvalidate();
    }
    
    /**
     * n == -1 applies to all rows, otherwise only row n. Hidden rows below
     * AppSettings.downloadThreads stay INVISIBLE and keep their space; rows above become GONE
     * (8).
     */
    private void setRowVisibility(final boolean b, final int n) {
        try {
            if (n == -1) {
                // Loops to threadCount rather than downloadThreads, so rows beyond the configured
                // count are reset too. For example, with downloadThreads 3 and b false, rows 0–2
                // become INVISIBLE and rows 3–7 GONE; with b true all eight become VISIBLE.
                for (int i = 0; i < this.threadCount; ++i) {
                    if (b) {
                        if (this.rowLayouts[i].getVisibility() != View.VISIBLE) {
                            this.rowLayouts[i].setVisibility(View.VISIBLE);
                        }
                    }
                    else if (i < AppSettings.downloadThreads) {
                        if (this.rowLayouts[i].getVisibility() != View.INVISIBLE) {
                            this.rowLayouts[i].setVisibility(View.INVISIBLE);
                        }
                    }
                    else if (this.rowLayouts[i].getVisibility() != View.GONE) {
                        this.rowLayouts[i].setVisibility(View.GONE);
                    }
                }
                return;
            }
            // A single row is only ever made VISIBLE or INVISIBLE, never GONE, whatever its index.
            if (b) {
                if (this.rowLayouts[n].getVisibility() != View.VISIBLE) {
                    this.rowLayouts[n].setVisibility(View.VISIBLE);
                }
            }
            else if (this.rowLayouts[n].getVisibility() != View.INVISIBLE) {
                this.rowLayouts[n].setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Changes the overall title, head and bar without touching the per-thread rows, so rows
     * already shown stay visible.
     */
    final void updateTitleProgress(final Intent intent) {
        this.titleView.setText(intent.getStringExtra("tagtitle"));
        this.titleView.postInvalidate();
        this.headView.setText(intent.getStringExtra("taghead"));
        this.headView.postInvalidate();
        this.progressBar.setProgress(intent.getIntExtra("tagindex", 0));
        this.progressBar.postInvalidate();
    }
    
    final void updateThreadProgress(final Intent intent) {
        // A missing "tagthread" means row 0. A value of 8 or more fails at the titleViews lookup,
        // and DownloadProgressReceiver prints the exception.
        final int intExtra = intent.getIntExtra("tagthread", 0);
        // Shows the row as soon as its thread reports, even if updateTitle hid it earlier.
        this.setRowVisibility(true, intExtra);
        final int intExtra2 = intent.getIntExtra("tagindex", 0);
        final String stringExtra = intent.getStringExtra("taghead");
        this.titleViews[intExtra].setText(intent.getStringExtra("tagtitle"));
        this.titleViews[intExtra].postInvalidate();
        this.headViews[intExtra].setText(stringExtra);
        this.headViews[intExtra].postInvalidate();
        this.rowProgressBars[intExtra].setProgress(intExtra2);
        this.rowProgressBars[intExtra].postInvalidate();
    }
    
    /**
     * Registers for the three actions set in init and raises the global downloadProgressActive
     * flag. If registration throws, the exception is ignored and the flag is left as it was.
     */
    public void registerReceiver() {
        try {
            this.activity.registerReceiver(this.receiver, this.receiverFilter);
            AppSettings.downloadProgressActive = true;
        }
        catch (Exception ex) {}
    }
    
    public void init(final Context context) {
        this.activity = (Activity)context;
        this.listener = (DownloadObserver)context;
        (this.receiverFilter = new IntentFilter()).addAction("com.torberix.download.title");
        this.receiverFilter.addAction("com.torberix.download.progress");
        this.receiverFilter.addAction("com.torberix.download.update");
    }
    
    /**
     * Exceptions are ignored here, such as the IllegalArgumentException Android throws when the
     * receiver was never registered.
     */
    public void unregisterReceiver() {
        try {
            this.activity.unregisterReceiver(this.receiver);
        }
        catch (Exception ex) {}
    }
    
    /**
     * show runs first so that onCreate has created titleView before its text is set to a fixed
     * placeholder.
     */
    public void showPreparing() {
        this.show();
        try {
            this.titleView.setText((CharSequence)"准备");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Dismisses the dialog first, then tells the observer the load failed.
     */
    public void onCancelClick() {
        this.dismiss();
        this.listener.onLoadFailed();
    }
    
    /**
     * Stop, like Start below, only notifies the observer; the dialog stays open.
     */
    public void onStopClick() {
        this.listener.onLoadEnd();
    }
    
    public void onStartClick() {
        this.listener.onLoadStart();
    }
    
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The four arrays are filled index by index below, so entry i of each array belongs to
        // thread row i of this layout.
        this.setContentView(2130968690);
        this.titleView = (TextView)this.findViewById(2131558710);
        this.headView = (TextView)this.findViewById(2131558803);
        this.progressBar = (ProgressBar)this.findViewById(2131558804);
        (this.titleViews = new TextView[this.threadCount])[0] = (TextView)this.findViewById(2131558806);
        this.titleViews[1] = (TextView)this.findViewById(2131558809);
        this.titleViews[2] = (TextView)this.findViewById(2131558813);
        this.titleViews[3] = (TextView)this.findViewById(2131558817);
        this.titleViews[4] = (TextView)this.findViewById(2131558821);
        this.titleViews[5] = (TextView)this.findViewById(2131558825);
        this.titleViews[6] = (TextView)this.findViewById(2131558829);
        this.titleViews[7] = (TextView)this.findViewById(2131558833);
        (this.rowLayouts = new LinearLayout[this.threadCount])[0] = (LinearLayout)this.findViewById(2131558805);
        this.rowLayouts[1] = (LinearLayout)this.findViewById(2131558808);
        this.rowLayouts[2] = (LinearLayout)this.findViewById(2131558812);
        this.rowLayouts[3] = (LinearLayout)this.findViewById(2131558816);
        this.rowLayouts[4] = (LinearLayout)this.findViewById(2131558820);
        this.rowLayouts[5] = (LinearLayout)this.findViewById(2131558824);
        this.rowLayouts[6] = (LinearLayout)this.findViewById(2131558828);
        this.rowLayouts[7] = (LinearLayout)this.findViewById(2131558832);
        (this.headViews = new TextView[this.threadCount])[0] = (TextView)this.findViewById(2131558807);
        this.headViews[1] = (TextView)this.findViewById(2131558810);
        this.headViews[2] = (TextView)this.findViewById(2131558814);
        this.headViews[3] = (TextView)this.findViewById(2131558818);
        this.headViews[4] = (TextView)this.findViewById(2131558822);
        this.headViews[5] = (TextView)this.findViewById(2131558826);
        this.headViews[6] = (TextView)this.findViewById(2131558830);
        this.headViews[7] = (TextView)this.findViewById(2131558834);
        (this.rowProgressBars = new ProgressBar[this.threadCount])[0] = (ProgressBar)this.findViewById(2131558510);
        this.rowProgressBars[1] = (ProgressBar)this.findViewById(2131558811);
        this.rowProgressBars[2] = (ProgressBar)this.findViewById(2131558815);
        this.rowProgressBars[3] = (ProgressBar)this.findViewById(2131558819);
        this.rowProgressBars[4] = (ProgressBar)this.findViewById(2131558823);
        this.rowProgressBars[5] = (ProgressBar)this.findViewById(2131558827);
        this.rowProgressBars[6] = (ProgressBar)this.findViewById(2131558831);
        this.rowProgressBars[7] = (ProgressBar)this.findViewById(2131558835);
        (this.startButton = (Button)this.findViewById(2131558468)).setOnClickListener((View.OnClickListener)new ProgressStartClickListener(this));
        (this.stopButton = (Button)this.findViewById(2131558470)).setOnClickListener((View.OnClickListener)new ProgressStopClickListener(this));
        (this.cancelButton = (Button)this.findViewById(2131558466)).setOnClickListener((View.OnClickListener)new ProgressCancelClickListener(this));
        // Every row starts hidden; a row appears only when its thread sends progress.
        this.setRowVisibility(false, -1);
    }
    
    public void show() {
        super.show();
        // Showing the dialog sets downloadProgressActive by itself, even if registerReceiver is
        // never called.
        AppSettings.downloadProgressActive = true;
        try {
            this.titleView.setFocusable(true);
            this.titleView.requestFocus();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
