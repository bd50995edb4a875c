/*
 * Handles taps in the chapter screen's action popup. The tapped row position, 0 to 11, selects one
 * action, and every case dismisses the popup first. Actions reach the activity, its bookManager or
 * its downloadService. The two download cases need a non-blank bookPath and network access, and
 * they queue a task before starting the service. Positions outside 0 to 11 do nothing.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;

class ChapterMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterActivity activity;

    ChapterMenuItemClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View clickedView, int position, long id) {
        // A null row view, or a popup that does not exist yet, makes the tap a no-op, since every
        // case would dismiss the popup.
        if (clickedView == null || activity.actionPopup == null) {
            return;
        }
        Exception e;
        switch (position) {
            case 0:
                activity.actionPopup.dismiss();
                activity.openSearchWithName(activity.bookName);
                return;
            case 1:
                activity.actionPopup.dismiss();
                activity.pickChapterBefore();
                return;
            case 2:
                activity.actionPopup.dismiss();
                activity.bookManager.confirmDelete(activity);
                return;
            case 3:
                activity.actionPopup.dismiss();
                // Without network, a dialog built from two resource strings is shown instead and
                // nothing else happens.
                if (!BookFileUtil.checkNetwork(activity)) {
                    BookFileUtil.showNetworkDialog(activity, AareadApp.getResourceString(2131362537), AareadApp.getResourceString(2131362536));
                    return;
                } else {
                    // Detaching the adapter empties the list view while bookManager refreshes the
                    // book.
                    activity.chapterListView.setAdapter(null);
                    activity.bookManager.startRefresh(activity);
                    return;
                }
            case 4:
                activity.actionPopup.dismiss();
                // A missing or blank source path ends the action before the network check.
                if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                    return;
                } else if (!BookFileUtil.checkNetwork(activity)) {
                    BookFileUtil.showNetworkDialog(activity, AareadApp.getResourceString(2131362537), AareadApp.getResourceString(2131362536));
                    return;
                } else {
                    try {
                        if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                            return;
                        }
                        // The loading dialog is optional. When present, it shows its preparing
                        // state before the task is queued.
                        if (activity.loadingDialog != null) {
                            activity.loadingDialog.showPreparing();
                        }
                        // Queues one download task from the save path, book name and source path,
                        // then asks the service to start.
                        activity.downloadService.addTask(activity.bookSavePath, activity.bookInfo.bookName, activity.bookInfo.bookPath);
                        activity.downloadService.start();
                        return;
                    } catch (Exception e2) {
                        e = e2;
                    }
                }
                // Reached only when one of the service calls threw. The exception is printed and
                // the tap ends.
                e.printStackTrace();
                return;
            case 5:
                activity.actionPopup.dismiss();
                if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                    return;
                } else if (!BookFileUtil.checkNetwork(activity)) {
                    BookFileUtil.showNetworkDialog(activity, AareadApp.getResourceString(2131362537), AareadApp.getResourceString(2131362536));
                    return;
                } else {
                    try {
                        if (activity.loadingDialog != null) {
                            activity.loadingDialog.showPreparing();
                        }
                        // The current chapter index is clamped at 0, so an index of -1 becomes 0
                        // before it is passed on.
                        int remaining = activity.currentIndex;
                        if (remaining < 0) {
                            remaining = 0;
                        }
                        // The extra arguments are 3, the clamped index and the chapter count. With
                        // currentIndex 40 and 120 chapters, the call gets 3, 40, 120.
                        activity.downloadService.addTaskWithOptions(activity.bookSavePath, activity.bookInfo.bookName, activity.bookInfo.bookPath, 3, remaining, activity.chapters.size());
                        activity.downloadService.start();
                        return;
                    } catch (Exception e3) {
                        e = e3;
                    }
                }
                e.printStackTrace();
                return;
            case 6:
                activity.actionPopup.dismiss();
                activity.pickChapterAll();
                return;
            case 7:
                activity.actionPopup.dismiss();
                activity.exportTxt();
                return;
            case 8:
                activity.actionPopup.dismiss();
                activity.pickChapterAfter();
                return;
            case 9:
                activity.actionPopup.dismiss();
                activity.exportEpub();
                return;
            case 10:
                activity.actionPopup.dismiss();
                activity.pickChapterRange();
                return;
            case 11:
                activity.actionPopup.dismiss();
                activity.exportPdf();
                return;
            default:
                return;
        }
    }
}
