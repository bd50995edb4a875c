package com.torberix.readbook;

import android.widget.TextView;

/**
 * Holder for the title view of a search result item
 */
class SearchItemHolder {
	/**
	 * Set once at inflation and reused with the row.
	 */
	TextView title;
}
