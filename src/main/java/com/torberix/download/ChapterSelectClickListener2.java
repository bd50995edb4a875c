/*
 * Dialog button handler that cancels the dialog and checks network access. It then marks only the
 * chapter at the given position as finished and asks bookManager to update and open it.
 */
package com.torberix.download;

import android.content.DialogInterface;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;

import java.util.ArrayList;

class ChapterSelectClickListener2 implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final int position;

    ChapterSelectClickListener2(ChapterActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Without network, the network dialog is shown and no chapter flags change.
        if (!BookFileUtil.checkNetwork(activity)) {
            BookFileUtil.showNetworkDialog(activity, AareadApp.getResourceString(2131362537), AareadApp.getResourceString(2131362536));
            return;
        }
        ArrayList chapters = activity.chapters;
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            ((ChapterItem) chapters.get(i)).finished = false;
        }
        ((ChapterItem) chapters.get(position)).finished = true;
        // loadingIndex records the chosen position for the update-and-open run that follows.
        activity.loadingIndex = position;
        activity.bookManager.startUpdateAndOpen(activity);
    }
}
