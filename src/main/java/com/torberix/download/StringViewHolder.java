/*
 * Holds the row TextView that StringListAdapter looks up once and reuses for recycled rows.
 */
package com.torberix.download;

import android.widget.TextView;

final class StringViewHolder {
	
	final StringListAdapter owner;
	StringViewHolder(StringListAdapter owner){
		this.owner = owner;
	}
	TextView textView ;

}
