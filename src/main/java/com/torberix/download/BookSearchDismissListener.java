/*
 * Dismiss handler that clears the cover in the activity's chapter dialog whenever the dialog it is
 * attached to closes.
 */
package com.torberix.download;

import android.content.DialogInterface;

// 从 BookSearchActivity 中独立出来的对话框取消监听器
class BookSearchDismissListener implements DialogInterface.OnDismissListener
{
    final BookSearchActivity activity;

    BookSearchDismissListener(BookSearchActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.chapterDialog.clearCover();
    }
}
