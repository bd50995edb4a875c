package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.IconLabel;
import com.torberix.vipimage.AppSettings;

/**
 * Runs a menu grid entry, matched by comparing its label with localized resource strings. Two
 * entries with equal text would run only the first matching branch.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final TxtBookActivity activity;

    MenuItemClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        IconLabel item = (IconLabel)parent.getItemAtPosition(position);
        // Back and the cache cleanup leave the menu open. Most other entries hide it first, with
        // menuActionPending set.
        if (AareadApp.getResourceString(R.string.back).equals(item.label)) {
            activity.goBack();
        } else if (AareadApp.getResourceString(R.string.clean_cache).equals(item.label)) {
            activity.cleanCache();
        } else if (AareadApp.getResourceString(R.string.goto_progress).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            // While the orientation is locked, the page-turn count is applied instead of showing
            // the progress dialog.
            if (!AppSettings.lockOrientation)
                activity.progressDialog.show();
            else
                activity.applyPageTurn(AppSettings.pageTurnCount);
        } else if (AareadApp.getResourceString(R.string.pen_color).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            // Same handling as the progress entry: the progress dialog opens while unlocked, and
            // the page-turn count is applied while locked.
            if (!AppSettings.lockOrientation) {
                activity.progressDialog.show();
            } else {
                activity.applyPageTurn(AppSettings.pageTurnCount);
            }
        } else if (AareadApp.getResourceString(R.string.bookmark).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            TxtBookActivity.access$9700(activity, false);
        } else if (AareadApp.getResourceString(R.string.prev_page).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            if (AppSettings.lockOrientation)
                activity.applyPageTurn(AppSettings.pageTurnCount);
            // Only when chapterFirst is set does paging try a chapter jump first, and a successful
            // jump skips the page step.
            if (AppSettings.chapterFirst && activity.bookReader != null && activity.bookReader.openPrevChapter())
                return;
            activity.prevPage();
        } else if (AareadApp.getResourceString(R.string.next_page).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            if (AppSettings.lockOrientation)
                activity.applyPageTurn(AppSettings.pageTurnCount);
            // Only when chapterFirst is set does paging try a chapter jump first, and a successful
            // jump skips the page step.
            if (AppSettings.chapterFirst && activity.bookReader != null && activity.bookReader.openNextChapter())
                return;
            activity.nextPage();
        } else if (AareadApp.getResourceString(R.string.refresh_times).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            activity.showRefreshTimes();
        } else if (AareadApp.getResourceString(R.string.read_mode).equals(item.label)) {
            // Read mode leaves the menu open and only applies the page-turn count while the
            // orientation is locked.
            if (AppSettings.lockOrientation)
                activity.applyPageTurn(AppSettings.pageTurnCount);
            TxtBookActivity.access$9900(activity, false);
        } else if (AareadApp.getResourceString(R.string.clear_cache).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            activity.clearCache();
        } else if (AareadApp.getResourceString(R.string.set_autoscroll).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            // The page-turn count is applied before auto-scroll starts while the orientation is
            // locked.
            if (AppSettings.lockOrientation)
                activity.applyPageTurn(AppSettings.pageTurnCount);
            activity.setAutoScroll();
        } else if (AareadApp.getResourceString(R.string.options).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            activity.showOptions();
        } else if (AareadApp.getResourceString(R.string.search_book).equals(item.label)) {
            if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
                activity.menuActionPending = true;
                activity.hideMenu();
            }
            activity.searchBook();
        }
    }
}
