package com.torberix.lbook;

import android.content.DialogInterface;

/** 书签弹窗关闭 */
class BookmarkDismissListener implements DialogInterface.OnDismissListener {
    final TxtBookActivity activity;

    BookmarkDismissListener(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Goes to the entry picked in the list; with none picked the reader stays where it is.
        ReadPosition readPosition = activity.chapterDialog.getSelectedChapter();
        if (readPosition != null && readPosition != null) {
            activity.bookView.setposition(readPosition.position);
        }
    }
}
