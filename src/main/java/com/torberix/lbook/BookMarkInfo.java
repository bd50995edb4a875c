package com.torberix.lbook;

import java.util.ArrayList;

/**
 * One screen line of a TextPager page: its text, byte range, height, the x extent of its text
 * and the character positions; both offsets start at 0 and the text starts empty.
 */
public class BookMarkInfo {
    public int height;
    public String text;
    public ArrayList pageIndexes;
    public float leftX;
    public float rightX;
    public float[] positions;
    public long start;
    public long end;

    public BookMarkInfo() {
        this.start = 0L;
        this.end = 0L;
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
