/*
 * One searchkey row: its id, which also keys searchhis rows, plus the keyword and its time.
 */
package com.torberix.download;

public class SearchKeyItem {
	public long id;
	public String keyword;
	public long time;
}
