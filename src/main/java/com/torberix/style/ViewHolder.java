package com.torberix.style;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Cached child views of one style row, stored as the row's tag.
 */
class ViewHolder {
	TextView title;
	CheckBox checkBox;
	Button button;
}
