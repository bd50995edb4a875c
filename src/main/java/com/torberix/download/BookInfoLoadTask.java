/*
 * Background task that completes one search result before its details are shown. A spinner blocks
 * input while the item is resolved through the page interface found by its site id or URL. The
 * activity is then asked to load the details at that position. A pending item gets its URL
 * redirected, while a selected item is rebuilt from its page and copies the fetched fields. Each
 * flag is cleared only after its step succeeds, so running the task again does nothing.
 */
package com.torberix.download;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;

// 获取网页
class BookInfoLoadTask extends AsyncTask<String, Integer, Boolean> {
    final BookSearchActivity activity;
    private ListItem item;
    ProgressDialog progressDialog = null;
    private int position = 0;

    public BookInfoLoadTask(BookSearchActivity activity, int position) {
        this.activity = activity;
        this.position = position;
        // The item is read at construction, so the position must be valid in resultItems at that
        // time.
        item = (ListItem) activity.resultItems.get(this.position);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AareadApp.getResourceString(R.string.waiting_book_detail));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    protected Boolean loadBook(String... params) {
        try {
            if (item == null) {
                return false;
            }
            // Pending items try the site id first and selected items try the URL first. An item
            // with neither flag set fetches nothing and still returns true.
            if (item.pending) {
                PageInterface pageInterface = Sitemanager.findPageInterface(item.siteId);
                if (pageInterface == null)
                    pageInterface = Sitemanager.findPageInterface(item.url);
                if (pageInterface == null)
                    return false;
                item.url = pageInterface.redirectUrl(item.url);
                item.pending = false;
            } else if (item.selected) {
                PageInterface pageInterface = Sitemanager.findPageInterface(item.url);
                if (pageInterface == null)
                    pageInterface = Sitemanager.findPageInterface(item.siteId);
                if (pageInterface == null)
                    return false;
                ListItem book = pageInterface.createBook(item.url);
                // A null book leaves the item's fields unchanged but still clears selected.
                if (book != null) {
                    item.author = book.author;
                    item.title = book.title;
                    item.url = book.url;
                    item.summary = book.summary;
                    item.subtitle = book.subtitle;
                    item.note = book.note;
                }
                item.selected = false;
            }
        } catch (Exception ex) {
            // Any failure returns false before the flag is cleared, so a later run tries again.
            return false;
        }
        return true;
    }

    /**
     * Details load whatever the result, so a failed fetch shows the item as it stood.
     */
    protected void onLoaded(Boolean ret) {
        progressDialog.dismiss();
        activity.loadBookDetails(position);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return loadBook(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLoaded(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }
}
