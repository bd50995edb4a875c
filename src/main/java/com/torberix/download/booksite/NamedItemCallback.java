/*
 * Keeps the last item that has a title, with or without a url; getItem returns it, or null if none
 * came, and getCount tells how many titled items arrived.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

class NamedItemCallback implements ScallBackInterface {
	ListItem item=null;
	int count;
	
	public NamedItemCallback() {
		super();
		count=0;
	}

	public ListItem getItem() {
		return item;
	}

	@Override
	public void onItem(ListItem item) {
		if(item!=null&&item.title!=null){
			this.item=item;	
			count++;
		}
	}

	@Override
	public int getCount() {
		return count;
	}
}
