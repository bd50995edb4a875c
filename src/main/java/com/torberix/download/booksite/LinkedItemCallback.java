/*
 * Keeps only the last item that has both a title and a url, and counts how many such items
 * arrived; getItem is null until one does.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

class LinkedItemCallback implements ScallBackInterface {
	ListItem item=null;
	int count=0;

	public ListItem getItem() {
		return item;
	}

	@Override
	public void onItem(ListItem item) {
		if(item!=null&&item.title!=null&&item.url!=null){
			this.item=item;
			count++;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

}
