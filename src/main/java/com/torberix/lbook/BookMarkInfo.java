package com.torberix.lbook;

import java.util.ArrayList;

/**
 * Bookmark or mark record; both offsets start at 0 and the text starts empty.
 */
public class BookMarkInfo {
    public int style;
    public String text;
    public ArrayList pageIndexes;
    public float x;
    public float y;
    public float[] positions;
    public long startOffset;
    public long endOffset;

    public BookMarkInfo() {
        this.startOffset = 0L;
        this.endOffset = 0L;
        this.text = "";
    }

    /**
     * The list is created on first use.
     */
    public void addPageIndex(int index) {
        if (this.pageIndexes == null) {
            this.pageIndexes = new ArrayList();
        }
        this.pageIndexes.add(index);
    }

    /**
     * Removes by position, not by value; an out-of-range index or a missing list is ignored.
     */
    public void removePageIndex(int index) {
        if (this.pageIndexes != null) {
            try {
                if (index < this.pageIndexes.size()) {
                    this.pageIndexes.remove(index);
                }
            } catch (Exception e) {
            }
        }
    }
}
