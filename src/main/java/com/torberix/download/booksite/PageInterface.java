/*
 * Declares what callers need from a book site. Searching fills a caller's list, and createBook
 * makes a ListItem from a page address. Chapter lists are filled into a caller's list. A chapter
 * page is fetched as HtmlContent, which getChapterContent takes, or is read into a ChapterExporter
 * for mixed pages.
 */
package com.torberix.download.booksite;

import android.os.Handler;

import com.torberix.download.BookInfo;
import com.torberix.download.ChapterContent;
import com.torberix.download.KeyValuePair;
import com.torberix.lbook.ChapterExporter;
import com.torberix.readbook.ListItem;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * What the screens and downloaders ask of a book site: search, book, chapter list and chapter
 * content.
 */
public interface PageInterface {
	void abort();

	ListItem createBook(String webpageurl);

	boolean doParseSubChapterList(ArrayList listitems, String webpageurl, String html);

	/**
	 * The HandleCallback passed here and to getChapterHtml and getChapterList is how progress is
	 * reported and cancellation is asked for.
	 */
	boolean downloadWithCallback(HandleCallback c, String webpageurl, String wpurlref, String encoder, Handler handler, int currentpage);

	ChapterContent getChapterContent(String webpageurl, HtmlContent html, String referer);

	KeyValuePair getChapterFont(String html);

	HtmlContent getChapterHtml(String webpageurl, String wpurlref, HandleCallback c);

	ChapterExporter getChapterImgContent(String webpageurl, String html);

	void getChapterList(BookInfo bookinfo, ArrayList listitems, HandleCallback c);

	String getCoverUrl(String wpurl);

	Header[] getHeaders();

	SiteDefine getSiteDefine();

	String getTestHtml(String webpageurl, String decoder);

	int getmaxthread();

	boolean imgischapter();

	String redirectUrl(String url);

	void searchBook(int type, String key, ArrayList listitems);

	void setcheckcover(boolean b);
}
