/*
 * Holds a row's TextView so ProgressAdapter reuses it without another lookup.
 */
package com.torberix.lbook;

import android.widget.TextView;

class ViewHolder {
	public TextView text;
}
