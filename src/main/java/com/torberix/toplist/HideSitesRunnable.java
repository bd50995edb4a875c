/*
 * Refreshes the site list of a TopInfoActivity and then asks it to redraw. It first updates the
 * in-use top lists. When site status is on, it flags and removes each entry whose site index
 * equals a loaded hidden-site name. It then posts a refresh message to the activity.
 */
package com.torberix.toplist;

import com.torberix.download.BookFileUtil;
import com.torberix.rule.SiteRuleManager;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;

class HideSitesRunnable implements Runnable {
	
	final TopInfoActivity activity;
	
	HideSitesRunnable(final TopInfoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		// 更新站点的源码列表
		SiteRuleManager.collectInUseTopLists(activity.listItems);
		
		// Hiding only happens when site status is on and at least one hidden-site name was loaded,
		// so otherwise the list is left as collected.
		if (AppSettings.siteStatus) {
			
			ArrayList hidesitelists = new ArrayList();
			BookFileUtil.loadSiteRules(hidesitelists);
			TopList sti = null;
			String stx = "";
			
			if (hidesitelists.size() > 0) {
				for (int i = 0; i < activity.listItems.size(); i++) {
					sti = (TopList) activity.listItems.get(i);
					// The flag is reset before matching, so an entry hidden on an earlier run
					// shows again once its site leaves the hidden list.
					sti.ishide = false;
					stx = sti.getSiteindex();
					for (int m = 0; m < hidesitelists.size(); m++) {
						if (stx.compareTo((String) hidesitelists.get(m)) == 0) {
							sti.ishide = true;
							break;
						}
					}
				}
				// Removal is a second pass through the iterator, because removing by index inside
				// the first loop would shift the later entries and skip some of them.
				for (Iterator it = activity.listItems.iterator(); it.hasNext(); ) {
					sti = (TopList) it.next();
					if (sti.ishide) {
						it.remove();
					}
				}
			}
		}
		
		// The refresh message is sent on every run, including runs where nothing was hidden.
		activity.sendmessage(0, "refresh");
	}
	
}
