/*
 * Shows a DragListView of four rows, A to D, on a bare activity and drags rows with synthetic
 * touch events. A press on a row's drag handle, a move to another row's centre and a release
 * reorder the items list the adapter was built from. A press away from the handle, at x = 10,
 * leaves the order alone. drag reads the result straight from items, so the assertions check the
 * backing list, not the rows on screen.
 */
package com.torberix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {
    /**
     * Handed to DragListAdapter; the reorder is observed through this same list.
     */
    private final ArrayList items = new ArrayList();
    private DragListView list;

    private void showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String title : new String[]{"A", "B", "C", "D"}) {
            ItemInfo item = new ItemInfo();
            item.title = title;
            items.add(item);
        }
        list = new DragListView(activity, null);
        list.setAdapter(new DragListAdapter(activity, items));
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Idled so the rows are laid out before their positions are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private float centerY(int position) {
        // Child indexes count from the first visible row, so the position is offset by it.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getTop() + row.getHeight() / 2f;
    }

    private float handleX() {
        // Takes the handle's x from row 0 and uses it for any row.
        View handle = list.getChildAt(0).findViewById(com.torberix.R.id.drag_drop_holder);
        return handle.getLeft() + handle.getWidth() / 2f;
    }

    /** Drags row from to row to at x and returns the titles in their saved order. */
    private String drag(float x, int from, int to) {
        // The target y is read before the press, while the rows are still in their original
        // places.
        float toY = centerY(to);
        touch(MotionEvent.ACTION_DOWN, x, centerY(from));
        touch(MotionEvent.ACTION_MOVE, x, toY);
        touch(MotionEvent.ACTION_UP, x, toY);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder order = new StringBuilder();
        for (Object item : items) {
            order.append(((ItemInfo) item).title);
        }
        return order.toString();
    }

    @Test
    public void draggingARowByItsHandleMovesItDown() {
        showList();
        // A moves from 0 to 2, and B and C shift up, giving BCAD.
        assertEquals("BCAD", drag(handleX(), 0, 2));
    }

    @Test
    public void draggingARowByItsHandleMovesItUp() {
        showList();
        // D moves from 3 to 1, and B and C shift down, giving ADBC.
        assertEquals("ADBC", drag(handleX(), 3, 1));
    }

    @Test
    public void touchingTheTitleMovesNothing() {
        showList();
        assertEquals("ABCD", drag(10, 0, 2));
    }
}
