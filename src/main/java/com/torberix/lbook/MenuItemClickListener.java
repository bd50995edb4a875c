/*
 * Dispatches a tap in the bottom menu grid by comparing the item's label with localized resource
 * strings, so each action is chosen by its displayed text rather than its position. Entries run
 * activity methods for font scaling, panel toggles, search, auto page turning, chapter jumps,
 * favorites, the title, the chapter and bookmark explorers, crop sharing and leaving the reader.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.IconLabel;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final TxtBookActivity activity;

    MenuItemClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter must hold IconLabel items; a label matching no branch does nothing.
        IconLabel item = (IconLabel)parent.getItemAtPosition(position);
        // Font size and the menu's own panels leave the menu open; the other entries close it
        // first.
        if (AareadApp.getResourceString(R.string.bottom_dec).equals(item.label)) {
            activity.decreaseFontScale();
        } else if (AareadApp.getResourceString(R.string.bottom_add).equals(item.label)) {
            activity.increaseFontScale();
        } else if (AareadApp.getResourceString(R.string.bottom_livezoom).equals(item.label)
                || AareadApp.getResourceString(R.string.bottom_progress).equals(item.label)) {
            // Zoom and progress both land here, so from this handler they do the same thing.
            activity.toggleGridLayouts(false);
        } else if (AareadApp.getResourceString(R.string.bottom_search).equals(item.label)) {
            activity.showMenuOrToggleSearch(false);
        } else if (AareadApp.getResourceString(R.string.bottom_play).equals(item.label)
                || AareadApp.getResourceString(R.string.bottom_playing).equals(item.label)) {
            // Play and playing labels share this branch; the menu closes before auto mode is
            // toggled with the saved page-turn count.
            activity.dismissMenu();
            activity.toggleAutoMode(AppSettings.pageTurnCount);
        } else if (AareadApp.getResourceString(R.string.bottom_prev).equals(item.label)) {
            activity.dismissMenu();
            // Chapter jumps go straight to the book view; unlike the toolbar chapter buttons, a
            // false result here does not fall back to a page scroll.
            activity.bookView.openPrevChapter();
        } else if (AareadApp.getResourceString(R.string.bottom_next).equals(item.label)) {
            activity.dismissMenu();
            activity.bookView.openNextChapter();
        } else if (AareadApp.getResourceString(R.string.bottom_fav).equals(item.label)) {
            activity.dismissMenu();
            activity.saveFavorite(true);
            activity.showToast(AareadApp.getResourceString(R.string.addfavorite));
        } else if (AareadApp.getResourceString(R.string.bottom_markfav).equals(item.label)) {
            activity.dismissMenu();
            // The mark-favorite entry only updates the title here; it does not call saveFavorite.
            activity.updateTitle();
        } else if (AareadApp.getResourceString(R.string.chapterread).equals(item.label)) {
            activity.dismissMenu();
            activity.openChapterExplorer();
        } else if (AareadApp.getResourceString(R.string.bookmark).equals(item.label)) {
            activity.dismissMenu();
            activity.openMarkExplorer();
        } else if (AareadApp.getResourceString(R.string.bottom_share).equals(item.label)) {
            activity.dismissMenu();
            activity.showCropDialog();
        } else if (AareadApp.getResourceString(R.string.bottom_return).equals(item.label)) {
            activity.dismissMenu();
            activity.exitReader();
        }
    }
}
