/*
 * Loads the reading history from bookhis.xml in the app folder into a caller's list as soon as the
 * object is constructed. parsehis splits the file into book blocks with regular expressions and
 * drives the callbacks: onChapterBegin starts a fresh BookHis, onXmlVal fills one field per child
 * tag, and onChapterEnd keeps the entry only when BookTool.dostate accepts its title folder. Every
 * callback writes to the shared currentBook, so they must run in begin, value, end order.
 */
package com.torberix.his;

import com.torberix.download.BookTool;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.util.ArrayList;

public class HisXmlParser{	
	private BookHis currentBook=null;
    private ArrayList hislists;
    /**
     * Field initializers run before the constructor body, so this path is already set when the
     * constructor calls parsehis.
     */
    private String bname =AppSettings.appPath+File.separator+"bookhis.xml";
	/**
	 * Reads the history file and reports each book element through onChapterBegin, onXmlVal for
	 * each of its fields and onChapterEnd; a missing file reports nothing. The JNI library
	 * book-jni is not in the first commit, so this is written in Java; the handle is not needed.
	 */
	public void parsehis(String bname,long handle){
		if(!new File(bname).exists())
			return;
		String xml = com.torberix.download.BookFileUtil.readFileToString(bname);
		if(xml == null)
			return;
		// The pattern is non-greedy and uses DOTALL, so each book block is matched separately even
		// when it spans several lines.
		java.util.regex.Matcher book = java.util.regex.Pattern.compile("<book>(.*?)</book>", java.util.regex.Pattern.DOTALL).matcher(xml);
		while(book.find()){
			onChapterBegin();
			// This matches only lowercase tags without attributes, and the back-reference requires
			// the closing tag to have the same name. For example, <pos>12</pos> yields pos and 12.
			java.util.regex.Matcher field = java.util.regex.Pattern.compile("<([a-z]+)>(.*?)</\\1>", java.util.regex.Pattern.DOTALL).matcher(book.group(1));
			while(field.find())
				onXmlVal(field.group(1), field.group(2));
			onChapterEnd();
		}
	}
    public HisXmlParser(ArrayList lists){
    	hislists = lists;
    	currentBook = new BookHis(1);  
    	parsehis(bname,StaticHIsFunc.envHandle);
    }
    private boolean findtag(String target,String value){
    	return (target.compareTo(value)==0);
    }
    /**
     * Resolves path relative to AppSettings.appPath.
     */
    private boolean isExists(String path){
        File isFile = new File(AppSettings.appPath,path);
        return isFile.exists();
    }
    public void onChapterBegin(){
    	currentBook = new BookHis(1);  
    }
    public void onChapterEnd(){
		// A negative dostate result drops the entry. Otherwise, a title folder holding
		// AppSettings.chmBookFile marks the entry as funId 3.
		if(BookTool.dostate(AppSettings.appPath+File.separator+
				currentBook.title)>=0)	    	
		{
	    	if(currentBook.funId!=3)
	    		if(BookTool.dostate(AppSettings.appPath+File.separator+
	    				currentBook.title+File.separator+AppSettings.chmBookFile)>=0)	    	    
	    	        currentBook.funId=3;  
	    	hislists.add(currentBook); 
		}
    }
    /**
     * Numeric field codes are 1 title, 2 chapter, 3 index, 4 path, 5 line, 6 pos, 7 date and 8
     * funid. Other codes are ignored, and bad numbers become -1.
     */
    public void onTagVal(int type, String val){
    	switch(type){
    	case 1:
    		currentBook.title = val;
    		break;
    	case 2:
    		currentBook.chapter = val;
    		break;
    	case 3:
    		currentBook.index = val;
    		break;	
    	case 4:
    		currentBook.path = val;
    		break;
    	case 5:
    		currentBook.lineId = val;
    		break;	
    	case 6:
    		try{
        	    currentBook.filePos = Integer.parseInt(val);
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        		currentBook.filePos = -1;
        	}
    		break;
    	case 7:
    		currentBook.date = val;
    		break;
    	case 8:
    		try{
        	    currentBook.funId = Integer.parseInt(val);
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        		currentBook.funId = -1;
        	}
    		break;
    	}
    }
    /**
     * Values are only trimmed, not URL-decoded as in HisParser. An unparsable pos becomes -1 and
     * an unparsable funid becomes 0.
     */
    public void onXmlVal(String tag,String val){
    	if(tag==null)
    		return;
    	if(findtag("title",tag)){
    		if(val!=null)
    			val=val.trim();
    	   	currentBook.title = val;
    	 }	    	
    	else if(findtag("chapter",tag)){
        	if(val!=null)
    			val=val.trim();
        	currentBook.chapter = val;
    	}
    	else if(findtag("index",tag)){   
        	if(val!=null)
    			val=val.trim();
	    	currentBook.index = val;
    	}
    	else if(findtag("path",tag)){   
        	if(val!=null)
    			val=val.trim();
        	currentBook.path = val;
    	}
    	else if(findtag("line",tag)){   
        	if(val!=null)
    			val=val.trim();
	    	currentBook.lineId = val;
    	}
    	else if(findtag("pos",tag)){   
        	if(val!=null)
    			val=val.trim();
	    	try{
	    	    currentBook.filePos = Integer.parseInt(val);
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    		currentBook.filePos = -1;
	    	}
    	}
    	else if(findtag("date",tag)){   
        	if(val!=null)
    			val=val.trim();
	    	currentBook.date = val;
    	}
    	else if(findtag("funid",tag)){   
        	if(val!=null)
    			val=val.trim();
        	try{
	    	    currentBook.funId = Integer.parseInt(val);
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    		currentBook.funId = 0;
	    	}
    	}
    }
}
