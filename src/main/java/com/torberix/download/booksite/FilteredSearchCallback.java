/*
 * Filters one keyword search's results into a caller's list, setting each item's selected flag
 * from searchneedscreatebook1 and ignoring untitled items. An item whose url is non-empty and
 * differs from the Sret's redirect root is kept as is.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

final class FilteredSearchCallback implements ScallBackInterface{
	int count;
	final ArrayList list;
	final SiteDefine define;
	final Sret ret;
	final String keyword;

	FilteredSearchCallback(SiteDefine define, Sret ret, ArrayList list, String keyword) {
		super();
		this.define = define;
		this.ret = ret;
		this.list = list;
		this.keyword = keyword;
		this.count=0;
	}

	@Override
	public void onItem(ListItem item) {
		item.selected=this.define.searchneedscreatebook1;
		if(item!=null&&item.title!=null){
			if(item.url!=null&&item.url.length()>0&&!item.url.equals(ret.root)){
				list.add(item);	
				count++;
			}else{
				// without an index link, fall back to the redirect target when the name matches
				if("string('')".equals(this.define.searchrulebookindex1)){
					if(item.title.contains(keyword)){
						if(ret.root!=null&&ret.root.length()>0){
							item.url=ret.root;
							list.add(item);
							count++;
						}
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}
}
