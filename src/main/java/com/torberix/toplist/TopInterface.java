package com.torberix.toplist;

import java.util.ArrayList;

/**
 * One top list of a site, read page by page.
 */
public interface TopInterface {
	/**
	 * Implementations append the given page's books to items; the list is not cleared first.
	 */
	void getTopList(int page, ArrayList items);
}
