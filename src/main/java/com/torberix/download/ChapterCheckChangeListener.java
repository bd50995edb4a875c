/*
 * Check-change handler that passes the compound button's new checked state to the chapter
 * activity's toggleStatus, which decides what the flag switches.
 */
package com.torberix.download;

import android.widget.CompoundButton;

// 从 ChapterActivity 中独立出来的选择监听器
class ChapterCheckChangeListener
        implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ChapterActivity activity;

    ChapterCheckChangeListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        this.activity.toggleStatus(flag);
    }
}
