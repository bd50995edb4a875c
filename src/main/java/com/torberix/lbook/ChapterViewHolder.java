/*
 * Caches the title view of one inflated chapter row so the adapter does not search for it on each
 * bind.
 */
package com.torberix.lbook;

import android.widget.TextView;

public class ChapterViewHolder {

    public TextView title;

    final ChapterListAdapter2 owner;

    protected ChapterViewHolder(ChapterListAdapter2 chapterListAdapter2) {
        owner = chapterListAdapter2;
    }
}
