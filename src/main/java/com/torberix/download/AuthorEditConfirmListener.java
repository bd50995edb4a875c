/*
 * Dialog button handler that takes the text typed into an edit field as the book's author, shows
 * it in the activity's author label after the localized prefix, and saves the book when the
 * activity has a manager.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.R;

// 从 ChapterActivity 中独立出来的作者名称监听器
class AuthorEditConfirmListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final EditText text;

    AuthorEditConfirmListener(ChapterActivity activity, EditText et) {
        this.activity = activity;
        this.text = et;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String newName = text.getText().toString();
        this.activity.bookInfo.author = newName;
        this.activity.authorView.setText(AareadApp.getResourceString(R.string.label_book_author) + newName);
        // Without a manager, the new name exists only in memory and in the label.
        if (this.activity.bookManager != null) {
            this.activity.bookManager.saveBook();
        }
    }
}
