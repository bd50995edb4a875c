/*
 * A rule-driven parser for one book site: a SiteDefine supplies encodings, headers, selectors and
 * flags, and the methods fetch pages through the inherited BaseBookParse helpers (getHtml, doPost,
 * parseChapterList, dochapterparse) to produce search results, book entries, chapter lists and
 * chapter text. Search runs searchBook, then beginSearchBook, then the GET or POST variant, then
 * dosearch. A chapter is read by getChapterHtml and then parsed by getChapterContent, which also
 * extracts next and previous links that fixUrlPrevAndNext copies into neighbouring items.
 * getChapterList rebuilds the table of contents across pagination and sub-list pages, then drops
 * chapters already counted in BookInfo. The cover found while reading the list is stored in the
 * inherited bookcoverurl field, which getCoverUrl returns.
 */
package com.torberix.download.booksite;

import android.os.Handler;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.ChapterContent;
import com.torberix.download.KeyValuePair;
import com.torberix.lbook.ChapterExporter;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ListItem;
import com.torberix.rule.SiteRuleManager;
import com.torberix.util.CodecHelper;
import com.torberix.util.Logger;
import com.torberix.util.OrderedProperties;
import com.torberix.util.StringEncoder;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonHelper;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.StringBufferInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class BookParserImpl extends BaseBookParse implements PageInterface

