/*
 * Collects search results into a caller-supplied list: each incoming item gets the site's
 * searchneedscreatebook value as its selected flag, then is kept and counted only if it has both a
 * title and a url.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

final class CollectingCallback implements ScallBackInterface{
	final ArrayList list;
	final SiteDefine define;
	int count;
	CollectingCallback(SiteDefine define, ArrayList list) {
		super();
		this.define = define;
		this.list = list;
		this.count=0;
	}

	@Override
	public void onItem(ListItem item) {
		item.selected=this.define.searchneedscreatebook;
		if (item != null && item.title != null && item.url!=null) {
			list.add(item);
			count++;
		}
	}

	@Override
	public int getCount() {
		return count;
	}
}
