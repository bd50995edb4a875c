/*
 * Turns messages posted for a BookDownloader into UI work on the handler's thread, keyed by the
 * int "msgid" in the message's data Bundle. Codes 0 and 888 change the progress dialog text, -1
 * and -2 dismiss the progress and wait dialogs, and -4 aborts. Codes 10 to 15 call the owner's
 * notify methods, and any other code is ignored. The static BookDownloader.sTempPath keeps the
 * last code-0 text, so a later 888 can show it with a detail line beneath.
 */
package com.torberix.download;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DownloadMessageHandler extends Handler
{
    /**
     * Held weakly so pending messages do not keep the owner alive; messages that arrive after
     * the owner is gone are ignored.
     */
    WeakReference ownerRef;
    
    DownloadMessageHandler(final BookDownloader owner) {
        super();
        this.ownerRef = new WeakReference(owner);
    }
    
    @Override
    public void handleMessage(Message message) {
        // A message whose Bundle has no "msgid" reads as 0 and is handled as a status text update.
        final int msgId = message.getData().getInt("msgid");
        if (this.ownerRef.get() == null) {
            return;
        }
        switch (msgId) {
            case -4: {
                ((BookDownloader)this.ownerRef.get()).abort(true);
                break;
            }
            // Example: after code 0 with "Chapter 3" and then 888 with "50%", the dialog shows
            // "Chapter 3\n50%". sTempPath is not changed here, so each new 888 replaces the detail
            // line instead of stacking another.
            case 888: {
                // append the detail line to the last status message
                final String s = BookDownloader.sTempPath + "\n" + message.getData().getString("msg");
                // Each dialog is touched only when it exists and is showing, so messages that
                // arrive after a dismissal change nothing.
                if (((BookDownloader)this.ownerRef.get()).progressDialog != null && ((BookDownloader)this.ownerRef.get()).progressDialog.isShowing()) {
                    ((BookDownloader)this.ownerRef.get()).progressDialog.setMessage(s);
                }
                break;
            }
            // -2 and -1 take the same steps: dismiss the progress dialog, then the wait dialog,
            // each only if it is showing.
            case -2: {
                if (((BookDownloader)this.ownerRef.get()).progressDialog != null && ((BookDownloader)this.ownerRef.get()).progressDialog.isShowing()) {
                    ((BookDownloader)this.ownerRef.get()).progressDialog.dismiss();
                }
                if (((BookDownloader)this.ownerRef.get()).waitDialog == null || !((BookDownloader)this.ownerRef.get()).waitDialog.isShowing()) {
                    break;
                }
                ((BookDownloader)this.ownerRef.get()).waitDialog.dismiss();
                break;
            }
            case -1: {
                if (((BookDownloader)this.ownerRef.get()).progressDialog != null && ((BookDownloader)this.ownerRef.get()).progressDialog.isShowing()) {
                    ((BookDownloader)this.ownerRef.get()).progressDialog.dismiss();
                }
                if (((BookDownloader)this.ownerRef.get()).waitDialog == null || !((BookDownloader)this.ownerRef.get()).waitDialog.isShowing()) {
                    break;
                }
                ((BookDownloader)this.ownerRef.get()).waitDialog.dismiss();
                break;
            }
            case 0: {
                final String s2 = message.getData().getString("msg");
                if (((BookDownloader)this.ownerRef.get()).progressDialog != null && ((BookDownloader)this.ownerRef.get()).progressDialog.isShowing()) {
                    ((BookDownloader)this.ownerRef.get()).progressDialog.setMessage(s2);
                }
                // Saved even when the dialog is hidden, so an 888 that arrives later still has its
                // base text.
                BookDownloader.sTempPath = s2;
                break;
            }
            case 10: {
                ((BookDownloader)this.ownerRef.get()).notifyBeforeBookDelete();
                break;
            }
            case 11: {
                ((BookDownloader)this.ownerRef.get()).notifyBookDelete();
                break;
            }
            case 12: {
                ((BookDownloader)this.ownerRef.get()).notifyChapterFresh();
                break;
            }
            case 13: {
                ((BookDownloader)this.ownerRef.get()).notifyChapterUpdate();
                break;
            }
            case 14: {
                ((BookDownloader)this.ownerRef.get()).notifyChapterUpdateAndOpen();
                break;
            }
            case 15: {
                ((BookDownloader)this.ownerRef.get()).notifyTruncate();
                break;
            }
            default: {
                break;
            }
        }
    }
}
