/*
 * Callbacks that ChapterEventDispatcher delivers, one for each kind of event.
 */
package com.torberix.download;

public interface ChapterEventListener {
    void beforeBookDelete();

    void onBookDelete();

    void onChapterFresh();

    void onChapterUpdate();

    void onChapterUpdateAndOpen();

    void onTrancate();
}
