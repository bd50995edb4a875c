/*
 * Reads a book's book.xml from the app folder into a BookInfo and a caller-supplied chapter list.
 * The constructor runs parsebook, which walks the file with a pull parser while holding a shared
 * static lock. A chapterinfo start tag opens a new ChapterItem. Each other leaf element goes to
 * onXmlVal, which stores its trimmed text in the open chapter or in the book. The chapterinfo end
 * tag appends the chapter. Results are read afterwards through getBookInfo and isSuccess.
 */
package com.torberix.download;

import android.util.Xml;

import com.torberix.readbook.ChapterItem;
import com.torberix.util.Logger;
import com.torberix.util.StringEncoder;
import com.torberix.vipimage.AppSettings;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * parse book xml file into book info and chapter list
 * 从书籍xml文件读取书本数据和章节数据
 */
public class BookXmlParser {
	

	private BookInfo book = null;
	private ChapterItem chapter = null;
	private ArrayList chapters =null;
	private boolean parseSucess = true;
	private String loadpath;
	
	//构造函数
	public BookXmlParser(String booktitle,ArrayList chpts){
		//book bookpath
		loadpath = AppSettings.appPath+File.separator+booktitle+File.separator+"book.xml";
		Logger.log("yywview2",""+"BookXmlParser "+loadpath);
		//章节内容数组
		chapters = chpts;
		//创建书籍信息数据
		book = new BookInfo();
		// Any exception, including a missing file or a number tag that fails to parse, yields -1;
		// whatever was read before it stays in book and chapters.
		if( parsebook(lockBook,loadpath) == -1 )
			parseSucess = false;
		else
			parseSucess = true;
		
		// totalchapter is replaced by the list's size, so it counts every entry, including any the
		// caller put in before; e.g. a file declaring 120 with 118 chapterinfo blocks, read into
		// an empty list, gives 118.
		if(book.totalchapter != chapters.size())
			book.totalchapter = chapters.size();
	}

	
	
	// The JNI library book-jni is not in the first commit: the file is read here with a pull
	// parser, giving each leaf tag to onXmlVal as the native parser did.
	public int parsebook(Object lock,String bpath)
	{
		((Lock) lock).lock();
		try {
			FileInputStream in = new FileInputStream(bpath);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					String tag = parser.getName();
					// The type test comes first because getName is null for text events.
					if (type == XmlPullParser.START_TAG && tag.equals("chapterinfo"))
						onChapterBegin();
					else if (type == XmlPullParser.END_TAG && tag.equals("chapterinfo"))
						onChapterEnd();
					else if (type == XmlPullParser.START_TAG && !tag.equals("book") && !tag.equals("bookinfo"))
						onXmlVal(tag, parser.nextText());
				}
				return 0;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return -1;
		} finally {
			((Lock) lock).unlock();
		}
	}
	/**
	 * Static, so every parser instance serialises its file reads on this one lock.
	 */
	public static Lock lockBook = new ReentrantLock();

	
	private boolean findtag(String expected,String actual)
	{
		// Equivalent to a case-sensitive equals; the length test only rejects unequal lengths
		// early.
		if(expected.length()==actual.length())
			return expected.equals(actual);
		return false;
	}
	
	/**
	 * Maps numeric codes to the same fields as onXmlVal: 1 to 3 and 14 fill the open chapter and
	 * are dropped when none is open, 4 to 13 fill the book; codes 10, 11 and 13 throw on text that
	 * is not an integer.
	 */
	public void onTagVal(int i,String vals)
	{
		if(1 == i)
		{
			if( chapter != null)
				chapter.addPage(vals);
		}
		else if(2 == i)
		{
			if( chapter != null )
				chapter.author = vals != null ? vals : "";
		}
		else if(3 == i)
		{
			if( chapter != null )
				chapter.title = vals;
		}
		else if(14 == i)
		{
			if( chapter != null )
				chapter.setCoverPath(vals);
		}
		else if(4 == i)
		{
			book.bookName = vals;
		}
		else if(5 == i)
		{
			book.version = vals;
		}
		else if(6 == i)
		{
			if( vals != null )
				book.bookPath = vals;
			else
				book.bookPath = "";
		}
		else if(7 == i)
		{
			book.author = vals;
		}
		else if(8 == i)
			book.lastdate = vals;
		else if( 9 == i)
			book.lastupdate= vals;
		else if(10 == i)
			book.currentchapter = Integer.parseInt(vals);
		else if(11 == i)
		{
			book.totalchapter = Integer.parseInt(vals);
		}
		//last chapter info
		else if(12 == i)
		{
			if( vals != null )
				book.lastPageUrl = vals;
			else
				book.lastPageUrl = "";
		}
		else if(13 == i)
		{
			book.lastPageSize = Integer.parseInt(vals);
		}
	}
	
	public void onChapterBegin()
	{
		chapter = new ChapterItem();
	}
	
	public void onChapterEnd()
	{
		chapters.add(chapter);
		// Clearing chapter means chapter tags found outside a chapterinfo block are ignored.
		chapter = null;
	}
	
	public void onXmlVal(String tag,String val)
	{
		if(tag == null)return;
		if(findtag("chapterpath",tag))
		{
			
			if( val != null )
				val = val.trim();
			if( chapter != null )
				chapter.addPage(val);
		}
		else if(findtag("chapterurl",tag))
		{
			// The chapterurl text is decoded and kept in the chapter's author field.
			if( val != null ){
				val = val.trim();
				if( chapter != null )
					chapter.author = StringEncoder.decode(val);
			}else if(val == null){
				if( chapter != null )
					chapter.author = "";
			}
		}
		else if(findtag("chaptername",tag))
		{
			
			if( val != null )
				val = val.trim();
			if( chapter != null )
				chapter.title = val;
		}
		else if(findtag("bookname",tag))
		{
			
			if( val != null )
				val = val.trim();
			book.bookName = val;
		}
		else if(findtag("version",tag))
		{
			if( val != null )
				val = val.trim();
			book.version = val;
		}
		else if(findtag("bookpath",tag))
		{
			if( val != null ){
				val = val.trim();
				book.bookPath = StringEncoder.decode(val);
			}
			else
				book.bookPath = "";
		}
		else if(findtag("author",tag))
		{
			if( val != null )
				val = val.trim();
			book.author = val;
		}
		else if(findtag("lastdate",tag))
		{
			if( val != null )
				val = val.trim();
			book.lastdate = val;
		}
		else if(findtag("lastupdate",tag))
		{
			if( val != null )
				val = val.trim();
			book.lastupdate= val;
		}
		else if(findtag("currentchapter",tag))
		{
			if( val != null )
				val = val.trim();
			// parseInt throws on empty or non-numeric text, which ends the whole parse through
			// parsebook's catch.
			book.currentchapter = Integer.parseInt(val);
		}
		else if(findtag("totalchapter",tag))
		{
			if( val != null )
				val = val.trim();
			book.totalchapter = Integer.parseInt(val);
		}
		//last chapter info
		else if(findtag("lastPageUrl",tag))
		{
			// When the value is null, lastPageUrl keeps its previous value.
			if( val != null ){
				val = val.trim();
				book.lastPageUrl = StringEncoder.decode(val);
			}
		}
		else if(findtag("lastPageSize",tag))
		{
			if( val != null )
				val = val.trim();
			book.lastPageSize = Integer.parseInt(val);
		}
	}
	
	public BookInfo getBookInfo()
	{
		return book;
	}
	
	public boolean isSuccess()
	{
		return parseSucess;
	}

}
