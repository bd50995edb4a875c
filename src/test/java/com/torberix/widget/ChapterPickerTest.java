/*
 * Shows ChapterPicker built with 3, 1 and 10 and checks that its title names the range 3 to 10.
 * After the end picker is moved to 7 and OK is pressed, the listener must receive exactly one
 * call, with 3 and 7.
 */
package com.torberix.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterPickerTest {
    @Test
    public void okReportsTheRangeShownInTheTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener appends both ends in order, so two calls would leave four entries.
        final List<Integer> picked = new ArrayList<>();
        ChapterPicker picker = new ChapterPicker(activity, new ChapterPicker.OnDateSetListener() {
            @Override
            public void onChapterSelected(int f, int t) {
                picked.add(f);
                picked.add(t);
            }
        }, 3, 1, 10, "下载章节");
        picker.show();
        assertEquals("选中了3章到10章", shadowOf(picker).getTitle().toString());

        picker.toPicker.setCurrent(7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener's call may be posted to the main thread, so the looper is idled before
        // picked is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, picked.size());
        assertEquals(3, (int) picked.get(0));
        assertEquals(7, (int) picked.get(1));
    }
}
