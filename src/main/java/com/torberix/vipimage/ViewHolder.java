/*
 * Groups the name text view, check box and two buttons of one list row.
 */
package com.torberix.vipimage;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder
{
	TextView txtViewChapterName;
	CheckBox cbChecked;
	Button btnItem;

	Button btnItemDetail;

}
