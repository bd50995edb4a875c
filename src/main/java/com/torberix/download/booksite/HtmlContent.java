package com.torberix.download.booksite;

/**
 * A chapter page's text as fetched, and whether it is to be parsed with the site's vip rules.
 */
public class HtmlContent {
	public String html;
	/**
	 * False by default, which means the ordinary text rules apply.
	 */
	public boolean isvip = false;
}
