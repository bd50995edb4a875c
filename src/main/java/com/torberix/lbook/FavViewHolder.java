/*
 * Plain holder for the name, path and time text views and the delete button of one favourite row.
 */
package com.torberix.lbook;

import android.widget.Button;
import android.widget.TextView;

class FavViewHolder {
	TextView nameView;
	TextView pathView;
	TextView timeView;
	Button deleteButton;
}
