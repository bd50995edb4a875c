/*
 * Static helpers that find site rules and site entries through SiteRuleManager, build parsers from
 * them, and turn relative page links into absolute urls. Lookups try an exact match first and then
 * a broader one, and return null when nothing is found.
 */
package com.torberix.download.booksite;

import com.torberix.rule.SiteRuleManager;
import com.torberix.toplist.ExpTop;
import com.torberix.toplist.TopDefine;
import com.torberix.toplist.TopInfo;
import com.torberix.toplist.TopInterface;

import java.util.ArrayList;

public class Sitemanager {
	public static ArrayList getConfigs(){
		return SiteRuleManager.getSiteInfos();
	}
	public static SiteDefine findSiteDef(String site){
		SiteDefine site_info=SiteRuleManager.findSiteDefine(site);
		if(site_info==null){
			site_info=SiteRuleManager.findSiteDefineByUrl(site);
		}
		return site_info;
	}
	
	public static String getLastBaseUrl(String site){
		int pos=site.lastIndexOf("/");
		pos+=1;
		if(pos==-1){
			return site;
		}else{
			return site.substring(0,pos);
		}
	}
	public static String getbaseurl(String site){
		if(site.startsWith("http://")){
			int pos=site.indexOf("/",7);
			if(pos==-1){
				return site;
			}else{
				return site.substring(0,pos);
			}
		}else if(site.startsWith("https://")){
			int pos=site.indexOf("/",8);
			if(pos==-1){
				return site;
			}else{
				return site.substring(0,pos);
			}
		}else{
			int pos=site.indexOf("/");
			if(pos==-1){
				return site;
			}else{
				return site.substring(0,pos);
			}
		}
	}
	
	/**
	 * A null chapter comes back as null. A "//host/p" link takes http: or https: from ishttps.
	 */
	public static String linkurl(String site,String chapter,String sitename,boolean ishttps){
		if(chapter==null){
			return chapter;
		}
		if(chapter.startsWith("//")){
			StringBuilder sb=new StringBuilder();
			if(ishttps){
				sb.append("https:");
			}else{
				sb.append("http:");
			}
			sb.append(chapter);
			return sb.toString();
		}else if(site!=null&&site.length()!=0){
			StringBuilder sb=new StringBuilder();
			if(chapter.startsWith("/")){
				sb.append(getbaseurl(site));
				sb.append(chapter);
			}else if(chapter.trim().toLowerCase().startsWith("http://")){
				return chapter;
			}else if(chapter.trim().toLowerCase().startsWith("https://")){
				return chapter;
			}else if(chapter.trim().toLowerCase().startsWith("www.")){
				return chapter;
			}else if(chapter.trim().toLowerCase().startsWith("?")){
				sb.append(site);
				sb.append(chapter);
			}else{
				String base=site;
				if(chapter!=null&&chapter.trim().length()>0){
					base=getLastBaseUrl(site);
				}
				sb.append(base);
				sb.append(chapter);
			}
			return sb.toString();
		}else if(chapter!=null&&chapter.length()!=0&&sitename!=null&&sitename.trim().length()!=0){
			StringBuilder sb=new StringBuilder();
			if(chapter.startsWith("/")){
				sb.append(sitename);
				sb.append(chapter);
			}else if(chapter.trim().toLowerCase().startsWith("http://")){
				return chapter;
			}else if(chapter.trim().toLowerCase().startsWith("https://")){
				return chapter;
			}else if(chapter.trim().toLowerCase().startsWith("www.")){
				return chapter;
			}else{
			
				sb.append(sitename);
				sb.append('/');
				sb.append(chapter);
			}
			return sb.toString();
		}else{
			return chapter;
		}
	}
	private static SiteInfo getSiteInfo(String name,ArrayList sites){
		int size=sites.size();
		for(int i=0;i<size;++i){
			SiteInfo info=(SiteInfo) sites.get(i);
			if(name.equals(info.getAddress())||name.equals(info.getAlias())){
				return info;
			}
		}
		return null;
	}
	public static SiteInfo findSiteInfo(String name){
		ArrayList sites=getConfigs();
		if(sites==null){
			return null;
		}
		return findSiteInfo(name,sites);
	}
	/**
	 * With no exact match, this returns the first entry whose address, or non-empty alias, occurs
	 * inside name, e.g. a full page url containing a site's address. Each entry needs a non-null
	 * address for this scan.
	 */
	public static SiteInfo findSiteInfo(String name,ArrayList sites){
		if(name==null||name.trim().length()==0){
			return null;
		}
		SiteInfo info=getSiteInfo(name,sites);
		if(info!=null){
			return info;
		}
		int size=sites.size();
		for(int i=0;i<size;++i){
			SiteInfo imp=(SiteInfo) sites.get(i);
			String alia=imp.getAlias();
			if(name.indexOf(imp.getAddress())!=-1||(alia!=null&&alia.length()>0&&name.indexOf(alia)!=-1)){
				return imp;
			}
		}
		return null;
	}
	/**
	 * Instantiates the named class through its no-argument constructor. A missing class, a class
	 * that does not implement PageInterface, or any exception prints the stack trace and gives
	 * null.
	 */
	public static PageInterface loadClass(String className){
		try {
			Class<?> cls = Class.forName(className);
			Class<? extends PageInterface> oneclass = cls.asSubclass(PageInterface.class);
			PageInterface instance = oneclass.newInstance();
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses only the exact rule lookup by address, unlike findPageInterface, which also tries a url
	 * match.
	 */
	public static PageInterface loadClass(SiteInfo info){
		SiteDefine sdef=SiteRuleManager.findSiteDefine(info.getAddress());
		if(sdef==null){
			return null;
		}
		return new BookParserImpl(sdef);
	}
	
	public static PageInterface findPageInterface(String bookindex){
		SiteDefine define=SiteRuleManager.findSiteDefine(bookindex);
		if(define==null){
			define=SiteRuleManager.findSiteDefineByUrl(bookindex);
			if(define==null){
				return null;
			}
		}
		return new BookParserImpl(define);
	}
	
	/**
	 * Resolves the tab's TopInfo, then its TopDefine through the tab's rule index, and wraps both
	 * in an ExpTop. A missing tab or any exception gives null.
	 */
	public static TopInterface loadTopGetClass(String Site,String tabid){
		try {
			
			TopInfo toptab=SiteRuleManager.findTopInfo(Site, tabid);
			if(toptab==null){
				return null;
			}
			TopDefine top=SiteRuleManager.findTopDefine(Site, toptab.getRuleindex());
			ExpTop texptop=new ExpTop(toptab,top);
			return texptop;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
