/*
 * Holds one site's scraping rules and request options as public fields, plus list-valued settings
 * built through the add methods. Those methods wrap key/value pairs in Apache HttpCore types:
 * BasicNameValuePair for search parameters, replacements and regexes, and BasicHeader for headers.
 * clone is shallow, so a copy shares its ArrayLists and int arrays with the source, and a header
 * added to the copy also shows up on the original.
 */
package com.torberix.download.booksite;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class SiteDefine  implements Cloneable{
	public String sitename;
	public String siteindex;
	public String sitealias;
	//参数
	public ArrayList searchparams=new ArrayList();
	public ArrayList replacelists=new ArrayList();
	public ArrayList regexlists=new ArrayList();
	/**
	 * findheaders casts every entry to Header, so only Header objects may be stored here.
	 */
	public ArrayList headers=new ArrayList();
	/**
	 * addsearchbookname and addsearchauthor each replace this pair wholesale. Unlike the list
	 * adders, they make no null check.
	 */
	public NameValuePair searchbookname;
	public NameValuePair searchauthor;
	public String openurl;//打开网页规则
	public String coverrule;//封面处理规则;
	public String coverhtmlrule,coverurlrule;//封面获取规则
	public String listruleurl;//章节获取
	public String listrulename;//章节名称获取
	public String listnexturl,chapterencoder;
	public String bookencoder;
	public String typejson;
	public String listruleurlnext;//多页链接规则
	public String listrulenamenext;//多页名称获取
	public boolean listcontentisjson=false;
	public String listcontenturl;
	public String listcontentformat;
	public String m_listruleurl;
	public String m_listrulename;
	public String m_listrulebase;
	public String txtrule,txturlrule,fontUrlRule,fontBase64Rule;//下载内容规则及下一页规则
	public String txtrulebase,txtrulebasenext;
	public String txtrulenext,gifrulebase,gifruleurl;//文本及图片规则
	public String txtsprule;//文本分隔符号
	public String viprule,viprulebase;
	public String searchencoder;// 搜索编码
	public String searchurl,searchkey,searchurlkey,searchurlref;// 搜索地址
	public String searchrulebookname,searchrulebookindex,searchrulebookauthor,searchrulebooklastchapter,searchrulebookupdatetime,searchrulebookcontent;//搜索规则
	public String searchrulebase;//搜索列表的定位
	public String imgcontentrule,imgcontentrulebase,imgcontentattrname,imgcontentnodename;//下载图片规则
	public String searchrulebookname1,searchrulebookindex1,searchrulebookauthor1,searchrulebooklastchapter1,searchrulebookupdatetime1,searchrulebookcontent1;//搜索规则
	public String searchrulebookname2,searchrulebookindex2,searchrulebookauthor2,searchrulebooklastchapter2,searchrulebookupdatetime2,searchrulebookcontent2;//搜索规则
	public String searchrulebookname3,searchrulebookauthor3;//搜索规则
	public String searchrulebase1,searchrulebase2,searchrulebase3;//搜索列表的定位
	public String listrulebase;//标志的后面目录所在列表定位
	public String listrulebasenext;//多页标志的后面目录所在列表定位
	public String sublistrulebase,sublistruleurl;//对搜索列表的二级处理
	//http 头相关处理
	public boolean issupporthttphead=false;
	public String hm_cookie_id;
	public boolean isinuse;
	public boolean isasset=true;//是否是默认配置;
	public String loadPath;//加载到哪里
	public boolean usegzip=false;//使用 gzip
	public int extendListSize=0;//对返回目录的扩充行数
	public ArrayList extendListRule=new ArrayList();//对返回目录的扩充规则
	public boolean visitbeforelist=false;//先访问一次主页再下载准备数据
	public boolean searchwithget=false;//搜索采用get方法
	public boolean escape=false;//传递网页参数时，对字符进行编码
	public boolean encodeURIComponent=false;//传递网页时，按照js解释方式解释
	public boolean encodeBase64=false;//url通过base64解码传输
	public boolean urlencoder=false;//传递网页时，对最终字符进行 url编码
	public boolean ishttps=false;//是否是ssl
	public int maxdownloadthread=1;//最大下载进程
	public boolean imgischapter=true;
	public boolean searchrulebookindexneedredirect=false;//索引目录需要重定向搜索
	public boolean searchwithcookie=false;//采用 cookie的方式搜索
	public boolean isneedjavascript = false;//需要用webview搜索
	/**
	 * CollectingCallback copies this value onto the selected flag of each incoming item.
	 */
	public boolean searchneedscreatebook = false;//搜索
	/**
	 * FilteredSearchCallback copies this value onto the selected flag of each item in the same
	 * way.
	 */
	public boolean searchneedscreatebook1 = false;//搜索
	public int listsortx,listsorty;//顺序解析目录
	public boolean listReverse,listurldecodebase64;//列表反序,对目录解url编码
	public int m_listsortx,m_listsorty;
	public boolean lastChapterForceUpdate=false;//认为列表最后一章章节为更新章节,不用比较章节名字
	public boolean listIsFirstChapter=false;//目录上没有章节列表，是直接访问的第一章
	public boolean keepListFirstChapter=false;//保持第一章
	public boolean readAsBigTxt=false;//读取大txt时的处理
	public boolean chapterIsCompress=false;//章节每分压缩包回来后是否解压缩
	public boolean fixUrlFromContent=false;
	public String fixPrevUrlFromContent;
	public String fixNextUrlFromContent;
	public int[]  arrayx;
	public int[] m_arrayx;
	public boolean firstsuburlnotexit=false;//一转章节为空时，按照二转存在的方式规则获取
	public boolean autostage=true;
	public int version;
	/**
	 * Appends the rule as given; unlike the pair adders below, it makes no null check.
	 */
	public void addExtendListRule(String rule){
		extendListRule.add(rule);
	}
	
	/**
	 * A pair is added only when both key and value are non-null; otherwise the call does nothing.
	 * The same holds for the other list adders.
	 */
	public void addsearchparams(String key,String val){
		if(key!=null&&val!=null)
		searchparams.add(new BasicNameValuePair(key,val));

	}
	public void addreplacelists(String key,String val){
		if(key!=null&&val!=null)
			replacelists.add(new BasicNameValuePair(key,val));
	}
	
	public void addregexlists(String key,String val){
		if(key!=null&&val!=null)
			regexlists.add(new BasicNameValuePair(key,val));
		
	}
	/**
	 * A repeated key adds a second header instead of replacing the first; findheaders can test for
	 * an existing name beforehand.
	 */
	public void addheaders(String key,String val){
		if(key!=null&&val!=null)
		headers.add(new BasicHeader(key,val));
	}
	

	public void addsearchbookname(String key,String val){
		searchbookname=new BasicNameValuePair(key,val);
	}
	public void addsearchauthor(String key,String val){
		searchauthor=new BasicNameValuePair(key,val);
	}


	/**
	 * Object.clone copies field values only, so the lists and arrays are shared. Because the class
	 * implements Cloneable, the catch branch does not run in practice and a copy is always
	 * returned.
	 */
	@Override
	public Object clone() {
		Object obj=null;
		try {
			obj=super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * A linear scan using case-sensitive equals on header names, e.g. "cookie" does not find a
	 * header named "Cookie"; a null key gives false.
	 */
	public boolean findheaders(String key){
		if(key==null){
			return false;
		}
		int size=headers.size();
		for(int i=0;i<size;++i){
			Header pair=(Header) headers.get(i);
			if(key.equals(pair.getName())){
				return true;
			}
		}
		return false;
	}

	
}
