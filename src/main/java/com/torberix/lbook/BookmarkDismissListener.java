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
        // Returns to the saved position on dismiss; a null position leaves the reader where it is.
        ReadPosition readPosition = activity.bookmarkStore.loadPosition();
        if (readPosition != null && readPosition != null) {
            activity.reader.setposition(readPosition.position);
        }
    }
}
