/*
 * Turns one page of a site's top list into TopItem objects. getTopList picks the page address from
 * TopInfo, fetches the page with the list's encoder, and applies the TopDefine rules to each block
 * that rulebase selects. Items are appended to the caller's list in page order, and nothing is
 * cleared first.
 */
package com.torberix.toplist;

import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.CoverParser;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Reads a top list (TopInfo) page by page with its site's rules (TopDefine).
 */
public class ExpTop extends BaseBookParse implements TopInterface {
	public TopInfo topinfo;
	public TopDefine topdefine;

	public ExpTop(TopInfo topinfo, TopDefine topdefine) {
		super(AppSettings.appContext);
		this.topinfo = topinfo;
		this.topdefine = topdefine;
	}

	/**
	 * Page 1 is firsturl when the list has one; other pages are baseurl with @PAGE@ replaced by the
	 * page number. Each block that rulebase finds gives one TopItem.
	 */
	@Override
	public void getTopList(int page, ArrayList items) {
		String first = topinfo.getFirsturl();
		// Example: page 3 with baseurl list_@PAGE@ gives list_3. Page 1 or below uses firsturl
		// when it is set and non-empty, and otherwise uses baseurl with the page number, so page 1
		// with no firsturl gives list_1.
		String url = page <= 1 && first != null && first.length() > 0 ? first : topinfo.getBaseurl().replace("@PAGE@", String.valueOf(page));
		String html = getTopHtml(url, topinfo.getEncoder(), null, null, null, url.startsWith("https"));
		for (Object base : CoverParser.select(CoverParser.page(html), topdefine.rulebase)) {
			if (!(base instanceof Node))
				continue;
			Node node = (Node) base;
			TopItem item = new TopItem();
			item.setBookname(CoverParser.first(node, topdefine.rulebookname));
			// Blocks whose name rule yields null are skipped, so every added entry has a book
			// name; its other fields may still be null.
			if (item.getBookname() == null)
				continue;
			item.setChapterUrl(Sitemanager.linkurl(url, CoverParser.first(node, topdefine.rulebookindex), topinfo.getSiteurl(), url.startsWith("https")));
			item.setAuthor(CoverParser.first(node, topdefine.rulebookauthor));
			item.setOrder(CoverParser.first(node, topdefine.ruletoporder));
			item.setType(CoverParser.first(node, topdefine.rulebooktype));
			item.setUpdatetime(CoverParser.first(node, topdefine.rulebookupdatetime));
			item.setChapter(CoverParser.first(node, topdefine.rulebooklastchapter));
			item.setContent(CoverParser.first(node, topdefine.rulebookcontent));
			item.setHits(CoverParser.first(node, topdefine.ruletophits));
			item.setBooksite(topinfo.getSiteurl());
			item.setSiteindex(topinfo.getSiteurl());
			items.add(item);
		}
	}
}
