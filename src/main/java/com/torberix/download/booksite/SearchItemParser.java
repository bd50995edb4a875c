package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * Reads books from pages by the site's search rules: set 0 a result list, set 1 a result page that
 * may be the book itself, set 2 a book page, set 3 a directory page's book name and author.
 */
class SearchItemParser {
	private static String location(Sret sret) {
		// Links are made absolute against root when the page gives one, otherwise against the
		// fetched url.
		return sret.root != null && sret.root.length() > 0 ? sret.root : sret.url;
	}

	/**
	 * Set 1 is tried only when set 0 found nothing.
	 */
	static void parseSearchList(String key, Lock lock, ArrayList<ListItem> bookList, Sret sret, SiteDefine site) {
		CollectingCallback all = new CollectingCallback(site, bookList);
		new SearchParser().parseSearchItem(all, lock, site.siteindex, location(sret), site.searchrulebookname, site.searchrulebookindex,
				site.searchrulebookauthor, site.searchrulebooklastchapter, site.searchrulebookupdatetime, site.searchrulebookcontent,
				site.searchrulebase, sret.html, site.ishttps);
		// Reads the callback's count, not bookList's size, so items already in bookList do not
		// decide this.
		if (all.getCount() > 0)
			return;
		new SearchParser().parseSearchItem(new FilteredSearchCallback(site, sret, bookList, key), lock, site.siteindex, location(sret),
				site.searchrulebookname1, site.searchrulebookindex1, site.searchrulebookauthor1, site.searchrulebooklastchapter1,
				site.searchrulebookupdatetime1, site.searchrulebookcontent1, site.searchrulebase1, sret.html, site.ishttps);
	}

	static ListItem parseBookItem(Lock lock, Sret sret, SiteDefine site) {
		LinkedItemCallback book = new LinkedItemCallback();
		new SearchParser().parseSearchItem(book, lock, site.siteindex, location(sret), site.searchrulebookname2, site.searchrulebookindex2,
				site.searchrulebookauthor2, site.searchrulebooklastchapter2, site.searchrulebookupdatetime2, site.searchrulebookcontent2,
				site.searchrulebase2, sret.html, site.ishttps);
		return book.getItem();
	}

	static ListItem parseBookList(Lock lock, Sret sret, SiteDefine site) {
		NamedItemCallback book = new NamedItemCallback();
		// Set 3 reads only name and author. The other rules are passed as null.
		new SearchParser().parseSearchItem(book, lock, site.siteindex, location(sret), site.searchrulebookname3, null,
				site.searchrulebookauthor3, null, null, null, site.searchrulebase3, sret.html, site.ishttps);
		return book.getItem();
	}
}
