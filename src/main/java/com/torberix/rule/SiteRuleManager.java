/*
 * Loads book-site rule definitions from JSON, both from files bundled under the app's "rule"
 * assets and from a rule directory under the app path. Each rule becomes a SiteDefine and, for its
 * ranking section, a TopList. loadAssetRules parses the assets first and then merges in the user
 * files. A user rule replaces the asset rule with the same siteindex only when its version is
 * higher. Most lookups go through getSiteDefines or waitForLoad, which poll until a loading pass
 * has set initialized, so setAppContext must come first. Results live in shared static lists that
 * are rebuilt in place when refreshSiteInfos or resetLastModified marks them stale.
 */
package com.torberix.rule;

import android.content.Context;
import android.content.res.AssetManager;

import com.torberix.download.booksite.SiteDefine;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.BookFileUtil;
import com.torberix.toplist.TopDefine;
import com.torberix.toplist.TopInfo;
import com.torberix.toplist.TopList;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SiteRuleManager {
	/**
	 * Directory for user-supplied and downloaded rule files; isInsideRuleDir resolves it
	 * canonically before writing.
	 */
	public static final String rulePath = AppSettings.appPath+"/rule/";
	private static ArrayList topLists = new ArrayList(); //菜单列表，每个菜单中同时记录了规则内容
	/**
	 * Top lists parsed from bundled assets; once this holds any entry, loadAssetRules returns
	 * early instead of parsing the assets again.
	 */
	private static ArrayList assetTopLists;
	/**
	 * Merged site list handed out by getSiteDefines; loadUserSiteDefines rebuilds this same object
	 * in place, so callers holding it see the new content.
	 */
	private static ArrayList siteDefines = null;
	/**
	 * Only asset rules that have a siteindex and are in use; their versions are the baseline that
	 * user rules must exceed.
	 */
	private static ArrayList assetSiteDefines = null;
	/**
	 * Set at the end of loadAssetRules; waitForLoad loops until it is true.
	 */
	private static boolean initialized = false;
	/**
	 * Cleared by refreshSiteInfos so that the next getSiteDefines re-reads the user rule files.
	 */
	private static boolean siteDefinesLoaded = false;
	/**
	 * Summary SiteInfo objects, built lazily by getSiteInfos and refilled in place by
	 * refreshSiteInfos.
	 */
	private static ArrayList siteInfos = null;
	
	/**
	 * Newest modification time among rule-directory files at the last reload; zero forces the next
	 * reloadTopLists to reparse.
	 */
	private static long lastModified = 0;
	private static Context appContext = null;
	
	/**
	 * Builds a full SiteDefine from one rule JSON: name, integer version, search section and
	 * content section; a missing section is skipped by the null checks in the helpers.
	 */
	private static SiteDefine parseSiteDefine(JsonObject json){
		SiteDefine newSite = new SiteDefine();
		
		newSite.sitename = json.optString("sitename");
		
		try{
			// parseInt throws on a missing or non-numeric value such as "v2", and the catch leaves
			// the SiteDefine's own default version.
			String ver = json.optString("version");
			newSite.version = Integer.parseInt(ver);
		}
		catch(Exception ex)
		{//使用默认版本
		}
		
		JsonObject rule = json.optJsonObject("searchrule");
		parseSearchRules(rule, newSite);
		
		rule = json.optJsonObject("contentrule");
		parseRuleFields(rule, newSite);
		
		return newSite;
	}
	
	
	/**
	 * Linear scan of the merged list for an exact siteindex or alias match; returns the first hit,
	 * or null. It may block, because getSiteDefines waits for loading.
	 */
	public static SiteDefine findSiteDefine(String sitekey)
	{
		ArrayList arr = SiteRuleManager.getSiteDefines();
		SiteDefine sf = null;
		int count = arr.size();
		for(int i=0;i<count;i++){
			sf = (SiteDefine)arr.get(i);
			if(sf.siteindex.equals(sitekey)||sf.sitealias.equals(sitekey))
				return sf;
		}
		return null;
	}
	
	/**
	 * Returns the first TopInfo for siteid among the top lists named topid. Unlike findSiteDefine
	 * it does not wait for loading, so before initialization it scans an empty list and returns
	 * null.
	 */
	public static TopInfo findTopInfo(String topid, String siteid)
	{
		if(topLists==null)
			return null;
		int count = topLists.size();
		TopList tplst = null;
		TopInfo info = null;
		for(int i=0;i<count;i++){
			tplst = (TopList)topLists.get(i);
			if(topid.equals(tplst.getName())){
				info = tplst.getTopInfoByeIndex(siteid);
				if(info!=null)
					return info;
			}
		}
		// Always null here, because any non-null result returned inside the loop.
		return info;
	}
	
	/**
	 * Re-reads a site's whole rule JSON from where it was loaded. For an asset, loadPath is the
	 * file name under "rule/"; otherwise it is the full file path set by loadUserSiteDefines. Any
	 * failure prints the trace and returns null.
	 */
	public static JsonObject loadRuleJson(SiteDefine site)
	{
		try{
			
			InputStream fin;
			if(site.isasset)
			{
				AssetManager am = appContext.getAssets();
				fin = am.open("rule/"+site.loadPath);
			}
			else
				fin = new FileInputStream(new File(site.loadPath));
			BufferedInputStream bufin = new BufferedInputStream(fin);
			JsonObject jo = new JsonObject(fin);
			bufin.close();
			fin.close();
			return jo;
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
	}
	
	/**
	 * With lastModified at zero, the check "lastm>0&&lastm<=lastModified" in reloadTopLists fails
	 * for any existing file, so the next refresh reparses every rule file.
	 */
	public static void resetLastModified()
	{
		lastModified = 0;
	}
	
	/**
	 * Must be called before the first lookup; waitForLoad starts loadAssetRules only once a
	 * context is present.
	 */
	public static void setAppContext(Context context)
	{
		appContext = context;
	}
	
	/**
	 * Returns its input unchanged; every top-list and class string passes through it.
	 */
	private static String plainText(String text){
		return text;
	}
	
	/**
	 * Copies the chapter-list, mobile-list, text, VIP, image, font, gif and cover rules from the
	 * content section; a null section leaves every field at its default.
	 */
	private static void parseRuleFields(JsonObject json,
			SiteDefine def) {
		
		if(json==null)
			return;
		
		JsonArray jrs;
		JsonObject jo;
		def.listnexturl = json.optString("listnexturl");
		def.lastChapterForceUpdate = json.optBoolean("lastChapterForceUpdate", false);
		def.listcontenturl = json.optString("listcontenturl");
		def.listcontentformat = json.optString("listcontentformat");
		def.listcontentisjson = json.optBoolean("listcontentisjson", false);
		
		def.listrulebase = json.optString("listrulebase");
		def.listReverse = json.optBoolean("listreverse", false);
		def.listurldecodebase64 = json.optBoolean("listurldecodebase64", false);
		def.listsortx = json.optInt("listsortx", 0);
		def.listsorty = json.optInt("listsorty", 0);
		jrs = json.optJsonArray("arrayx");
		
		// Arrays with fewer than two elements are ignored; for example [3] leaves arrayx unset,
		// while [0,2] becomes an int[2]. A non-numeric element makes getInt throw, and the
		// exception reaches the caller's catch.
		if(jrs!=null&&jrs.length()>1){
			def.arrayx = new int[jrs.length()];
			for(int k=0;k<jrs.length();k++)
				def.arrayx[k]=jrs.getInt(k);
		}
		
		def.listrulename = json.optString("listrulename");
		def.listruleurl = json.optString("listruleurl");
		def.listrulebasenext = json.optString("listrulebasenext");
		def.listrulenamenext = json.optString("listrulenamenext");
		def.listruleurlnext = json.optString("listruleurlnext");
		def.fixNextUrlFromContent = json.optString("fixNextUrlFromContent");
		def.fixPrevUrlFromContent = json.optString("fixPrevUrlFromContent");
		def.fixUrlFromContent = json.optBoolean("fixUrlFromContent", false);
		
		jrs = json.optJsonArray("extendlistrule");
		
		// Only non-blank lines are added, so an entry like "  " trims to nothing and is skipped.
		if(jrs!=null){
			for(int k=0;k<jrs.length();k++){
				String linerule = jrs.optString(k);
				if(linerule!=null&&linerule.trim().length()>0)
					def.addExtendListRule(linerule);
			}
		}
		
		def.extendListSize = json.optInt("extendlistsize", 0);
		
		def.m_listrulebase = json.optString("m_listrulebase");
		def.m_listsortx = json.optInt("m_listsortx", 0);
		def.m_listsorty = json.optInt("m_listsorty", 0);
		jrs = json.optJsonArray("m_arrayx");
		if(jrs!=null&&jrs.length()>1){
			def.m_arrayx = new int[jrs.length()];
			for(int k=0;k<jrs.length();k++)
				def.m_arrayx[k]=jrs.getInt(k);
		}
		
		def.m_listrulename = json.optString("m_listrulename");
		def.m_listruleurl = json.optString("m_listruleurl");
		
		def.listIsFirstChapter = json.optBoolean("listIsFirstChapter", false);
		
		def.keepListFirstChapter= json.optBoolean("keepListFirstChapter", false);
		
		def.readAsBigTxt = json.optBoolean("readAsBigTxt", false);
		def.chapterIsCompress = json.optBoolean("chapterIsCompress", false);
		
		// Each entry is a key/val object; entries that are not objects yield null from
		// optJsonObject and are skipped.
		jrs = json.optJsonArray("replacelist");
		
		if(jrs!=null){
			int len = jrs.length();
			for(int k=0;k<len;k++){
				jo = jrs.optJsonObject(k);
				if(jo==null)continue;
				def.addreplacelists(jo.optString("key"), jo.optString("val"));
				
			}
		}
		
		jrs = json.optJsonArray("regexlist");
		if(jrs!=null){
			int len = jrs.length();
			for(int k=0;k<len;k++){
				jo = jrs.optJsonObject(k);
				if(jo==null)continue;
				def.addregexlists(jo.optString("key"), jo.optString("val"));
					
			}
		}
		
		def.sublistrulebase = json.optString("sublistrulebase");
		def.sublistruleurl = json.optString("sublistruleurl");
		
		def.firstsuburlnotexit = json.optBoolean("firstsuburlnotexit", false);
		
		def.bookencoder = json.optString("bookencoder");
		def.txturlrule = json.optString("txturlrule");
		def.txtrulebasenext = json.optString("txtrulebasenext");
		def.txtrulenext = json.optString("txtrulenext");
		def.txtrulebase = json.optString("txtrulebase");
		def.txtrule = json.optString("txtrule");
		def.txtsprule = json.optString("txtsprule");
		def.viprulebase = json.optString("viprulebase");
		def.viprule = json.optString("viprule");
		// autostage defaults to true, unlike most flags here, and the image node and attribute
		// names default to img and src.
		def.autostage = json.optBoolean("autostage", true);
		def.imgcontentrulebase = json.optString("imgcontentrulebase");
		def.imgcontentrule = json.optString("imgcontentrule");
		def.imgcontentnodename = json.optString("imgcontentnodename", "img");
		def.imgcontentattrname = json.optString("imgcontentattrname", "src");
		
		def.fontUrlRule = json.optString("fontUrlRule");
		def.fontBase64Rule = json.optString("fontBase64Rule");
		
		def.gifrulebase = json.optString("gifrulebase");
		def.gifruleurl = json.optString("gifruleurl");
		
		def.coverrule = json.optString("coverrule");
		def.coverurlrule = json.optString("coverurlrule");
		def.coverhtmlrule = json.optString("coverhtmlrule");
	}

	/**
	 * Builds one TopList per site. It holds a fixed first entry pointing at the siteindex, then
	 * one TopInfo per "toplist" element, then one TopDefine per "classlist" object. The whole list
	 * is skipped when an asset rule with the same siteindex has an equal or higher version.
	 * findAssetSiteDefine reads assetSiteDefines, so loadAssetRules must already have created that
	 * list.
	 */
	private static void parseTopLists(JsonObject json, SiteDefine site, ArrayList tops)
	{
		TopList tl = new TopList(site.sitename, site.siteindex);
		tl.isinuse = site.isinuse;
		JsonArray jas = json.optJsonArray("toplist");
		//如果有新版本則不加載toplist
		SiteDefine newsite = findAssetSiteDefine(site.siteindex);
		if(newsite!=null&&newsite.version>=site.version)
			return;
		// The list is added before it is filled; entries added afterwards are visible through
		// tops, because it is the same object.
		tops.add(tl);
		TopInfo qi = new TopInfo();
		qi.setInuse(true);
		qi.setName("超级看书");
		qi.setSiteurl(site.siteindex);
		tl.add(qi);
		// classlist is read only inside this branch, so a site with an empty or absent toplist
		// gets just the fixed first entry and no class definitions.
		if(jas!=null&&jas.length()!=0){
			if(jas != null){
				int len = jas.length();
				JsonObject jo;
				for(int k=0;k<len;k++){
					jo = jas.optJsonObject(k);
					qi = new TopInfo();
					qi.setInuse(true);
					qi.setName(plainText(jo.optString("topname")));
					qi.setSiteurl(plainText(jo.optString("siteurl")));
					qi.setBaseurl(plainText(jo.optString("baseurl")));
					qi.setFirsturl(plainText(jo.optString("firsturl")));
					qi.setRuleindex(plainText(jo.optString("ruleindex")));
					qi.setEncoder(plainText(jo.optString("encoder")));
					tl.add(qi);
				}
				jas.clear();
			}
			
			jas = json.optJsonArray("classlist");
			if(jas==null)
				return;
			int len = jas.length();
			JsonObject jo;
			TopDefine def;
			for(int k=0;k<len;k++){
				jo = jas.optJsonObject(k);
				if(jo==null)continue;
				def = new TopDefine();
				def.ruleindex = plainText(jo.optString("ruleindex"));
				def.rulebase = plainText(jo.optString("rulebase"));
				def.rulebookname = plainText(jo.optString("rulebookname"));
				def.rulebookindex = plainText(jo.optString("rulebookindex"));
				def.rulebookneedscreate = jo.optBoolean("rulebookneedscreate", false);
				def.rulebookauthor = plainText(jo.optString("rulebookauthor"));
				def.ruletoporder = plainText(jo.optString("ruletoporder"));
				def.rulebooktype = plainText(jo.optString("rulebooktype"));
				def.rulebookupdatetime = plainText(jo.optString("rulebookupdatetime"));
				def.rulebooklastchapter = plainText(jo.optString("rulebooklastchapter"));
				def.rulebookcontent = plainText(jo.optString("rulebookcontent"));
				def.ruletophits = plainText(jo.optString("ruletophits"));
				def.rulejson = plainText(jo.optString("rulejson"));
				
				tl.addDef(def);
			}
		}
	}
	
	/**
	 * Parses a user rule only as far as name, version and search section, which give the siteindex
	 * and isinuse that parseTopLists needs, and appends its TopList to allRule. A file that fails
	 * to read or parse is printed and skipped.
	 */
	private static void loadRuleFile(String fname,ArrayList allRule) {
		try{
			FileInputStream fin = new FileInputStream(new File(fname));
			BufferedInputStream bufin = new BufferedInputStream(fin);
			JsonObject json = new JsonObject(fin);
			bufin.close();
			fin.close();
			
			SiteDefine newSite = new SiteDefine();
			
			newSite.sitename = json.optString("sitename");
			
			try{
				String ver = json.optString("version");
				newSite.version = Integer.parseInt(ver);
			}
			catch(Exception ex)
			{//使用默认版本
			}
			
			JsonObject jx = json.optJsonObject("searchrule");
			
			parseSearchRules(jx, newSite);
			
			parseTopLists(json, newSite, allRule);
		}
		catch(Exception ex){ex.printStackTrace();}
	}
	
	/**收集所有可以用的排行榜*/
	public static void collectInUseTopLists(ArrayList dest)
	{
		// Waits for loading, reparses changed rule files, then appends every current top list to
		// dest without clearing it first. In local mode only sites whose siteindex contains one of
		// three fixed host names are kept.
		try{
			waitForLoad();
			refreshTopLists();
			for(TopList site : (ArrayList<TopList>)topLists)
			{
				String siteIndex = site.getSiteindex();
				
				if(AppSettings.localMode&&!siteIndex.contains("qidian.com")
						&&!siteIndex.contains("zongheng.com")
						&&!siteIndex.contains("qq.com"))
					continue;
				dest.add(site);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static SiteDefine findSiteDefineByUrl(String url)
	{
		if(url==null||url.length()==0)return null;
		ArrayList siteList = getSiteDefines();
		int count = siteList.size();
		for(int i=0;i<count;i++){
			SiteDefine sd = (SiteDefine)siteList.get(i);
			if(url.indexOf(sd.siteindex)!=-1)
				return sd;
			// An empty alias is skipped because indexOf("") returns 0 and would match every URL.
			if(sd.sitealias!=null&&sd.sitealias.length()>0)
			{
				if(url.indexOf(sd.sitealias)!=-1)
					return sd;
			}
		}
		return null;
	}
	
	/**
	 * Same scan as findTopInfo, but returns the class definition from getDefineByIndex; it also
	 * does not wait for loading.
	 */
	public static TopDefine findTopDefine(String topid, String siteid)
	{
		if(topLists==null)
			return null;
		int count = topLists.size();
		TopList tplst = null;
		TopDefine info = null;
		for(int i=0;i<count;i++){
			tplst = (TopList)topLists.get(i);
			if(topid.equals(tplst.getName())){
				info = tplst.getDefineByIndex(siteid);
				if(info!=null)
					return info;
			}
		}
		return info;
	}

	
	/**
	 * Builds the summary list once, on first call; later calls return the same object, which
	 * refreshSiteInfos clears and refills rather than replaces.
	 */
	public synchronized static ArrayList getSiteInfos()
	{
		if(null==siteInfos)
		{
			siteInfos = new ArrayList();
			ArrayList allSites = getSiteDefines();
			int ssize = allSites.size();
			for(int i=0;i<ssize;i++){
				SiteDefine sf = (SiteDefine)allSites.get(i);
				SiteInfo si = new SiteInfo();
				si.setName(sf.sitename);
				si.setAddress(sf.siteindex);
				si.setOpenurl(sf.openurl);
				si.setAlias(sf.sitealias);
				si.setInuse(sf.isinuse);
				si.setIssupporthead(sf.issupporthttphead);
				si.setIsneedjavascript(sf.isneedjavascript);
				siteInfos.add(si);
			}
			return siteInfos;
		}
		else
		return siteInfos;
	}

	/**
	 * Reads the search section: request URL, encoding flags, parameters, headers and up to four
	 * result-parsing rule sets. Notable defaults: sitealias falls back to siteindex, searchencoder
	 * to GBK, isinuse and issupporthttphead to true, and maxdownloadthread to 1.
	 */
	private static void parseSearchRules(JsonObject jx, SiteDefine newSite) {
		if(jx==null)return;
		
		JsonArray jas;
		newSite.siteindex = jx.optString("siteindex");
		newSite.sitealias = jx.optString("sitealias",newSite.siteindex);
		newSite.openurl = jx.optString("openurl");
		newSite.searchurl = jx.optString("searchurl");
		newSite.typejson = jx.optString("typejson");
		newSite.searchurlref = jx.optString("searchurlref");
		newSite.searchkey = jx.optString("searchkey");
		newSite.searchwithget = jx.optBoolean("searchwithget", false);
		newSite.encodeURIComponent = jx.optBoolean("encodeURIComponent", false);
		newSite.encodeBase64 = jx.optBoolean("encodeBase64", false);
		newSite.urlencoder = jx.optBoolean("urlencoder", false);
		newSite.escape = jx.optBoolean("escape", false);
		newSite.searchencoder = jx.optString("searchencoder", "GBK");
		newSite.isinuse = jx.optBoolean("isinuse", true);
		newSite.visitbeforelist = jx.optBoolean("visitbeforelist", false);
		newSite.searchwithcookie = jx.optBoolean("searchwithcookie", false);
		newSite.issupporthttphead = jx.optBoolean("issupporthttphead", true);
		newSite.ishttps = jx.optBoolean("ishttps", false);
		newSite.isneedjavascript = jx.optBoolean("isneedjavascript", false);
		newSite.maxdownloadthread = jx.optInt("maxdownloadthread", 1);
		newSite.imgischapter = jx.optBoolean("imgischapter", true);
		newSite.usegzip = jx.optBoolean("usegzip", false);
		newSite.searchrulebookindexneedredirect = jx.optBoolean("searchrulebookindexneedredirect", false);
		newSite.chapterencoder = jx.optString("chapterencoder");
		// Given an explicit null default, unlike the other string fields, which take optString's
		// own default.
		newSite.searchurlkey = jx.optString("searchurlkey", null);
		jas = jx.optJsonArray("parmlist");
		JsonObject jo;
		
		if(jas != null){
			int len = jas.length();
			for(int k=0;k<len;k++){
				jo = jas.optJsonObject(k);
				if(jo==null)
					continue;
				newSite.addsearchparams(jo.optString("key"), jo.optString("val"));
			}
				
		}

		jas = jx.optJsonArray("headers");
		if(jas != null){
			int len = jas.length();
			for(int k=0;k<len;k++){
				jo = jas.optJsonObject(k);
				if(jo==null)
					continue;
				newSite.addheaders(jo.optString("key"), jo.optString("val"));
			}
		}
		newSite.hm_cookie_id = jx.optString("hm_cookie_id");
		// searchbookname and searchauthor are single key/val objects, not arrays.
		jo = jx.optJsonObject("searchbookname");
		if(jo!=null)
			newSite.addsearchbookname(jo.optString("key"), jo.optString("val"));
		jo = jx.optJsonObject("searchauthor");
		if(jo!=null)
			newSite.addsearchauthor(jo.optString("key"), jo.optString("val"));
		
		newSite.searchrulebase = jx.optString("searchrulebase");
		newSite.searchrulebookname = jx.optString("searchrulebookname");
		newSite.searchrulebookindex = jx.optString("searchrulebookindex");
		newSite.searchrulebookauthor = jx.optString("searchrulebookauthor");
		newSite.searchrulebookupdatetime = jx.optString("searchrulebookupdatetime");
		newSite.searchrulebooklastchapter = jx.optString("searchrulebooklastchapter");
		newSite.searchrulebookcontent = jx.optString("searchrulebookcontent");
		newSite.searchneedscreatebook = jx.optBoolean("searchneedscreatebook", false);
		
		// Further rule sets repeat the same keys with a numeric suffix; set 2 has no
		// needscreatebook flag, and set 3 reads only base, name and author.
		newSite.searchrulebase1 = jx.optString("searchrulebase1");
		newSite.searchrulebookname1 = jx.optString("searchrulebookname1");
		newSite.searchrulebookindex1 = jx.optString("searchrulebookindex1");
		newSite.searchrulebookauthor1 = jx.optString("searchrulebookauthor1");
		newSite.searchrulebookupdatetime1 = jx.optString("searchrulebookupdatetime1");
		newSite.searchrulebooklastchapter1 = jx.optString("searchrulebooklastchapter1");
		newSite.searchrulebookcontent1 = jx.optString("searchrulebookcontent1");
		newSite.searchneedscreatebook1 = jx.optBoolean("searchneedscreatebook1", false);
		
		newSite.searchrulebase2 = jx.optString("searchrulebase2");
		newSite.searchrulebookname2 = jx.optString("searchrulebookname2");
		newSite.searchrulebookindex2 = jx.optString("searchrulebookindex2");
		newSite.searchrulebookauthor2 = jx.optString("searchrulebookauthor2");
		newSite.searchrulebookupdatetime2 = jx.optString("searchrulebookupdatetime2");
		newSite.searchrulebooklastchapter2 = jx.optString("searchrulebooklastchapter2");
		newSite.searchrulebookcontent2 = jx.optString("searchrulebookcontent2");
		
		newSite.searchrulebase3 = jx.optString("searchrulebase3");
		newSite.searchrulebookname3 = jx.optString("searchrulebookname3");
		newSite.searchrulebookauthor3 = jx.optString("searchrulebookauthor3");
	}

	/**
	 * Rebuilds tops from the asset top lists plus the user rule files. Assets come first; an asset
	 * is dropped when the user list for the same siteindex is disabled. In-use user lists then
	 * replace by siteindex or are appended. Example: assets A and B, and user B' and C in use with
	 * A'' disabled, gives [B', C].
	 */
	private static void reloadTopLists(ArrayList tops)
	{
		ArrayList toplistem = new ArrayList();
		ArrayList assetTops = new ArrayList();
		
		File finDir = new File(rulePath);
		// mkdir creates only the last directory level.
		if(!finDir.exists())
			finDir.mkdir();
		File[] files = AppSettings.listBookFiles(finDir);
		if(files!=null)
		{
			//规则文件没有更新时不重新加载
			long lastm = 0;
			for(int i=0;i<files.length;i++)
			{
				long m = files[i].lastModified();
				if(m>lastm)
					lastm = m;
			}
			// When no file is newer than the last reload, it returns before touching tops, keeping
			// the current lists.
			if(lastm>0&&lastm<=lastModified)
				return;
			lastModified = lastm;
			
			for(int i=0;i<files.length;i++){
				if(files[i].isDirectory())
					continue;
				
				loadRuleFile(files[i].getPath(), toplistem);
			}
		}

		// The asset lists are copied first, so assetTopLists itself is never modified by the
		// merge.
		for(int i=0;i<assetTopLists.size();i++)
			assetTops.add((TopList)assetTopLists.get(i));
		// Cleared in place because tops is the shared topLists object that other methods scan.
		tops.clear();
		for(int i=0;i<assetTops.size();i++)
		{
			TopList tl = (TopList)assetTops.get(i);
			if(tl.isinuse)
			{
				boolean isdefult = true;
				for(TopList tlx : (ArrayList<TopList>)toplistem)
				{
					if(tlx.getSiteindex().equals(tl.getSiteindex()))
					{
						isdefult = tlx.isinuse;
						break;
					}
				}
				if(isdefult)
					tops.add(tl);
			}
		}
		
		//用户规则替换或追加到内置规则
		for(int i=0,size=toplistem.size();i<size;i++)
		{
			TopList tl = (TopList)toplistem.get(i);
			if(tl.isinuse)
			{
				boolean replaced = false;
				for(int j=0;j<tops.size();j++)
				{
					TopList tlx = (TopList)tops.get(j);
					if(tl.getSiteindex().equals(tlx.getSiteindex()))
					{
						tops.set(j, tl);
						replaced = true;
						break;
					}
				}
				
				if(!replaced)
					tops.add(tl);
			}
		}
		toplistem.clear();
		assetTops.clear();
		assetTops.trimToSize();
	}

	/**
	 * Downloads rule files named in a "sitelist" index whose version is newer than the loaded
	 * rule, or that match no loaded rule. It returns how many entries needed an update, counting
	 * downloads that fail the checks below. An exception stops processing and returns the count so
	 * far. It reads siteDefines directly, so loading must have run.
	 */
	public static int importSiteList(String content) {
		int updateCount = 0;
		try{
			JsonObject allsite = new JsonObject(content);
			JsonArray jas = allsite.optJsonArray("sitelist");
			if(jas==null)
				return 0;
			ArrayList siteRuleUrls = new ArrayList();
			int count = jas.length();
			
			JsonObject jo = null;
			boolean updated = false;
			RuleInfo info;
			for(int i=0;i<count;i++)
			{
				jo = jas.getJsonObject(i);
				info = new RuleInfo();
				info.title = jo.optString("siteindex");
				info.url = jo.optString("siteurl");
				// getInt throws when version is missing, which ends the whole import via the outer
				// catch.
				info.version = jo.getInt("version");
				siteRuleUrls.add(info);
				boolean needupdate = true;
				for(int j=0;j<siteDefines.size();j++)
				{
					SiteDefine sd = (SiteDefine)siteDefines.get(j);
					if(sd.siteindex.equals(info.title)
							||info.title.equals(sd.sitealias))
					{
						// Example: index version 5 against a loaded 5 skips the site; index
						// version 6 triggers a download.
						if(info.version<=sd.version)
							needupdate = false;
						break;
					}
				}
				if(needupdate)
				{
					++updateCount;
					String jtxt = BookFileUtil.downloadText(info.url);
					JsonObject ro = new JsonObject(jtxt);
					String siteIndex = ro.optJsonObject("searchrule").optString("siteindex");
					int ver = Integer.parseInt(ro.optString("version"));
					//只保存站点和版本都匹配的规则
					String rulePathName = AppSettings.appPath+"/rule/"+info.title+".rule";
					// The file is written only when the downloaded rule's siteindex and version
					// equal the index entry and the target path resolves inside the rule
					// directory. A title containing "../" resolves elsewhere and is not written.
					if(siteIndex.equals(info.title)&&info.version==ver
							&&isInsideRuleDir(new File(rulePathName)))
					{
						BookFileUtil.writeStringToFile(jtxt, rulePathName);
						updated = true;
					}
				}
			}
			jas.clear();
			// Marks the site definitions stale, so the next getSiteDefines reparses the rule
			// directory including the new files.
			if(updated)
				refreshSiteInfos();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return updateCount;
	}

	/**
	 * Compares canonical paths with a trailing separator, so "/x/rule2/a.rule" does not pass as
	 * inside "/x/rule/".
	 */
	private static boolean isInsideRuleDir(File file) throws IOException {
		String base = new File(rulePath).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Clears siteDefinesLoaded before calling getSiteDefines, so the user files are re-read; then
	 * it refills the existing siteInfos object with one summary per site.
	 */
	public static void refreshSiteInfos(){
		siteDefinesLoaded = false;
		if(siteInfos==null)
			siteInfos = new ArrayList();
		else
			siteInfos.clear();
		ArrayList allSites = getSiteDefines();
		int ssize = allSites.size();
		for(int i=0;i<ssize;i++)
		{
			SiteDefine sf = (SiteDefine)allSites.get(i);
			SiteInfo si = new SiteInfo();
			si.setName(sf.sitename);
			si.setAddress(sf.siteindex);
			si.setAlias(sf.sitealias);
			si.setInuse(sf.isinuse);
			si.setIssupporthead(sf.issupporthttphead);
			si.setOpenurl(sf.openurl);
			si.setIsneedjavascript(sf.isneedjavascript);
			siteInfos.add(si);
		}
	}
	
	/**
	 * Exact siteindex match only; aliases are not consulted.
	 */
	private static SiteDefine findAssetSiteDefine(String siteIndex)
	{
		SiteDefine sf = null;
		for(int i=0;i<assetSiteDefines.size();i++){
			sf = (SiteDefine)assetSiteDefines.get(i);
			if(sf.siteindex.equals(siteIndex))
				return sf;
		}
		return null;
	}
	
	/**
	 * Waits for loading, then rebuilds the merged list only when siteDefinesLoaded is false;
	 * returns the shared list object.
	 */
	public synchronized static ArrayList getSiteDefines()
	{
		waitForLoad();
		loadUserSiteDefines();
		return siteDefines;
	}
	
	/**
	 * Parses a complete SiteDefine from one file; returns null after printing any read or parse
	 * error. The finally block closes the stream again on every path.
	 */
	private static SiteDefine readSiteDefineFile(String fname)
	{
		FileInputStream fin = null;
		try{
			fin = new FileInputStream(new File(fname));
			BufferedInputStream bufin = new BufferedInputStream(fin);
			JsonObject json = new JsonObject(bufin);
			bufin.close();
			fin.close();
			SiteDefine newSite = parseSiteDefine(json);
			return newSite;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			try {
				if(fin!=null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Parses every asset under "rule", keeping those with a siteindex that are in use. It records
	 * isasset and loadPath for loadRuleJson, builds their top lists, merges user defines and
	 * refreshes the top lists. If no asset produced a top list, the early-return guard never trips
	 * and later calls parse the assets again.
	 */
	public synchronized static void loadAssetRules()
	{
		
		try {				

			File finDir = new File(rulePath);
			if(!finDir.exists())
				finDir.mkdir();
				
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(assetTopLists==null)
			assetTopLists = new ArrayList();
		else if(assetTopLists.size()>0)
			return;
		if(assetSiteDefines==null)
			assetSiteDefines = new ArrayList();
		else
			assetSiteDefines.clear();
		// Requires appContext, which is why waitForLoad calls this only after setAppContext.
		AssetManager am = appContext.getAssets();
		StringBuilder builder = new StringBuilder();
		String[] allrules;
		try {
			allrules = am.list("rule");
			for(int i=0;i<allrules.length;i++)
			{
				SiteDefine newSite = null;
				builder.setLength(0);
				try{
					am = appContext.getAssets();
					builder.append("rule/");
					builder.append(allrules[i]);
					InputStream fin = am.open(builder.toString());
					BufferedInputStream bufin = new BufferedInputStream(fin);
					JsonObject json = new JsonObject(bufin);
					bufin.close();
					fin.close();
					newSite = parseSiteDefine(json);
					if(newSite!=null)
					{
						newSite.isasset = true;
						newSite.loadPath = allrules[i];
					}
					// parseTopLists runs before the site is added to assetSiteDefines, and
					// disabled assets get neither a top list nor a place in the list.
					if(newSite!=null&&newSite.siteindex!=null&&newSite.isinuse)
						parseTopLists(json, newSite, assetTopLists);
					if(newSite!=null&&newSite.siteindex!=null&&newSite.isinuse)
						assetSiteDefines.add(newSite);
				}
				catch(Exception exx){
					exx.printStackTrace();
					}
			}
			// Must follow the asset loop, because user rules are kept only when their version
			// exceeds the matching entry in assetSiteDefines.
			loadUserSiteDefines();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs after the asset lists exist, because reloadTopLists copies from assetTopLists.
		// initialized is set even if listing the assets failed, which releases waiters with
		// whatever was loaded.
		refreshTopLists();
		initialized = true;
	}

	/**
	 * Swallows any error, leaving topLists as reloadTopLists left it.
	 */
	private static void refreshTopLists()
	{
		try{
			reloadTopLists(topLists);
		}
		catch(Exception ex)
		{ex.printStackTrace();}
	}

	/**
	 * Holds the class lock, the same lock as loadAssetRules and getSiteDefines, while polling. It
	 * returns only after a loading pass sets initialized; without a context it keeps sleeping in
	 * 2-second steps. An interrupt is printed and the loop continues.
	 */
	private synchronized static void waitForLoad()
	{
		while(!initialized)
		{
			try {
				if(appContext!=null)
					loadAssetRules();
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds siteDefines in place unless already loaded. Asset defines come first, in asset
	 * order. User rules with a higher version than their asset, or with no asset, then replace the
	 * entry with the same siteindex or are appended. Example: asset X v2 with user X v3 replaces X
	 * at its position, user X v2 is ignored, and user Y is appended.
	 */
	private static void loadUserSiteDefines()
	{
		if(siteDefines==null)
			siteDefines = new ArrayList();
		else
		{
			if(siteDefinesLoaded)
				return;
			siteDefines.clear();
		}
		File finDir = new File(rulePath);
		// When the directory is missing, it is created and the method returns before the asset
		// defines are added, leaving the list empty and the loaded flag false so the next call
		// tries again.
		if(!finDir.exists()){
			finDir.mkdir();
			return;
		}
		File[] files = AppSettings.listBookFiles(finDir);
		ArrayList newSites = new ArrayList();
		if(files!=null)
		{
			
			for(int i=0,len=files.length;i<len;i++){
				
				if(files[i].isDirectory())
					continue;
				
				SiteDefine site = readSiteDefineFile(files[i].getPath());
				if(site!=null&&site.siteindex!=null)
				{
					site.isasset = false;
					site.loadPath = files[i].getPath();
					SiteDefine asset = findAssetSiteDefine(site.siteindex);
					if(asset==null||asset.version<site.version)
						newSites.add(site);
				}
			}
		
		}
		for(int i=0;i<assetSiteDefines.size();i++)
		{
			SiteDefine site = (SiteDefine)assetSiteDefines.get(i);
			siteDefines.add(site);
		}
		
		for(int i=0;i<newSites.size();i++)
		{
			SiteDefine site = (SiteDefine)newSites.get(i);
			boolean found = false;
			for(int j=0;j<siteDefines.size();j++)
			{
				// Matching is by siteindex only. With two user files for the same siteindex, the
				// second finds the first one's entry and replaces it.
				if(((SiteDefine)siteDefines.get(j)).siteindex.equals(site.siteindex))
				{
					siteDefines.set(j,site);
					found = true;
					break;
				}
			}
			if(!found)
				siteDefines.add(site);
		}
		newSites.clear();
		siteDefinesLoaded = true;
	}
}
