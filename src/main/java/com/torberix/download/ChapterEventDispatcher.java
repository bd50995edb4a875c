/*
 * Fans out chapter and book events to every registered ChapterEventListener, calling the matching
 * callback on each listener in registration order. Listeners sit in one shared list without
 * synchronization, and each notify method iterates it directly. A listener must therefore not
 * register or unregister from inside a callback, since changing the list mid-iteration makes the
 * iterator throw ConcurrentModificationException.
 */
package com.torberix.download;

import java.util.ArrayList;
import java.util.Iterator;

public class ChapterEventDispatcher {
    public ArrayList listeners = new ArrayList();
    public boolean enabled = false;

    public void notifyChapterFresh() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ChapterEventListener) it.next()).onChapterFresh();
        }
    }

    /**
     * Duplicates are ignored, so a listener added twice still gets one call per event.
     */
    public void addListener(ChapterEventListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void notifyBeforeBookDelete() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ChapterEventListener) it.next()).beforeBookDelete();
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeListener(ChapterEventListener listener) {
        this.listeners.remove(listener);
    }

    public void notifyBookDelete() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ChapterEventListener) it.next()).onBookDelete();
        }
    }

    public void notifyChapterUpdate() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ChapterEventListener) it.next()).onChapterUpdate();
        }
    }

    public void notifyChapterUpdateAndOpen() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ChapterEventListener) it.next()).onChapterUpdateAndOpen();
        }
    }

    public void notifyTruncate() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((ChapterEventListener) it.next()).onTrancate();
        }
    }
}
