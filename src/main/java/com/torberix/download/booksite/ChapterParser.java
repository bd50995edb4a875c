package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;
import com.torberix.util.CodecHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.w3c.dom.Node;

/**
 * Reads a directory page into chapter items by the site's list rules: the base rule finds the
 * blocks, and in each block the name and url rules give the chapters, paired in order.
 */
class ChapterParser {

	/**
	 * getChapters picks the chapter rules (list*); otherwise the rules for the directory's own
	 * sub-pages (m_list*) are used.
	 */
	public void parseChapterList(Lock lock, ArrayList<ListItem> books, String url, String html, SiteDefine site, boolean getChapters) {
		parseChapterList(lock, books, url, html, getChapters ? site.listrulebase : site.m_listrulebase, site, getChapters);
	}

	public void parseChapterList(Lock lock, ArrayList<ListItem> books, String url, String html, String baseRule, SiteDefine site, boolean getChapters) {
		String nameRule = getChapters ? site.listrulename : site.m_listrulename;
		String urlRule = getChapters ? site.listruleurl : site.m_listruleurl;
		ArrayList<ListItem> found = new ArrayList<ListItem>();
		// CoverParser shares one XPath object, and XPath objects are not safe for concurrent use,
		// so all rule parsing runs under the lock.
		lock.lock();
		try {
			// A base rule that evaluates to a string has no nodes to search, so it gives no
			// chapters.
			for (Object base : CoverParser.select(CoverParser.page(html), baseRule)) {
				if (!(base instanceof Node))
					continue;
				List<Object> names = CoverParser.select((Node) base, nameRule);
				List<Object> urls = CoverParser.select((Node) base, urlRule);
				// Names and urls pair by index, and the longer list sets the count. A missing name
				// gives "" and a missing url gives a null url.
				for (int i = 0; i < Math.max(names.size(), urls.size()); i++) {
					ListItem item = new ListItem(1);
					item.title = i < names.size() ? CoverParser.value(names.get(i)).trim() : "";
					String link = i < urls.size() ? CoverParser.value(urls.get(i)).trim() : null;
					if (link != null && site.listurldecodebase64)
						link = CodecHelper.getInstance().decode(link);
					// An empty link gives a null url rather than the directory page's own address.
					item.url = link == null || link.length() == 0 ? null : Sitemanager.linkurl(url, link, site.siteindex, site.ishttps);
					found.add(item);
				}
			}
		} finally {
			lock.unlock();
		}
		// Reversed after all blocks are read, so the whole list flips, not each block. Sub-page
		// lists are never reversed.
		if (getChapters && site.listReverse)
			Collections.reverse(found);
		// Items reach books only after the lock is released, and then all at once.
		books.addAll(found);
	}
}