{
	/**
	 * The site's rule set; every fetch, encoder choice and selector in this class reads from it,
	 * and nothing here replaces it after construction.
	 */
	private SiteDefine sitedefine;

	/**
	 * Binds the parser to one site definition; the base class is built with the application
	 * context held by AppSettings.
	 */
	public BookParserImpl(SiteDefine define) {//配置参数
		super(AppSettings.appContext);
		sitedefine=define;
	}

	//自定义解密方法
	private  String _decryptByBaseCode(String content, int baseCode)  {
		// Splits the payload on single backslashes and parses each piece as an integer in the
		// given radix, appending that code point. Pieces that fail to parse, such as the empty
		// piece before a leading backslash, are silently skipped. Example with radix 30: the piece
		// "2a" gives 2*30+10 = 70, the code point of 'F'.
		String[] codes=content.split("\\\\");
		StringBuilder sdecode=new StringBuilder();
		for(int i=0;i<codes.length;i++)
		{
			try{
				// Character.toChars emits a surrogate pair for code points above U+FFFF; an
				// out-of-range value throws and is dropped by the catch.
				char[] cc=Character.toChars(Integer.parseInt(codes[i],baseCode));
				sdecode.append(cc);
			}catch(Exception e)
			{
			}
		}
		return sdecode.toString();
	}

	/**
	 * Builds a type-1 ListItem and inserts it at index 0 so it comes before every parsed chapter.
	 * With a null baseurl the url is used as given; otherwise Sitemanager.linkurl resolves it
	 * against the site index and the https flag.
	 */
	private void addChapterListItem(ArrayList list ,String baseurl,String url,String name) {
		ListItem item =new ListItem(1);
		item.url=baseurl==null?url:Sitemanager.linkurl(baseurl,url,sitedefine.siteindex,sitedefine.ishttps);
		item.title=name;
		list.add(0, item);
	}

	//检查封面
	private void checkcoverurl(String url,String html)  {
		// Does nothing unless ischeckcover is set. A dedicated coverrule wins; otherwise
		// coverhtmlrule is applied to the list page html, optionally after coverurlrule leads to a
		// separate cover page. The result goes into bookcoverurl, and any exception is printed
		// while leaving the earlier value in place.
		try {
			// Encoder fallback used throughout this class: chapterencoder when it is non-empty,
			// otherwise searchencoder.
			String encoder=sitedefine.chapterencoder==null||sitedefine.chapterencoder.length()==0?sitedefine.searchencoder:sitedefine.chapterencoder;
			
			//检查封面
			if(!ischeckcover) return;
			if(sitedefine==null) return;
			
			if(sitedefine.coverrule!=null&&sitedefine.coverrule.trim().length()>0)
			{
				CoverParser coverparser=new CoverParser();
				bookcoverurl=coverparser.parsecoverurl(locknative,url,sitedefine.coverrule).trim();
			}else
			if(sitedefine.coverhtmlrule!=null&&sitedefine.coverhtmlrule.trim().length()>0)
			{
				if(sitedefine.coverurlrule!=null&&sitedefine.coverurlrule.trim().length()>0)
				{
					CoverParser coverparser=new CoverParser();
					// With coverurlrule set, the cover sits on another page, so url and html are
					// both replaced by that page's address and content before coverhtmlrule is
					// applied.
					url=coverparser.parsecoverhtml(locknative,url,sitedefine.coverurlrule,html,sitedefine.ishttps);
					if(url==null) return;//找不到封面地址
					html=getHtml(url, encoder, null, null, getHeads(sitedefine.headers), sitedefine.ishttps);
					if(html==null) return;//读取地址失败
				}
				
				CoverParser coverparser=new CoverParser();
				bookcoverurl=coverparser.parsecoverhtml(locknative,url,sitedefine.coverhtmlrule,html,sitedefine.ishttps).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 地址中的上一页通过下一页内容获取
	 * @return true 找到地址了
	 */
	private boolean fixUrPrevFromContent(ArrayList listitems,int i,String encoder,HandleCallback c) {
		// Fills the url of item i from the page of item i+1, where fixPrevUrlFromContent extracts
		// that page's previous-page link. Returns false and leaves the list unchanged when the
		// rule is missing, i is the last index, the following item has no url, or nothing is
		// extracted. Example: for items [A, null, C] and i=1, page C is fetched and the link found
		// in it becomes the url at index 1.
		if(sitedefine.fixPrevUrlFromContent==null) return false;//没有配置规则
		
		if(i>=listitems.size()-1) return false;//不存在下一页
		
		ListItem item=(ListItem) listitems.get(i+1);
		
		if(item.url==null) return false;//下一页地址为空
		
		String temp = makeFixUrlFromContent(item.url, sitedefine.fixPrevUrlFromContent, encoder, c);
		
		if(temp!=null&&temp.length()>0)
		{//处理成功
			item=(ListItem) listitems.get(i);
			item.url=temp;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 地址中的上一页通过下一页内容获取
	 * @return true 找到地址了
	 */
	private boolean fixUrPrevFromContentOnDownload(ArrayList listitems,int i,String encoder,HandleCallback c) {
		// Download-time twin of fixUrPrevFromContent for ChapterItem lists, where the chapter
		// address is held in the author field. The neighbour's author must be non-null and the
		// extracted link non-empty before item i is changed.
		if(sitedefine.fixPrevUrlFromContent==null) return false;//没有配置规则
		
		if(i>=listitems.size()-1) return false;//不存在下一页
		
		ChapterItem item=(ChapterItem) listitems.get(i+1);
		
		if(item.author==null) return false;//下一页地址为空
		
		String temp = makeFixUrlFromContent(item.author, sitedefine.fixPrevUrlFromContent, encoder, c);
		
		if(temp!=null&&temp.length()>0)
		{//处理成功
			item=(ChapterItem) listitems.get(i);
			item.author=temp;
			return true;
		}
		
		return false;
	}
	
	//从已解析的章节重新获取地址
	private void fixUrlFromContent(ArrayList listitems,String encoder,HandleCallback c) {
		//检查是否需要处理
		if(!sitedefine.fixUrlFromContent) return;
		// Both the master switch and at least one direction rule are required before any page is
		// fetched.
		if(sitedefine.fixNextUrlFromContent==null&&sitedefine.fixPrevUrlFromContent==null) return;
		
		// Walks forward and repairs only items whose url is null, one public-overload call per
		// index. Because the loop runs forward, a url repaired at index i can serve as the
		// predecessor that fixUrlNextFromContent reads for index i+1.
		for(int i=0;i<listitems.size();i++)
		{
			ListItem item=(ListItem) listitems.get(i);
			if(item.url==null)
			{//地址为空需要处理
				fixUrlFromContent(listitems,i, encoder, c);
			}
		}
	}
	
	
	/**
	 * 地址中的下一页通过上一页内容获取
	 * @return true 找到地址了
	 */
	private boolean fixUrlNextFromContent(ArrayList listitems,int i,String encoder,HandleCallback c)
	{
		// Mirror of fixUrPrevFromContent: item i takes the next-page link extracted from the
		// fetched page of item i-1. Index 0 has no predecessor, so it always returns false.
		if(sitedefine.fixNextUrlFromContent==null) return false;//没有配置规则
		
		if(i==0) return false;//不存在上一页
		
		ListItem item=(ListItem) listitems.get(i-1);
		
		if(item.url==null) return false;//上一页地址为空
		
		String temp=makeFixUrlFromContent(item.url, sitedefine.fixNextUrlFromContent, encoder, c);
		
		if(temp!=null&&temp.length()>0)
		{//处理成功
			item=(ListItem) listitems.get(i);
			item.url=temp;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 地址中的下一页通过上一页内容获取
	 * @return true 找到地址了
	 */
	private boolean fixUrlNextFromContentOnDownload(ArrayList listitems,int i,String encoder,HandleCallback c)
	{
		// Download-time twin of fixUrlNextFromContent, keyed on ChapterItem.author and following
		// the same rules.
		if(sitedefine.fixNextUrlFromContent==null) return false;//没有配置规则
		
		if(i==0) return false;//不存在上一页
		
		ChapterItem item=(ChapterItem) listitems.get(i-1);
		
		if(item.author==null) return false;//上一页地址为空
		
		String temp=makeFixUrlFromContent(item.author, sitedefine.fixNextUrlFromContent, encoder, c);
		
		if(temp!=null&&temp.length()>0)
		{//处理成功
			item=(ChapterItem) listitems.get(i);
			item.author=temp;
			return true;
		}
		
		return false;
	}
	
	//编码章节地址
	private String getChapterPath(String chapterurl)
	{
		// Encodes the chapter url with the shared CodecHelper instance; the search paths use the
		// same encoder when encodeBase64 is set.
		return CodecHelper.getInstance().encode(chapterurl);
	}
	
	private  String getJson(String html)
	{
		// With no typejson the response is returned unchanged. Known values reshape it into the
		// JSON string form that dosearch receives, and an unknown value also passes the input
		// through.
		if(sitedefine.typejson==null||sitedefine.typejson.length()==0) return html;
		if("qidian".equals(sitedefine.typejson))
		{//起点中文网
			try
			{
				// Keeps only the Data.search_response object; on a parse failure the error is
				// printed and html stays as received.
				JsonObject jsobj=new JsonObject(html);
				jsobj=jsobj.getJsonObject("Data");
				jsobj=jsobj.getJsonObject("search_response");
				
				html= JsonHelper.jsobjToJsonString(jsobj);
			}catch(JSONException e)
			{e.printStackTrace();}
		}else
		if("qq".equals(sitedefine.typejson))
		{//腾讯文学
			
		}else
		if("dmzj".equals(sitedefine.typejson))
		{//动漫之家
			try
			{
				// Cuts from the first '[' to the last ']' and wraps the array as {"div":[...]} so
				// it parses as an object. Example: "cb([1,2]);" becomes {"div":[1,2]}.
				String json=html.substring(html.indexOf('['),html.lastIndexOf(']')+1);
				json="{\"div\":"+json+"}";
				JsonObject jsobj=new JsonObject(json);
				html= JsonHelper.jsobjToJsonString(jsobj);
			}catch(JSONException e)
			{e.printStackTrace();}
		}
		return html;
	}
	
	private void initWebView()
	{
		// Loads the site's home page in a WebViewCookie to collect cookies, then blocks the
		// calling thread for 3000 ms so the page can set them before the search request.
		String site=BookFileUtil.buildUrl(sitedefine.siteindex, sitedefine.ishttps);
		
		new WebViewCookie(sitedefine).initWebView(AareadApp.getInstance(), site);
		
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	//解析新地址并返回，如果没找到地址或者发生异常则返回空
	private String makeFixUrlFromContent(String webpageurl,String rule,String encoder,HandleCallback c) {
		// Fetches webpageurl with the site headers and applies rule to the result. Returns the
		// trimmed match, or null when nothing matched or when the fetch or the parse threw.
		try {
			String html=getHtml(webpageurl, encoder, c, null, getHeads(sitedefine.headers), sitedefine.ishttps);
			String url = new CoverParser().parsecoverhtml(locknative,webpageurl, rule, html, sitedefine.ishttps).trim();
			if(url == null || url.length() <= 0)
				url=null;
			return url;
		} catch (Exception e) {
		}
		return null;
	}
	
	//解析新地址并返回，如果没找到地址或者发生异常则保持不变
	private void makeFixUrlFromContent(String webpageurl,String html,ChapterContent chaptercontent) {
		// Unlike the fetching overload, this one reuses html that was already downloaded and
		// stores the extracted links on chaptercontent.
		try 
		{
			// Runs only when fixUrlFromContent is on and at least one direction rule exists, and
			// each direction is handled on its own. A null match is stored as null, and an
			// exception leaves earlier values in place.
			if(sitedefine.fixUrlFromContent&&(sitedefine.fixNextUrlFromContent!=null||sitedefine.fixPrevUrlFromContent!=null))
			{
				String url;
				CoverParser coverparser=new CoverParser();
				if(sitedefine.fixNextUrlFromContent!=null)
				{//处理下一页
					url=coverparser.parsecoverhtml(locknative,webpageurl, sitedefine.fixNextUrlFromContent, html,sitedefine.ishttps);
					if(url!=null) url=url.trim();
					chaptercontent.setNextURL(url);
				}
				
				if(sitedefine.fixPrevUrlFromContent!=null)
				{//处理上一页
					url=coverparser.parsecoverhtml(locknative,webpageurl,sitedefine.fixPrevUrlFromContent,html,sitedefine.ishttps);
					if(url!=null) url=url.trim();
					chaptercontent.setPrevURL(url);
				}
			}
		} catch (Exception e) {
		}
	}
	  
	  /**
	   * Adds one key=value pair to map after removing CR, LF and double quotes and trimming. Text
	   * with no '=' or with more than one '=' is ignored, and a repeated key overwrites the
	   * earlier value. Example: bid = "12" is stored as bid → 12.
	   */
	  private static void parseKey(HashMap map,String str)
	  {
		if(str == null) return;
		str=str.replaceAll("\r","");
		str=str.replaceAll("\n","");
		str=str.replaceAll("\"","");
		
	    str = str.trim();

	    if(str == null) return;
	    String[] kv = str.split("=");
	    if(kv.length != 2) return;
	    map.put(kv[0].trim(),kv[1].trim());
	  }

	  /**
	   * Splits on commas, CR and LF and passes each piece to parseKey. Example: "cid = 5, bid = 7"
	   * yields {cid=5, bid=7}. Callers read keys by name, and a missing key returns null.
	   */
	  private static HashMap parseTxt(String retstr)
	  {
	    String[] lines = retstr.split(",|\\r|\\n");
	    HashMap map=new HashMap();
	    for(int i=0; i < lines.length; i++)
	    {
	      parseKey(map,lines[i]);
	    }
	    return map;
	  }
	  
	  /**
	   * Copies into h the entries whose keys come from e. With want true, non-String keys are
	   * skipped; stringPropertyNames relies on this.
	   */
	  private void selectProperties(Properties pt, Hashtable h, boolean want, Enumeration e) {
	        while (e.hasMoreElements()) {
	            Object key = e.nextElement();
	            if (want && !(key instanceof String)) {
	                continue;
	            }
	            h.put(key, pt.get(key));
	        }
	    }
  
	/**
	 * 
	 * @param webpageurl 目录地址
	 * @param html 目录网页内容，如果为空会从网络读取解析，否则直接解析
	 */
	private void testChapterList(String webpageurl,String html,ArrayList listitems) {
		try {
			String encoder=sitedefine.chapterencoder==null||sitedefine.chapterencoder.length()==0?sitedefine.searchencoder:sitedefine.chapterencoder;
			
			if(html==null) html=getHtml(webpageurl, encoder, null, null, getHeads(sitedefine.headers), sitedefine.ishttps);
			
			//提取内容格式化为html格式
			if(sitedefine.listcontentformat!=null&&sitedefine.listcontentformat.trim().length()>0)
			{
				String formathtml=new CoverParser().formathtml(locknative, sitedefine.listcontentformat, html);
				if(formathtml!=null&&formathtml.trim().length()>0)
				{//成功格式化成html格式
					html=formathtml.trim();
				}
			}
			
			String siteindex=webpageurl.substring(0, webpageurl.lastIndexOf("/")+1);
			
			parseChapterList(listitems, siteindex, html, sitedefine);//下载或者读取目录页
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param type 0代表搜索书名，1代表搜索作者
	 * @param key 关键词
	 * @param listitems 返回结果
	 */
	public void beginSearchBook(int type ,String key, ArrayList listitems) {
		// openBeforeSearch runs first; the searchwithget flag then picks the GET or POST path, and
		// that path fills listitems.
		openBeforeSearch(sitedefine);
		if(sitedefine.searchwithget)
		{//get
			searchBookGet(type, key, listitems);
		}else
		{//post
			searchBookPost(type, key, listitems);
		}

		// When the site needs redirected book links, every result is marked pending so its link
		// can be resolved later.
		if(sitedefine.searchrulebookindexneedredirect)
		{
			for( int i = 0; i < listitems.size(); i++ )
			{
				((ListItem)listitems.get(i)).pending=true;
			}
		}
	}

	//解析地址获取目录列表
	@Override
	public ListItem createBook(String webpageurl) {
		// Tries the page as a book page first through doCreateBook, using the site definition
		// matched by URL or, failing that, this parser's own. If that yields nothing, the page
		// counts as a book only if it yields at least one chapter link. Then doListBook supplies
		// details where it can, and siteId and url are forced to this site and the given address.
		// An empty first response gets one retry after 1000 ms, and any exception returns null.
		try {
			ListItem book=null;
			String encoder=sitedefine.chapterencoder==null||sitedefine.chapterencoder.length()==0?sitedefine.searchencoder:sitedefine.chapterencoder;
			String html=getHtml(webpageurl, encoder, null, null, getHeads(sitedefine.headers), sitedefine.ishttps);
			if(html==null ||html.length() <=0) {
				Thread.sleep(1000);
				html=getHtml(webpageurl, encoder, null, null, getHeads(sitedefine.headers), sitedefine.ishttps);
			}
			if(html==null ||html.length() <=0) return null;
			
			SiteDefine webpagesitedefine = SiteRuleManager.findSiteDefineByUrl(webpageurl);
			if (webpagesitedefine == null)
				webpagesitedefine = sitedefine;
			Sret sret = new Sret();
			sret.html = html;
			sret.root = webpageurl;

			book=doCreateBook(webpagesitedefine, sret);
			if(book!=null) return book;
			
			//不是目录就作为章节目录分析
			ArrayList chapterlist=new ArrayList();
			// chapterlist only checks that chapter links exist; it is discarded afterwards.
			testChapterList(webpageurl,html,chapterlist);
			if(chapterlist.size()==0) return null;//章节目录为空则返回

			ListItem listitem = doListBook(webpagesitedefine, sret);
			if (listitem == null)
				listitem = new ListItem(1);//初始化
			
			//没有解析出目录链接,设置为默认
			listitem.siteId = sitedefine.siteindex;
			listitem.url = webpageurl;
			return listitem;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public boolean doParseSubChapterList(ArrayList listitems,String webpageurl,String html)
	{
		// Returns false only when sublistrulebase or sublistruleurl is missing. Otherwise it
		// returns true, even when parseSubChapterList threw, because the exception is caught and
		// printed first.
		try {
			if(sitedefine.sublistrulebase==null||sitedefine.sublistrulebase.length()==0||sitedefine.sublistruleurl==null||sitedefine.sublistruleurl.length()==0)
			{//没有配置子目录时返回
				return false;
			}
			parseSubChapterList(listitems, webpageurl,html,sitedefine);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean downloadWithCallback(HandleCallback c, String webpageurl,String wpurlref, String encoder, Handler handler,int currentpage) {
		// Passes through to the base implementation with this site's headers and https flag filled
		// in.
		return downloadWithCallback(c,webpageurl,wpurlref,encoder,handler,currentpage,getHeads(sitedefine.headers),sitedefine.ishttps);
	}

	@Override
	public ChapterContent getChapterContent(String webpageurl,HtmlContent html,String referer) {
		// The directory part of the URL, up to and including the last '/', is the base for
		// relative links. When getChapterHtml flagged the page as VIP, the vip rule pair replaces
		// the text rule pair; the image, split and next-page rules are the same either way. After
		// parsing, neighbour links are pulled from the same html into the result.
		try {
			String currentsite=webpageurl.substring(0, webpageurl.lastIndexOf("/")+1);
			if (html.isvip) {
				ChapterContent chaptercontent=dochapterparse(currentsite, html.html, referer,sitedefine.viprulebase,sitedefine.viprule,sitedefine.gifrulebase,sitedefine.gifruleurl,sitedefine.txtsprule,sitedefine.txtrulebasenext,sitedefine.txtrulenext, sitedefine.ishttps);
				makeFixUrlFromContent(webpageurl, html.html, chaptercontent);
				return chaptercontent;
			}else {
				ChapterContent chaptercontent=dochapterparse(currentsite, html.html, referer,sitedefine.txtrulebase,sitedefine.txtrule, sitedefine.gifrulebase, sitedefine.gifruleurl, sitedefine.txtsprule, sitedefine.txtrulebasenext,sitedefine.txtrulenext, sitedefine.ishttps);
				makeFixUrlFromContent(webpageurl, html.html, chaptercontent);
				return chaptercontent;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	//获取章节字体
	@Override
	public KeyValuePair getChapterFont(String html){
		// fontBase64Rule has priority, and its result is returned as the pair's value with no key.
		// Otherwise fontUrlRule's result is returned as the key. The method returns null when
		// neither rule is set, so callers can tell embedded font data (value) from a font URL
		// (key).
		CoverParser coverparser=new CoverParser();
		
		if(sitedefine.fontBase64Rule!=null&&sitedefine.fontBase64Rule.trim().length()>0)
		{//获取base64字体
			String base64=coverparser.formathtml(locknative, sitedefine.fontBase64Rule, html);
			KeyValuePair kv=new KeyValuePair();
			kv.setValue(base64);
			return kv;
		}
		
		if(sitedefine.fontUrlRule!=null&&sitedefine.fontUrlRule.trim().length()>0)
		{//获取字体url
			String url=coverparser.formathtml(locknative, sitedefine.fontUrlRule, html);			
			KeyValuePair kv=new KeyValuePair();
			kv.setKey(url);
			return kv;
		}
		
		return null;
	}

	@Override
	public HtmlContent getChapterHtml(String webpageurl,String wpurlref,HandleCallback c) {
		// Encoder precedence is bookencoder, then chapterencoder, then searchencoder, and an empty
		// value is skipped. A blank page or a cancel through c returns null. If txturlrule is set,
		// the real text page is located and fetched with the chapter page as referer; when it
		// cannot be found and a viprule exists, the result is flagged VIP. Host-specific branches
		// then swap the html for text fetched from that host's own endpoints. Last, the site's
		// literal and regex replacements run, and any exception returns null.
		String webpagehtml = webpageurl;
		String decoder = null;
		HtmlContent htmlcontent=new HtmlContent();
		try {
			decoder = sitedefine.bookencoder;
			if(decoder==null||decoder.length()==0) decoder=sitedefine.chapterencoder;
			if(decoder==null||decoder.length()==0) decoder=sitedefine.searchencoder;

				webpagehtml = getHtml(webpageurl, decoder, c, wpurlref, getHeads(sitedefine.headers), sitedefine.ishttps);
				
				if (webpagehtml == null || webpagehtml.trim().length() == 0)
					return null;

				if (c != null && c.iscancle()) {
					return null;
				}

				if(sitedefine.txturlrule!=null&&sitedefine.txturlrule.length()>0)
				{//需要跳转
					CoverParser coverparser=new CoverParser();
					
					// A null result means there is no separate text page, which leads to the VIP
					// check below.
					String url=coverparser.parsecoverhtml(locknative,webpageurl,sitedefine.txturlrule,webpagehtml, sitedefine.ishttps);
					String textinfo=null;
					if(webpageurl.contains("qidian.com")||webpageurl.contains("qdmm.com"))
					{//起点盗版不需要本身链接
						// For the matched hosts, an extra XPath takes the second span of
						// p.textinfo from the first page before that page is replaced.
						textinfo=coverparser.parsecoverhtml(locknative,null, "//p[@class='textinfo']/span[2]", webpagehtml, sitedefine.ishttps);
					}
					if(url!=null)
					{
						webpagehtml = getHtml(url, decoder, c, webpageurl, getHeads(sitedefine.headers), sitedefine.ishttps);
						if(c!=null&&c.iscancle()) return null;//中途退出
						
						if(webpagehtml == null || webpagehtml.length()==0 || url==null||url.length()==0) return null;
						
						if((webpageurl.contains("qidian.com")||webpageurl.contains("qdmm.com"))&&textinfo!=null)
						{//起点盗版需要合并链接

							// Inserts that text and a newline directly after the 14 characters of
							// "document.write". Example: document.write('x') becomes
							// document.write followed by the text, a newline and ('x').
							int iss=webpagehtml.indexOf("document.write");
							if(iss!=-1)
							{
								iss+=14;
								String temp=webpagehtml.substring(0, iss);
								temp+=textinfo+"\n";
								temp+=webpagehtml.substring(iss);
								webpagehtml=temp;
							}
						}
					}else
					{//获取不到内容地址判断是否需要vip命令
						// A non-empty viprule together with no text URL sets isvip, and
						// getChapterContent uses that flag to choose the vip rules.
						if(sitedefine.viprule!=null&&sitedefine.viprule.length()>0) htmlcontent.isvip=true;
					}
				}
				
				//取出协议和主机部分
				int start=webpageurl.lastIndexOf("http://");
				String site=null;
				if(start>=0)
				{
					int index=webpageurl.indexOf('/',start+7);
					if(index<0){
						site=webpageurl.substring(start);
					}else{
						site=webpageurl.substring(start,index);
					}
				}else{
					start=webpageurl.lastIndexOf("https://");
					if(start>=0)
					{
						int index=webpageurl.indexOf('/',start+8);
						if(index<0){
							site=webpageurl.substring(start);
						}else{
							site=webpageurl.substring(start,index);
						}
					}else
					{
						site=webpageurl;
					}
				}
				
				// This specific host is tested before the broader domain check below, so it takes
				// this path while other hosts in the same domain fall through to the final else.
				if (site.contains("dushu.qq.com"))
				{//腾讯读书
					// Parses the script fragment from "cid =" up to the next ';' into pairs, then
					// posts to a read endpoint built from bid and cid. The JSON Content field is
					// decoded as radix-30 code points, and the raw field is kept if decoding
					// yields only blanks.
					int pos = webpagehtml.indexOf("cid =");
					String txt = webpagehtml.substring(pos, webpagehtml.indexOf(";", pos));
					HashMap map = parseTxt(txt);
					ArrayList listnames = new ArrayList();
					listnames.add(new BasicNameValuePair("lang", "zhs"));
					listnames.add(new BasicNameValuePair("fontsize", "14"));
					listnames.add(new BasicNameValuePair("w", "830"));

					// A new list, so the extra request header is not added to sitedefine.headers.
					ArrayList headerlists = new ArrayList(sitedefine.headers);
					headerlists.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
					String json = doPost("http://dushu.qq.com/read/" + (String) map.get("bid") + "/" + (String) map.get("cid"), listnames, "utf-8", getHeads(headerlists), webpageurl, sitedefine.ishttps, sitedefine.usegzip);
					JsonObject jsobj = new JsonObject(json);
					String base64 = jsobj.optString("Content", "");
					webpagehtml = _decryptByBaseCode(base64, 30);
					if(webpagehtml == null || webpagehtml.trim().length() == 0) webpagehtml = base64;
				}
				else if (!site.contains("qq.com"))
				{
					if (site.contains("606.la")) {
						// Takes the text between "var preview_page =" and "var sourceurl =" and
						// strips "var" and ';' so parseTxt sees separated key=value pairs. It then
						// requests an ajax URL built from article_id, hash and chapter_id, sending
						// chapter_id as both cid and basecid. The JSON info.content becomes the
						// page, and a null response leaves an empty string.
						int pos = webpagehtml.indexOf("var preview_page =");
						String txt = webpagehtml.substring(pos, webpagehtml.indexOf("var sourceurl =", pos));
						
						txt = txt.replaceAll("var", "").replaceAll(";", "").trim();
						if (txt != null)
						{
							HashMap map = parseTxt(txt);
							StringBuilder worktedurl = new StringBuilder();
							worktedurl.setLength(0);
							worktedurl.append("https://www.606.la/home/index/ajaxchapter?");
							worktedurl.append("id=");
							worktedurl.append((String) map.get("article_id"));
							worktedurl.append("&eKey=");
							worktedurl.append((String) map.get("hash"));
							worktedurl.append("&cid=");
							worktedurl.append((String) map.get("chapter_id"));
							worktedurl.append("&basecid=");
							worktedurl.append((String) map.get("chapter_id"));

							String url = worktedurl.toString();
							worktedurl.setLength(0);

							String json = getHtml(url, decoder, c, webpageurl, getHeads(sitedefine.headers), sitedefine.ishttps);
							if (json == null) {
								webpagehtml = "";
							} else {
								JsonObject jsobj = new JsonObject(json);
								jsobj = jsobj.getJsonObject("info");
								webpagehtml = jsobj.optString("content", "");
							}
						}
						
					} else if (site.contains("oldchuangshi.qq.com")) {
						try
						{
							// The script section between "bid =" and "getEndContentAjaxUrl"
							// supplies the ajax path, bid and uuid for a GET. The response's JSON
							// Content replaces the page, and any failure is printed, leaving the
							// page as it was just before the failing step.
							String info = webpagehtml.substring(webpagehtml.indexOf("bid ="), webpagehtml.indexOf("getEndContentAjaxUrl"));
							if (info != null) {
								HashMap map = parseTxt(info);

								StringBuilder worktedurl = new StringBuilder();
								worktedurl.setLength(0);
								worktedurl.append("http://chuangshi.qq.com");
								worktedurl.append((String) map.get("getChapterContentAjaxUrl"));
								worktedurl.append("/");
								worktedurl.append((String) map.get("bid"));
								worktedurl.append("/");
								worktedurl.append((String) map.get("uuid"));

								String url = worktedurl.toString();

								webpagehtml = getHtml(url, decoder, c, webpageurl, getHeads(sitedefine.headers), sitedefine.ishttps);
								if (webpagehtml == null) webpagehtml = "";
							} else {
								// Example: a URL ending in -12345.html gives name 12345.html, id
								// 12345 and the directory 12; ids of three digits or fewer use 0
								// as the directory.
								String name = webpageurl.substring(webpageurl.lastIndexOf("-") + 1);

								String id = name.substring(0, name.lastIndexOf("."));

								String url2 = "http://chuangshi.qq.com/www/static/" + (id.length() <= 3 ? "0" : id.substring(0, id.length() - 3)) + "/" + name;
								webpagehtml = getHtml(url2, decoder, c, webpageurl, getHeads(sitedefine.headers), sitedefine.ishttps);
							}

							JsonObject jsobj = new JsonObject(webpagehtml);

							webpagehtml = jsobj.optString("Content", "");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else if (site.contains("vodtw.com"))
					{
						// Only pages that load the show.js plugin need this. After ".html" is cut
						// off, the last two path segments are posted as bid and cid along with a
						// random value under an empty key. The image URL between [img] and [/img]
						// in the reply replaces the loading placeholder text. Example:
						// .../123/456.html sends bid 123 and cid 456.
						if (webpagehtml.contains("/plugin/show.js"))
						{
							try
							{
								webpageurl = webpageurl.substring(0, webpageurl.lastIndexOf(".html"));
							}
							catch (Exception e)
							{
							}
							String[] aurl = webpageurl.split("/");
							if (aurl.length < 2) return null;
							String bk = aurl[aurl.length - 2];
							String ct = aurl[aurl.length - 1];
							ArrayList listnames = new ArrayList();
							listnames.add(new BasicNameValuePair("", "0." + Math.random()));
							listnames.add(new BasicNameValuePair("bid", bk));
							listnames.add(new BasicNameValuePair("cid", ct));

							String json = doPost("https://www.vodtw.com/plugin/1.php", listnames, decoder, sitedefine.ishttps, sitedefine.usegzip);
							json = json.substring(json.indexOf("[img]") + 5, json.indexOf("[/img]"));

							String html = "<img src=\"" + json + "\">";
							webpagehtml = webpagehtml.replaceAll("章节载入中，请稍侯...", html);
						}
					} else if (site.contains("lwxiaoshuo.com"))
					{
					}
					else
					{
						if (site.contains("tadu.com"))
						{
							try
							{
								// The payload runs from "{content" to the last "})", keeping the
								// closing brace; it is parsed as JSON and its content field
								// becomes the page.
								String json = webpagehtml.substring(webpagehtml.indexOf("{content"), webpagehtml.lastIndexOf("})") + 1);
								JsonObject jsobj = new JsonObject(json);
								webpagehtml = jsobj.optString("content", "");
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else if (site.contains("ggdown.com"))
						{
							try
							{
								// The +14 skips "outputContent(". Its four comma-separated
								// arguments, with quotes removed, become id, did, vid and page of
								// a follow-up GET whose response replaces the page.
								int ss = webpagehtml.indexOf("outputContent(") + 14;
								
								String info = webpagehtml.substring(ss, webpagehtml.indexOf(")", ss));
								info = info.replace("'", "").trim();
								String[] infos  = info.split(",");
								webpagehtml = getHtml("http://www.ggdown.com/t/t.php?id=" + infos[0] + "&did=" + infos[1] + "&vid=" + infos[2] + "&page=" + infos[3], decoder, c, webpageurl, getHeads(sitedefine.headers), sitedefine.ishttps);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else if (site.contains("quanben5.com"))
						{
							try
							{
								// The +19 skips onclick="load_more(. The first two arguments are
								// appended to the script-built query path, and the text after <div
								// id="content"> up to the next <div is kept as a heading and
								// placed before the response's JSON content.
								int ss = webpagehtml.indexOf("onclick=\"load_more(") + 19;
								
								String info = webpagehtml.substring(ss, webpagehtml.indexOf(")", ss));
								info = info.replace("'", "").trim();
								String[] infos = info.split(",");
								
								ss = webpagehtml.indexOf("/index.php?c=book");
								String url = "http://www.quanben5.com/" + webpagehtml.substring(ss, webpagehtml.indexOf("'+", ss)).replace("'", "").trim() + infos[0].trim() + "&id=" + infos[1].trim();
								String ts = "<div id=\"content\">";
								ss = webpagehtml.indexOf(ts) + ts.length();

								String timu = webpagehtml.substring(ss, webpagehtml.indexOf("<div", ss));
								
								webpagehtml = getHtml(url, decoder, c, webpageurl, getHeads(sitedefine.headers), sitedefine.ishttps);
								
								String json = webpagehtml.substring(webpagehtml.indexOf("{"), webpagehtml.lastIndexOf("})") + 1);
								
								JsonObject jsobj = new JsonObject(json);
								webpagehtml = timu + jsobj.optString("content", "");
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else if (!site.contains("1909.tv"))
						{
							if (site.contains("x23us.net"))
							{
								try
								{
									// The script variables from "var preview_page" to "lastread"
									// are loaded as properties text, after removing var, ';' and
									// quotes, so each name=value line becomes a property. They are
									// then posted as id, eKey, cid and basecid, and the JSON
									// info.content replaces the page.
									int ss = webpagehtml.indexOf("var preview_page");
									String info = webpagehtml.substring(ss, webpagehtml.indexOf("lastread", ss));
									
									info = info.replace("var", "").replace(";", "").replace("\"", "").trim();
									
									Properties prop = new OrderedProperties();
									prop.load(new StringBufferInputStream(info));

									info.split(";");
									
									ArrayList FormLists = new ArrayList();
									FormLists.add(new BasicNameValuePair("id", prop.getProperty("article_id")));
									
									FormLists.add(new BasicNameValuePair("eKey", prop.getProperty("hash").trim()));
									FormLists.add(new BasicNameValuePair("cid", prop.getProperty("chapter_id")));
									FormLists.add(new BasicNameValuePair("basecid", prop.getProperty("chapter_id")));
									
									webpagehtml = doPost("https://www.x23us.net/home/index/ajaxchapter", FormLists, decoder, sitedefine.ishttps, sitedefine.usegzip);
									JsonObject jsobj = new JsonObject(webpagehtml);
									jsobj = jsobj.getJsonObject("info");
									webpagehtml = jsobj.optString("content", "");
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						else try
						{
							// Parses the first {siteid:...} object in the page and posts its
							// siteid and url to the transcode endpoint; the raw response becomes
							// the page.
							int ss = webpagehtml.indexOf("{siteid:");
							String info2 = webpagehtml.substring(ss, webpagehtml.indexOf("}", ss) + 1);
							
							JsonObject jsobj = new JsonObject(info2);
							
							ArrayList FormLists = new ArrayList();
							FormLists.add(new BasicNameValuePair("siteid", jsobj.optString("siteid", "")));
							FormLists.add(new BasicNameValuePair("url", jsobj.optString("url", "")));
							
							webpagehtml = doPost("http://www.1909.tv/novelsearch/chapter/transcode.html", FormLists, decoder, sitedefine.ishttps, sitedefine.usegzip);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					// Other hosts in the same domain follow the pattern of the first branch, but
					// the fragment starts at "bid =" and the POST path uses bid and uuid on the
					// page's own site. Extra keep-alive, no-cache and gzip headers are also sent.
					int pos = webpagehtml.indexOf("bid =");
					String info = webpagehtml.substring(pos, webpagehtml.indexOf(";", pos));
					HashMap map = parseTxt(info);
					ArrayList listnames = new ArrayList();
					listnames.add(new BasicNameValuePair("lang", "zhs"));
					
					ArrayList headerlists = new ArrayList(sitedefine.headers);
					headerlists.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
					headerlists.add(new BasicHeader("Connection", "keep-alive"));

					headerlists.add(new BasicHeader("Cache-Control", "no-cache"));

					headerlists.add(new BasicHeader("Accept-Encoding", "gzip, deflate"));
					String json = doPost(site + "/index.php/Bookreader/" + (String) map.get("bid") + "/" + (String) map.get("uuid"), listnames, "utf-8", getHeads(headerlists), webpageurl, sitedefine.ishttps, sitedefine.usegzip);
					JsonObject jsobj = new JsonObject(json);
					String base64 = jsobj.optString("Content", "");
					webpagehtml = _decryptByBaseCode(base64, 30);
					if(webpagehtml == null || webpagehtml.trim().length() == 0) webpagehtml = base64;
				}

				
				// Literal replacements run before regex replacements, and each step works on the
				// previous result, so a regex can match text that a literal replacement inserted.
				// Both lists must be non-null.
				ArrayList replacelists = sitedefine.replacelists;
				int sizereplace = replacelists.size();
				for (int i = 0; i < sizereplace; i++) {
					NameValuePair pair = (NameValuePair) replacelists.get(i);
					webpagehtml = webpagehtml.replace(pair.getName(), pair.getValue());
				}
				
				ArrayList regexlists = sitedefine.regexlists;
				int sizeregex = regexlists.size();
				for (int i = 0; i < sizeregex; i++) {
					NameValuePair pair = (NameValuePair) regexlists.get(i);
					webpagehtml = webpagehtml.replaceAll(pair.getName(), pair.getValue());
				}
				
				htmlcontent.html = webpagehtml;
			return htmlcontent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ChapterExporter getChapterImgContent(String webpageurl,String html) {
		try {
			// Returns null when no image rule base is configured; the base for links is the URL's
			// directory. One host is routed to doimgconteight, and all others go to
			// doimgcontentparse with its boolean argument set to true.
			if(sitedefine.imgcontentrulebase==null||sitedefine.imgcontentrulebase.length()==0) return null;
			
			String currentsite=webpageurl.substring(0, webpageurl.lastIndexOf("/")+1);
			if(webpageurl.indexOf("www.linovel.com")!=-1)
			{
				return doimgconteight(currentsite, html, sitedefine.imgcontentrulebase,sitedefine.imgcontentrule,sitedefine.imgcontentnodename,sitedefine.imgcontentattrname, sitedefine.ishttps);
			}else{
				return doimgcontentparse(currentsite, html, sitedefine.imgcontentrulebase,sitedefine.imgcontentrule,sitedefine.imgcontentnodename,sitedefine.imgcontentattrname,true, sitedefine.ishttps);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	//获取章节链接，只保留新增的章节
	@Override
	public void getChapterList(final BookInfo bookinfo,ArrayList listitems,HandleCallback c) {
		// Rebuilds the full chapter list in listitems, then removes the chapters already known so
		// only new ones remain. Reading starts at bookinfo.lastPageUrl when it is set (otherwise
		// at bookPath) and falls back to bookPath if that page fails. bookinfo.lastPageUrl and
		// lastPageSize are updated as pages are read. A cancel through c, or any exception, leaves
		// listitems empty.
		try 
		{
			int sizelist;
			if(listitems!=null&&listitems.size()>0) listitems.clear();//清空下载目录避免多次添加
			
			String decoder = sitedefine.chapterencoder;
			if(decoder == null || decoder.length() == 0)
				decoder = sitedefine.searchencoder;
			// Without a list rule, the book page itself is the only chapter, titled with the book
			// name, and no trimming is applied.
			if(sitedefine.listrulebase==null||sitedefine.listrulebase.length()==0)
			{
				ListItem item =new ListItem(1);
				item.title=bookinfo.bookName;
				item.url=bookinfo.bookPath;
				listitems.add(item);
				 return;
			}
			
			// Some sites require a visit to the home page first, and the response is discarded.
			if(sitedefine.visitbeforelist)
			{//需要先访问首页
		        String url = sitedefine.siteindex;
		        getHtml(url, decoder, c, null, getHeads(sitedefine.headers), sitedefine.ishttps);
		        if(c!=null&&c.iscancle()) return;
			}
		 
			String wpurl=null;//解析的目录地址
			String webpagehtml=null;//目录页面
			
			boolean oldisfirstpage;//是否从首页开始重新读取目录
			// Saved before any page is parsed because later code overwrites bookinfo.lastPageSize,
			// while the final trim needs the old value.
			int lastpagesize=bookinfo.lastPageSize;
			if(bookinfo.lastPageUrl==null||bookinfo.lastPageUrl.trim().length()<=0)
			{//首次读取目录
				wpurl=bookinfo.bookPath;
				oldisfirstpage=true;
			}else
			{
				wpurl=bookinfo.lastPageUrl;
				oldisfirstpage=false;
			}
			
			//先访问查找的目录页能访问就用不能访问就访问首页
			webpagehtml = getHtml(wpurl, decoder, c, null, getHeads(sitedefine.headers), sitedefine.ishttps);
	        
			if(webpagehtml==null||webpagehtml.trim().length()==0) 
			{//访问失败
				if(oldisfirstpage) 
				{//从首页开始访问失败
					listitems.clear();
					return;
				}else
				{//改为从首页开始读取
					// Retries from bookPath; setting oldisfirstpage to true makes the final trim
					// count against totalchapter rather than lastPageSize.
					wpurl=bookinfo.bookPath;
					webpagehtml = getHtml(wpurl, decoder, c, sitedefine.ishttps);
					if(webpagehtml==null||webpagehtml.trim().length()==0)
					{//从首页开始访问失败
						listitems.clear();
						return;
					}
					oldisfirstpage=true;
				}
			}
			
			if(c!=null&&c.iscancle()) 
			{
				listitems.clear();
				return ;
			}
			
			//检查封面
			checkcoverurl(wpurl, webpagehtml);
			
			//通过下一页重新定义目录页
			if(sitedefine.listcontenturl!=null&&sitedefine.listcontenturl.trim().length()>0)
			{//需要下一页解析目录
				// listcontenturl leads from the book page to the real list page. That page is
				// fetched with an empty Cookie header added and retried once after 1000 ms, and it
				// is used only when non-empty. For JSON lists, wpurl keeps the original address,
				// so relative links and the book id still come from it.
				CoverParser coverparser=new CoverParser();
				String url = coverparser.parsecoverhtml(locknative,wpurl, sitedefine.listcontenturl, webpagehtml,sitedefine.ishttps);
				if(url!=null) url=url.trim();
				if(url!=null&&url.length()>0)
				{
					ArrayList headerlists=new ArrayList(sitedefine.headers);
					headerlists.add(new BasicHeader("Cookie", ""));
					
					String html=getHtml(url, decoder, c, null, getHeads(headerlists), sitedefine.ishttps);
					if(html==null||html.trim().length()==0) 
					{//再次访问
						Thread.sleep(1000);
						html=getHtml(url, decoder, c, sitedefine.ishttps);
					}
					
					if(html!=null&&html.length()>0)
					{
						webpagehtml=html;//进入下一页目录
						if(!sitedefine.listcontentisjson) wpurl=url;//json目录仍使用原目录地址
					}
				}
			}

			//提取内容格式化为html格式
			if(sitedefine.listcontentformat!=null&&sitedefine.listcontentformat.trim().length()>0)
			{
				String formathtml=new CoverParser().formathtml(locknative, sitedefine.listcontentformat, webpagehtml);
				if(formathtml!=null&&formathtml.trim().length()>0)
				{//成功格式化成html格式
					webpagehtml=formathtml.trim();
				}
			}
			
			// The base for relative links is everything up to and including the last '/'.
			String currentsite=wpurl.substring(0, wpurl.lastIndexOf("/")+1);
			
			if(c!=null&&c.iscancle()) 
			{
				listitems.clear();
				return ;
			}

			ArrayList sublistitems =null;

			// m_listrulebase pulls sub-list page links from this first page; those pages are
			// downloaded after the pagination loop below.
			if(sitedefine.m_listrulebase!=null &&sitedefine.m_listrulebase.length()>0)
			{//处理子目录
				sublistitems =new ArrayList();
				parseChapterUrls(sublistitems,currentsite,webpagehtml,sitedefine);//下载或者读取目录页
			}
			
			if(sitedefine.listcontentisjson)
			{
				try {
					// JSON lists are normalised through JsonHelper. For one typejson value, the
					// text after "info/" in wpurl is added as bookid. Text that is not an object
					// is retried as an array, and if both attempts fail the text stays as it is.
					JsonObject jsobj=new JsonObject(webpagehtml);
					
					if("qidian".equals(sitedefine.typejson))
					{//起点
						String bookid="";
						try{
							bookid=wpurl.substring(wpurl.indexOf("info/")+5);
						}catch(Exception e)
						{}
						jsobj.put("bookid", bookid);
					}
					
					webpagehtml=JsonHelper.jsobjToJsonString(jsobj);
				} catch (Exception e) {
					e.printStackTrace();
					try
					{
						JsonArray jsobj=new JsonArray(webpagehtml);
						webpagehtml=JsonHelper.jsarrayToJsonString(jsobj);
					}catch(Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}
			
			// This host embeds the list in script variables. The part from volume_list to
			// </script> is loaded as Properties after a UTF-8 to ISO-8859-1 round trip, because
			// Properties.load reads ISO-8859-1, and each value is then converted back to UTF-8.
			// Each volume_list key opens a new div, and quoted HTML values are unwrapped into it.
			if (wpurl.contains("q.dmzj.com")) {
				int ss = webpagehtml.indexOf("list_block");
				String info = webpagehtml.substring(ss);
				webpagehtml = info.substring(info.indexOf("volume_list"), info.indexOf("</script>"));
				
				Properties prop = new OrderedProperties();
				prop.load(new StringBufferInputStream(new String(webpagehtml.getBytes("UTF-8"), "iso-8859-1")));
				
				StringBuilder builder = new StringBuilder();
				builder.append("<div class=\"list\">");
				for (String srckey : prop.stringPropertyNames()) {
					 String srcvalue = prop.getProperty(srckey);
					 String value = new String(srcvalue.getBytes("iso-8859-1"), "utf-8");
					
					Logger.log(srckey + ":" + value);
					
					if (srckey.startsWith("volume_list"))
					{
						builder.append("</div>");
						builder.append("<div class=\"list\">");
					}
					if (value.startsWith("'"))
						builder.append(value.replaceAll("'<", "<").replaceAll(">';", ">"));
				}
				builder.append("</div>");
				webpagehtml = builder.toString();
			} else {
				
				// A paged JSON list: page 1 gives PageCount and the list HTML, then pages 2
				// through PageCount are posted in turn, and all of them are parsed into listitems.
				// The first totalchapter items are then removed, or the list is emptied when it
				// has no more than that, and the method returns without running the generic path.
				// Example: totalchapter 3 with 5 items removes indices 2, 1 and 0, leaving 2.
				if (wpurl.contains("dushu.qq.com"))
				{//腾讯读书
					try {
						ArrayList listnames = new ArrayList();
						int ss = webpagehtml.indexOf("'bid' : \"") + "'bid' : \"".length();
						String info = webpagehtml.substring(ss, webpagehtml.indexOf("\"", ss));

						String bookid = info;
						listnames.add(new BasicNameValuePair("bid", info));
						listnames.add(new BasicNameValuePair("pageIndex", "1"));
						ArrayList headerlists = new ArrayList(sitedefine.headers);
						headerlists.add(new BasicHeader("X-Requested-With", "XMLHttpRequest"));
						info = doPost("http://dushu.qq.com/intro/listcontent.html", listnames, "utf-8", getHeads(headerlists), wpurl, sitedefine.ishttps, sitedefine.usegzip);
						JsonObject jsobj = new JsonObject(info);
						
						int PageCount = jsobj.optInt("PageCount", 0);
						
						webpagehtml = jsobj.optString("ListHTMl", "");
						_decryptByBaseCode(webpagehtml, 30);

						parseChapterList(listitems, currentsite, webpagehtml, sitedefine);
						for (int i = 2; i <= PageCount; i++)
						{
							listnames.clear();
							listnames.add(new BasicNameValuePair("bid", bookid));
							listnames.add(new BasicNameValuePair("pageIndex", String.valueOf(i)));
							info = doPost("http://dushu.qq.com/intro/listcontent.html", listnames, "utf-8", getHeads(headerlists), wpurl, sitedefine.ishttps, sitedefine.usegzip);
							jsobj = new JsonObject(info);
							webpagehtml = jsobj.optString("ListHTMl", "");
							_decryptByBaseCode(webpagehtml, 30);

							parseChapterList(listitems, currentsite, webpagehtml, sitedefine);
						}
						if (bookinfo.totalchapter >= listitems.size())
						{
							listitems.clear();
							return;
						}else
						{
							for (int i = bookinfo.totalchapter - 1; i >= 0; i--)
							{
								listitems.remove(i);
							}
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
			// The count before parsing, so the difference gives the number of chapters on this
			// page.
			sizelist=listitems.size();
			parseChapterList(listitems, currentsite, webpagehtml, sitedefine);//下载或者读取目录页
			
			// lastPageSize is refreshed here only when reading resumed from a saved page.
			if(!oldisfirstpage) bookinfo.lastPageSize=listitems.size()-sizelist;//更新目录页大小
			
			// back records every list page URL already visited, so a next link pointing back to
			// one of them ends the loop instead of cycling.
			Map back = new HashMap();
			
			int idx = 1;
			
			//通过下一页重新定义目录页
			if(sitedefine.listnexturl!=null&&sitedefine.listnexturl.trim().length()>0)
			{//需要处理后面几页
				String url = wpurl;
				CoverParser coverparser=new CoverParser();
				while (true)
				{
					back.put(url, "");
					try {
						// The next link is resolved against wpurl, not the current page's URL. The
						// loop stops on no link, a visited link, an empty page or any exception.
						// Each page read updates lastPageSize and lastPageUrl so the next run can
						// resume from the last page.
						url=coverparser.parsecoverhtml(locknative,wpurl,sitedefine.listnexturl,webpagehtml,sitedefine.ishttps).trim();
						if(url!=null&&url.length()>0&&!back.containsKey(url))
						{//处理下一页目录
							ArrayList headerlists=new ArrayList(sitedefine.headers);
							headerlists.add(new BasicHeader("Cookie", ""));
							if(c!=null)
								c.sendAction("下载分页目录：" + idx++);
							webpagehtml=getHtml(url, decoder, c, null, getHeads(headerlists), sitedefine.ishttps);
							if(webpagehtml==null||webpagehtml.length()<=0) break;
							
							sizelist=listitems.size();
							parseChapterList(listitems, currentsite, webpagehtml, sitedefine);//下载或者读取目录页
							
							bookinfo.lastPageSize=listitems.size()-sizelist;//更新目录页大小
							bookinfo.lastPageUrl=url;//更新目录页地址
						
						}else
						{//没有下一页已经结束
							break ;
						}
					} catch (Exception e) {
						break ;
					}
				}
			}
			
			if(sublistitems!=null &&sublistitems.size()>=1)
			{//下载子目录页
				int ii=0;
				// When resuming, reading starts just after the sub page whose URL equals wpurl; if
				// none matches, ii stays at the list size and no sub page is read. Starting from
				// the first page, every sub page is read.
				if(!oldisfirstpage){
					ii=sublistitems.size();
					for (int i = 0; i < sublistitems.size(); i++) {
						ListItem litem = (ListItem) sublistitems.get(i);
						if(litem.url.equals(wpurl))
						{
							ii=i+1;
							break;
						}
					}
				}
				
				for (int i = ii; i < sublistitems.size(); i++)
				{
					ListItem litem = (ListItem) sublistitems.get(i);
					if(c!=null)
						c.sendAction("下载分页目录：" + idx++);
					webpagehtml = getHtml(litem.url, decoder, c, sitedefine.ishttps);

					// Relative links on each sub page resolve against that sub page's own
					// directory.
					currentsite=litem.url.substring(0, litem.url.lastIndexOf("/")+1);
					
					if(c!=null&&c.iscancle()) 
					{
						listitems.clear();
						return ;
					}
					
					sizelist=listitems.size();
					parseChapterList(listitems, currentsite, webpagehtml, sitedefine);//下载或者读取目录页
					
					bookinfo.lastPageSize=listitems.size()-sizelist;//更新目录页大小
					bookinfo.lastPageUrl=litem.url;//更新目录页地址
				}
			}
			
			// With listIsFirstChapter, the list page itself counts as a chapter. If nothing was
			// parsed it becomes the only item; otherwise it is inserted at the front only when
			// keepListFirstChapter is set.
			if(sitedefine.listIsFirstChapter) //目录第一个链接是章节添加到最前面
			{
				if(listitems.size()<=0)
				{
					addChapterListItem(listitems,currentsite,wpurl,"第一页");
				}else
				if(sitedefine.keepListFirstChapter)
				{
					addChapterListItem(listitems,currentsite,wpurl,"正文");
				}
			}
			
			// From the first page, the first totalchapter items are the chapters already known.
			// When resuming, the first lastpagesize items are those read last time on the resumed
			// page. Removal runs from the highest index down so lower indices stay valid. Example:
			// totalchapter 10 with 12 items removes indices 9 to 0 and leaves 2 new items; 10 or
			// fewer items gives an empty list.
			if(oldisfirstpage)
			{
				if(bookinfo.totalchapter>=listitems.size())
				{
					listitems.clear();
					return;
				}else
				{
					for (int i = bookinfo.totalchapter-1; i>=0; i--) {//从后面删除
						listitems.remove(i);
					}
					return;
				}
			}else
			{
				if(lastpagesize>=listitems.size())
				{
					listitems.clear();
					return;
				}else
				{
					for (int i = lastpagesize-1; i>=0; i--) {//从后面删除
						listitems.remove(i);
					}
					return;
				}
			}
		} catch(Exception e){
			// Clearing here means a failure never leaves a partial list.
			listitems.clear();
			e.printStackTrace();
		}
	}

	@Override
	public boolean imgischapter()
	{
		return sitedefine.imgischapter;
	}

	@Override
	public String redirectUrl(String url) {
		// Resolves redirects using the search encoder. When searchurlkey is set, the resolved URL
		// is accepted only if it contains that key; otherwise the input URL is returned. Example:
		// with key /book/, a result that stays on the search page gives back the original url.
		String mm=redirectUrl(url, sitedefine.searchencoder, sitedefine.siteindex, getHeads(sitedefine.headers), sitedefine. ishttps);
		if (sitedefine.searchurlkey!=null && sitedefine.searchurlkey.length()>0) {
			if (mm.contains(sitedefine.searchurlkey)==true) {
				return mm;
			}else {
				return url;
			}
		}else
		{
			return mm;
		}
	}
	
	//更新封面地址
	@Override
	public String getCoverUrl(String wpurl)
	{
		// wpurl is unused; the method returns whatever checkcoverurl last stored.
		return bookcoverurl;
	}
	
	@Override
	public Header[] getHeaders()
	{
		return getHeads(sitedefine.headers);
	}
	
	@Override
	public SiteDefine getSiteDefine()
	{
		return sitedefine;
	}
	
	@Override
	public String getTestHtml(String webpageurl,String decoder)
	{
		// Decodes as UTF-8 when no decoder is given, and returns null on any exception.
		if(decoder == null) decoder="UTF-8";
		try {
			String html=getHtml(webpageurl, decoder, null, null, getHeads(sitedefine.headers), sitedefine.ishttps);
			return html;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public int getmaxthread()
	{
		return sitedefine.maxdownloadthread;
	}

	@Override
	public void searchBook(int type, String key, ArrayList listitems) {
		// For sites that need cookies, the WebView primes the session first, with each attempt
		// blocking for about 3 s. A second attempt runs when no Cookie header is present
		// afterwards.
		if(sitedefine.searchwithcookie)
		{//搜索需要cookie
			initWebView();
			if(!sitedefine.findheaders("Cookie"))
			{//如果没有添加cookie的头部再初始化一次
				initWebView();
			}
		}
		beginSearchBook(type ,key, listitems);
	}

	public void searchBookGet(int type, String key, ArrayList listitems) {
		// Flags that are set are applied to the key in this order: URL-encoding with
		// searchencoder, escape, encodeURIComponent, then base64 through CodecHelper. The result
		// replaces every @KEY@ in both the URL and the referer.
		String url = sitedefine.searchurl;
		String ref=sitedefine.searchurlref;
		String skey=key;//编码后的关键词
		
		if(sitedefine.urlencoder) 
			try {
				skey=URLEncoder.encode(key, sitedefine.searchencoder);
			} catch (Exception e) 
					{
						e.printStackTrace();
					}
		if(sitedefine.escape)
		{
			skey=StringEncoder.escape(skey);
		}
		
		if(sitedefine.encodeURIComponent)
		{
			skey=StringEncoder.encodeUriComponent(skey);
		}
		
		if(sitedefine.encodeBase64)
		{
			skey=CodecHelper.getInstance().encode(skey);
		}
		
		url = url.replaceAll("@KEY@", skey);
		ref=ref.replaceAll("@KEY@", skey);
		String decoder = sitedefine.searchencoder;
		
		try {
			// Results are parsed only when the response is non-empty, and getJson reshapes JSON
			// responses before dosearch reads them.
			Sret sret = getSearchHtml(url, decoder, null, ref, sitedefine.usegzip, getHeads(sitedefine.headers), sitedefine.ishttps);

			if(sret != null&& sret.html.length()>0)
			{
				sret.html=getJson(sret.html);
				dosearch(key, sitedefine, sret, listitems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void searchBookPost(int type, String key, ArrayList listitems) {
		String url = sitedefine.searchurl;
		String ref = sitedefine.searchurlref;
		
		// The fixed form fields are copied first. The encoded key is then added under searchkey,
		// along with the title or author selector for type 0 or 1; any other type is treated as a
		// title search. The key is encoded in the same order as in searchBookGet.
		ArrayList arrlist=sitedefine.searchparams;
		List FormLists =new ArrayList();
		int sizelist=arrlist.size();
		for(int i=0;i<sizelist;i++)
		{
			FormLists.add(arrlist.get(i));
		}
		
		String skey=key;//编码后的关键词
		String encoder = sitedefine.searchencoder;
		if(sitedefine.urlencoder) 
			try {
				skey= URLEncoder.encode(key, encoder);
			} catch (Exception e) 
					{
						e.printStackTrace();
					}
		
		if(sitedefine.escape)
		{
			skey=StringEncoder.escape(skey);
		}
		
		if(sitedefine.encodeURIComponent)
		{
			skey=StringEncoder.encodeUriComponent(skey);
		}
		
		if(sitedefine.encodeBase64)
		{
			skey=CodecHelper.getInstance().encode(skey);
		}
	            
		FormLists.add(new BasicNameValuePair(sitedefine.searchkey, skey));
		switch (type) {
			case 0:
				if(sitedefine.searchbookname!=null) FormLists.add(sitedefine.searchbookname);//搜索书名
				break;
			case 1:
				if(sitedefine.searchauthor!=null) FormLists.add(sitedefine.searchauthor);//搜索作者
				break;
	
			default:
				if(sitedefine.searchbookname!=null) FormLists.add(sitedefine.searchbookname);//搜索书名
				break;
		}

		// An empty first response gets one retry after 1000 ms.
		Sret sret = doSearchPost(url, FormLists, ref, encoder, getHeads(sitedefine.headers), sitedefine.ishttps, sitedefine.usegzip);
		if(sret.html == null || sret.html.length()<=0)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sret =doSearchPost(url, FormLists, ref, encoder, getHeads(sitedefine.headers), sitedefine.ishttps, sitedefine.usegzip);
		}
		if(sret.html != null&& sret.html.length()>0)
		{
			dosearch(key, sitedefine, sret, listitems);
			FormLists.clear();
		}
	}

	public Set stringPropertyNames(Properties

	prop, Enumeration keyset) {
		// Returns a read-only set of the String keys drawn from keyset, with values read from
		// prop.
		Hashtable h = new Hashtable();
		selectProperties(prop, h, true, keyset);
		return Collections.unmodifiableSet(h.keySet());
	}

	public void fixUrlFromContent(ArrayList listitems, int i,String encoder,HandleCallback c) {
		// A null encoder triggers the chapter-then-search fallback. The next-page repair is tried
		// first, and the previous-page repair runs only if it fails.
		if(encoder==null)
		{
			encoder=sitedefine.chapterencoder;
			if(encoder==null||encoder.length()==0)
				encoder=sitedefine.searchencoder;
		}
		
		if(!fixUrlNextFromContent(listitems, i,encoder,c))
		{//地址中的上一页通过下一页内容获取
			fixUrPrevFromContent(listitems, i,encoder,c);
		}
	}

	@Override
	public void abort() {
		try {
			// Exceptions from stop() are printed and swallowed.
			stop();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void fixUrlPrevAndNext(ArrayList listitems, int i,
			ChapterContent c) {
		// Copies the links parsed from chapter i into the author field of chapter i+1 (next link)
		// and chapter i-1 (previous link), and only where that neighbour has no address yet, so
		// existing addresses are never overwritten. Bounds checks skip the next link for the last
		// item and the previous link for the first.
		if(sitedefine.fixUrlFromContent&&(sitedefine.fixNextUrlFromContent!=null||sitedefine.fixPrevUrlFromContent!=null))
		{
			ChapterItem item;
			
			if(sitedefine.fixNextUrlFromContent!=null&&c.getNextURL()!=null)
			{//处理下一页
				if(i<listitems.size()-1)
				{
					item=(ChapterItem) listitems.get(i+1);
					if(item.author==null||item.author.length()==0)
					{
						item.author=c.getNextURL();
					}
				}
			}
			
			if(sitedefine.fixPrevUrlFromContent!=null&&c.getPrevURL()!=null)
			{//处理上一页
				if(i>0)
				{
					item=(ChapterItem) listitems.get(i-1);
					if(item.author==null||item.author.length()==0)
					{
						item.author=c.getPrevURL();
					}
				}
			}
		}
	}

	public void fixUrlFromContentOnDownload(ArrayList listitems, int i,String encoder,HandleCallback c) {
		// Repairs ChapterItem i by fetching a neighbour's page, with the same switch check and
		// encoder fallback as fixUrlFromContent. The previous neighbour's next link is tried
		// first, then the following neighbour's previous link.
		if(!sitedefine.fixUrlFromContent) return;
		if(sitedefine.fixNextUrlFromContent==null&&sitedefine.fixPrevUrlFromContent==null) return;
		
		if(encoder==null)
		{
			encoder=sitedefine.chapterencoder;
			if(encoder==null||encoder.length()==0)
				encoder=sitedefine.searchencoder;
		}
		
		if(!fixUrlNextFromContentOnDownload(listitems, i,encoder,c))
		{//地址中的上一页通过下一页内容获取
			fixUrPrevFromContentOnDownload(listitems, i,encoder,c);
		}
	}
}
