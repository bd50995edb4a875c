/*
 * Handles taps on popup menu entries. It compares each entry's IconLabel label with localized
 * resource strings and calls the matching ChmBookActivity action.
 */
package com.torberix.chmlib;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.IconLabel;
import com.torberix.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final ChmBookActivity activity;

    MenuItemClickListener(ChmBookActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // The adapter's items are expected to be IconLabel objects.
        IconLabel menuIL = (IconLabel) av.getItemAtPosition(position);
        // Entries are matched by label text, and a label that matches no branch does nothing.
        if (AareadApp.getResourceString(R.string.zoomout).equals(menuIL.label)) {
            // The zoom and page entries leave the popup open. Reload, bookmark and cancel dismiss
            // it first.
            activity.zoomOut();

        } else if (AareadApp.getResourceString(R.string.zoomin).equals(menuIL.label)) {
            activity.zoomIn();

        } else if (AareadApp.getResourceString(R.string.viewer_next_page).equals(menuIL.label)) {
            activity.goForward();

        } else if (AareadApp.getResourceString(R.string.viewer_prev_page).equals(menuIL.label)) {
            activity.goBack();

        } else if (AareadApp.getResourceString(R.string.reload).equals(menuIL.label)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
            activity.reloadPage();

        } else if (AareadApp.getResourceString(R.string.bookmark).equals(menuIL.label)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
            activity.saveBookmark();
        } else if (AareadApp.getResourceString(R.string.cancel).equals(menuIL.label)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
            // Cancel closes the whole activity, not only the menu.
            activity.finish();
        }
    }
}
