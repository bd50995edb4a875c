/*
 * Caches one rule row's check box, title and index views, so RuleAdapter refills recycled rows
 * without looking them up again.
 */
package com.torberix.rule;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder {
    public CheckBox checkBox;
    public TextView titleView;
    public TextView indexView;

    final RuleAdapter adapter;

    public ViewHolder(RuleAdapter adapter)
    {
        this.adapter = adapter;
    }
}
