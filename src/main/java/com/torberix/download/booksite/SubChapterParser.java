/*
 * Collects sub-chapter urls from an html page into a caller-supplied list while holding the
 * caller's lock. For each node the base rule selects, every value the url rule finds has its
 * whitespace removed and is resolved against the page url. parseChapterList sets the list, url and
 * https flag on the instance, so addchapterlist needs that call first.
 */
package com.torberix.download.booksite;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.regex.Pattern;

public class SubChapterParser {
	private String loadurl;
	private ArrayList chapterlist;
	private boolean ishttps;
	/**
	 * With replaceAll, \s* removes every whitespace character, including inner ones, e.g. "/a b/c"
	 * becomes "/ab/c".
	 */
	private final Pattern _pattern = Pattern.compile("\\s*");
	private String transform(String str){
		java.util.regex.Matcher matcher = _pattern.matcher(str);
		return matcher.replaceAll("");
	}
	public void addchapterlist(String url){
		
		if(url!=null){
			url=transform(url);
		}
		if(loadurl!=null){
			url=Sitemanager.linkurl(loadurl, url,null,ishttps);
		}
		chapterlist.add(url);
	}
	public void parseChapterList(Lock lock,ArrayList chapterlist,String loadurl, String subnode, String subattr, String findurlstr,boolean https) {
		this.loadurl=loadurl;
		this.chapterlist=chapterlist;
		this.ishttps=https;
		nativeParseSubChapterList(lock, subnode, subattr, findurlstr);
	}
	// The JNI library is not in the first commit: subnode is the page's html, subattr the base rule, findurlstr the url rule.
	private void nativeParseSubChapterList(Lock lock,String subnode,String subattr,String findurlstr){
		lock.lock();
		try{
			for(Object base:CoverParser.select(CoverParser.page(subnode), subattr)){
				if(base instanceof org.w3c.dom.Node){
					for(Object url:CoverParser.select((org.w3c.dom.Node)base, findurlstr)){
						addchapterlist(CoverParser.value(url));
					}
				}
			}
		}finally{
			lock.unlock();
		}
	}
}
