/*
 * Holds one history row's views so getView can reuse them through the view tag.
 */
package com.torberix.fragment;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 扩展ListView Item布局参数
 */
class ItemViewHolder {
    TextView titleView;
    TextView summaryView;
    Button rightButton;
    Button leftButton;
    CheckBox checkBox;
}
