/*
 * Dialog button handler that renames one chapter from the edit field's text, refreshes the chapter
 * list, and saves the book when a manager exists.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.readbook.ChapterItem;

// 从 ChapterActivity 中独立出来的章节名称监听器
class ChapterNameEditConfirmListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final ChapterItem item;
    final EditText text;

    /**
     * The chapter is captured when the dialog is built, so the rename applies to that item even if
     * the selection moves.
     */
    ChapterNameEditConfirmListener(ChapterActivity activity, EditText et, ChapterItem chapteritem) {
        this.activity = activity;
        this.text = et;
        this.item = chapteritem;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String newName = text.getText().toString();
        // An empty field is accepted and stored as an empty title.
        this.item.title = newName;
        this.activity.chapterAdapter.notifyDataSetChanged();
        if (this.activity.bookManager != null) {
            this.activity.bookManager.saveBook();
        }
    }
}
