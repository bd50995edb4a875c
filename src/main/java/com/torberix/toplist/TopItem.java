/*
 * Plain holder for one book row of a top list; every field is a String that ExpTop fills from its
 * matching TopDefine rule, so any field except bookname may be null.
 */
package com.torberix.toplist;

/**
 * One book on a top list page.
 */
public class TopItem {
	/**
	 * order and hits hold the text as read from the page, not numbers; ExpTop gives booksite and
	 * siteindex the same TopInfo site address, and chapterUrl is the link built by
	 * Sitemanager.linkurl.
	 */
	private String bookname, author, booksite, chapter, chapterUrl, content, order, siteindex, type, updatetime, hits;

	public String getBookname() { return bookname; }
	public void setBookname(String bookname) { this.bookname = bookname; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getBooksite() { return booksite; }
	public void setBooksite(String booksite) { this.booksite = booksite; }
	public String getChapter() { return chapter; }
	public void setChapter(String chapter) { this.chapter = chapter; }
	public String getChapterUrl() { return chapterUrl; }
	public void setChapterUrl(String chapterUrl) { this.chapterUrl = chapterUrl; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getOrder() { return order; }
	public void setOrder(String order) { this.order = order; }
	public String getSiteindex() { return siteindex; }
	public void setSiteindex(String siteindex) { this.siteindex = siteindex; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getHits() { return hits; }
	public void setHits(String hits) { this.hits = hits; }
	public String getUpdatetime() { return updatetime; }
	public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
}
