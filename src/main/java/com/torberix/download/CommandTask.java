/*
 * Runs one named command for a BookDownloader on an AsyncTask worker thread and reports its end as
 * a numeric progress code. doInBackground passes the String arguments to processCommand.
 * processCommand clears owner.aborted, dispatches on the first argument to a BookDownloader
 * operation, and returns that same command name. onPostExecute hands the name to showResult on the
 * UI thread, and showResult posts -1 and then a code chosen per command. Exceptions thrown by a
 * command are printed and swallowed, so showResult still runs for it.
 */
package com.torberix.download;

import android.os.AsyncTask;

import com.torberix.AareadApp;

class CommandTask extends AsyncTask
{
    final BookDownloader owner;
    
    CommandTask(BookDownloader owner) {
        super();
        this.owner = owner;
    }
    
    protected String processCommand(final String... array) {
        final BookDownloader owner = this.owner;
        owner.aborted = false;
        try {
            if ("delete".compareTo(array[0]) == 0) {
                this.owner.clearLocalFiles();
            } else if ("trancate".compareTo(array[0]) == 0) {
                this.owner.deleteFilesWithProgress();
            } else if ("auto".compareTo(array[0]) == 0) {
                // loadBook must return 0 before code 12 is posted and the remaining download
                // starts. Any other return skips both, but showResult still posts 13 for "auto".
                if (this.owner.loadBook(this.owner.bookInfo.bookPath) == 0) {
                    this.owner.postProgress(12, "");
                    this.owner.downloadRemaining();
                }
            } else if ("fresh".compareTo(array[0]) == 0) {
                // "fresh" only reloads the book; its completion code 12 comes from showResult.
                this.owner.loadBook(this.owner.bookInfo.bookPath);
            } else {
                BookDownloader owner2;
                if ("update".compareTo(array[0]) == 0) {
                    this.owner.progressDialog.setMessage(AareadApp.getResourceString(2131362234));
                    owner2 = this.owner;
                    owner2.downloadFlagged();
                } else if ("download".compareTo(array[0]) == 0) {
                    this.owner.progressDialog.setMessage(AareadApp.getResourceString(2131362235));
                    this.owner.downloadMissing();
                } else if ("all".compareTo(array[0]) != 0) {
                    if ("remove".compareTo(array[0]) == 0) {
                        this.owner.updateFlagged();
                    } else if ("truncate".compareTo(array[0]) == 0) {
                        this.owner.deleteFlaggedChapters();
                    } else if ("updateandopen".compareTo(array[0]) == 0) {
                        this.owner.progressDialog.setMessage(AareadApp.getResourceString(2131362234));
                        owner2 = this.owner;
                        owner2.downloadFlagged();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returning the command name lets showResult pick the completion code without any extra
        // shared state.
        return array[0];
    }
    
    protected void showResult(final String s) {
        // -1 is posted for every command before its own code. For example, "fresh" posts -1 and
        // then 12, and "trancate" posts -1 and then 15.
        this.owner.postProgress(-1, "");
        if ("delete".compareTo(s) == 0) {
            this.owner.postProgress(11, "");
            return;
        }
        if ("auto".compareTo(s) == 0) {
            this.owner.postProgress(13, "");
            return;
        }
        if ("fresh".compareTo(s) == 0) {
            this.owner.postProgress(12, "");
            return;
        }
        if ("update".compareTo(s) == 0 || "download".compareTo(s) == 0 || "all".compareTo(s) == 0 || "remove".compareTo(s) == 0 || "truncate".compareTo(s) == 0) {
            this.owner.postProgress(13, "");
            return;
        }
        if ("updateandopen".compareTo(s) == 0) {
            this.owner.postProgress(14, "");
            return;
        }
        if ("trancate".compareTo(s) == 0) {
            this.owner.postProgress(15, "");
        }
    }
    
    /**
     * The class extends the raw AsyncTask, so these two methods cast between Object and the String
     * types that processCommand and showResult use.
     */
    protected Object doInBackground(final Object[] array) {
        return this.processCommand((String[])array);
    }
    
    /**
     * Runs on the UI thread after processCommand returns, so the codes are posted only once the
     * command's work has ended.
     */
    protected void onPostExecute(final Object o) {
        this.showResult((String)o);
    }
}
