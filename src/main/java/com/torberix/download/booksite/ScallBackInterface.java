package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

/**
 * Receives each item that SearchParser reads from a page.
 */
interface ScallBackInterface {
	void onItem(ListItem item);

	/**
	 * SearchItemParser reads this to decide whether rule set 1 is tried.
	 */
	int getCount();
}
