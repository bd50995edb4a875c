/*
 * Turns a search result page into ListItems for a callback. Every DOM node the base rule selects
 * is read with six field rules, each value goes through addsearchlist, and a closing searchend
 * call passes the built item on. parseSearchItem stores the callback, page address, site and https
 * flag on the instance before parsing, and the caller's lock is held for the whole page.
 */
package com.torberix.download.booksite;

import com.torberix.readbook.ListItem;

import java.util.concurrent.locks.Lock;

public class SearchParser{
	private ScallBackInterface scallback;
	private String location;
	private String booksite;
	private ListItem searchitem;
	private boolean isHttps=false;
	public void parseSearchItem(ScallBackInterface callback,Lock lock,String booksite,String location,String rulebookname,String rulebookindex,
			String rulebookauthor,String rulebooklastchapter,String rulebookupdatetime,String rulebookcontent,String ruleitembase,String ruleitemend,boolean ishttps){
		this.scallback=callback;
		this.location=location;
		this.booksite=booksite;
		this.isHttps=ishttps;
		nativeparsesearchlist(lock,rulebookname, rulebookindex, rulebookauthor, rulebooklastchapter, rulebookupdatetime, rulebookcontent, ruleitembase, ruleitemend);
	}
	protected void addsearchlist(String key,String val){
		// The item is created on the first call for a block, even when the value is null, and is
		// cleared on searchend, so no field carries over into the next block.
		if(searchitem==null){
			searchitem=new ListItem(1);
			searchitem.siteId=booksite;
		}
		if(val!=null){
			val=val.replace("\r", "");
			val=val.replace("\n", "");
			val=val.replace("\t", "");
			// Line breaks, tabs and angle brackets are removed before trimming, e.g. "\n <Name>\t"
			// becomes "Name".
			val=val.replace("<","");
			val=val.replace(">","");
			val=val.trim();
			if(key.equals("searchend")){
				if(searchitem!=null&&scallback!=null){
					scallback.onItem(searchitem);
				}
				searchitem=null;
			}else if(key.equals("rulebookname")){
				searchitem.title=val;
			}else if(key.equals("rulebookindex")){
				searchitem.url=Sitemanager.linkurl(this.location, val,this.booksite,this.isHttps);
			}else if(key.equals("rulebookauthor")){
				searchitem.author=val;
			}else if(key.equals("rulebookupdatetime")){
				searchitem.note=val;
			}else if(key.equals("rulebooklastchapter")){
				searchitem.subtitle=val;
			}else if(key.equals("rulebookcontent")){
				searchitem.summary=val;
			}
		}
	}
	// The JNI library is not in the first commit: ruleitemend is the page's html. Each block the base
	// rule finds gives one item, its fields read by the field rules inside it.
	private void nativeparsesearchlist(Lock lock,String rulebookname,String rulebookindex,String rulebookauthor,String rulebooklastchapter,String rulebookupdatetime,String rulebookcontent,String ruleitembase,String ruleitemend){
		// The two arrays are parallel: rules[i] fills the field named keys[i], so their order must
		// match.
		String[] keys={"rulebookname","rulebookindex","rulebookauthor","rulebooklastchapter","rulebookupdatetime","rulebookcontent"};
		String[] rules={rulebookname,rulebookindex,rulebookauthor,rulebooklastchapter,rulebookupdatetime,rulebookcontent};
		lock.lock();
		try{
			for(Object base:CoverParser.select(CoverParser.page(ruleitemend), ruleitembase)){
				if(!(base instanceof org.w3c.dom.Node)) continue;
				for(int i=0;i<keys.length;i++){
					addsearchlist(keys[i], CoverParser.first((org.w3c.dom.Node)base, rules[i]));
				}
				// This gives one item per matched node, so a node where every rule missed still
				// yields an item with no title.
				addsearchlist("searchend", "");
			}
		}finally{
			lock.unlock();
		}
	}
}
