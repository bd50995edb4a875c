/*
 * Handles a tap in the chapter list: the row's entry becomes the dialog's selection, the parser
 * moves to that row, and the dialog closes.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

class ChapterItemClickListener implements AdapterView.OnItemClickListener {

    final ChapterListDialog dialog;

    ChapterItemClickListener(ChapterListDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            dialog.selectedChapter = (ReadPosition)dialog.chapters.get(position);
            dialog.parser.setPos(position);
            dialog.dismiss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
