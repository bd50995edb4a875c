/*
 * One history row: book id, -1 meaning unset, and its order value.
 */
package com.torberix.lbook;

public class HistoryItem {
	public  int bookId = -1;
	public  long hisOrder;
}
