/*
 * Rebuilds reading-history or bookmark entries from SAX events into a caller's list. startElement
 * opens a BookHis for each book element and clears the text buffer, characters fills it, and
 * endElement copies it into the matching field. When a book closes, it is kept only if its files
 * exist: the title directory when listType is 1, otherwise the file at its path.
 */
package com.torberix.his;

import com.torberix.download.BookFileUtil;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class HisParser extends DefaultHandler {  	
	private BookHis currentBook=null;
	private String currentTag = null;
    /**
     * This caller-owned list receives the accepted entries; when it is null, entries are parsed
     * but discarded.
     */
    private ArrayList books;
    private String text = null;
    /**
     * 1 selects the title-directory check with the unread count, and any other value checks the
     * path file; it is also passed to each new BookHis.
     */
    private int listType = 1;
  
    public HisParser(ArrayList books,int lt){
    	this.books = books;
    	listType = lt;
    }
    private boolean textEquals(String target,String value){
    	return (target.compareTo(value)==0);
    }  
   
    @Override
    public void characters(char[] ch, int start, int length){
    	// SAX may split one element's text across several calls, so the pieces are appended until
    	// the next startElement clears the buffer.
    	if(text==null)
    		text = new String(ch,start,length);
    	else
    		text += new String(ch,start,length);
    }
   
    @Override
    public void endElement(String namespaceURI, String localName,String qName){		
    	if(textEquals("book",localName)){	
    		if(books!=null){	
    			if(listType==1){
    				if(BookFileUtil.directoryExists(currentBook.title)){
    					currentBook.unreadCount  = 
    						BookFileUtil.readBookUnread(currentBook.title);
    			    	books.add(currentBook);
    				}
    			}
    			else{
    				if(new File(currentBook.path).exists())		
    					books.add(currentBook); 
    			}
    		}
    		currentBook = null;
    	}
        currentTag = localName;
        if(currentTag != null)
        {
        	if(textEquals("title",currentTag)){
    	    	if(text!=null)
    	        	text=BookFileUtil.urlDecode(text);
    	    	currentBook.title = text;
    	 	}
        	 else if(textEquals("desc",currentTag)){
     	    	if(text!=null)
     	        	text=BookFileUtil.urlDecode(text);
     	    	// A desc stored as the literal word null is shown as empty.
     	    	if("null".equals(text)){
    	    		text="";
    	    	}
     	    	currentBook.desc = text;
     	 	}
        	else if(textEquals("chapter",currentTag)){   
        		
    	    	if(text!=null)
    	        	text=BookFileUtil.urlDecode(text);
    	    	currentBook.chapter = text;
        	}
        	else if(textEquals("index",currentTag)){   
    	    	if(text!=null)
    	        	text=text.trim();
    	    	currentBook.index = text;
        	}
        	else if(textEquals("path",currentTag)){   
    	    	if(text!=null)
    	        	text=BookFileUtil.urlDecode(text);
    	    	currentBook.path = text;
        	}
	    	else if(textEquals("line",currentTag)){   
		    	if(text!=null)
		        	text=text.trim();
		    	currentBook.lineId = text;
	    	}
	    	else if(textEquals("pos",currentTag)){   
		    	if(text!=null)
		        	text=text.trim();
		    	// A missing or non-numeric pos becomes -1. For example, " 42 " trims to 42, while
		    	// an empty element leaves text null, so parseInt throws.
		    	try{
		    	    currentBook.filePos = Integer.parseInt(text);
		    	}
		    	catch(Exception ex){
		    		currentBook.filePos = -1;
		    	}
	    	}
	    	else if(textEquals("date",currentTag)){  
		    	if(text!=null)
		        	text=text.trim();
		    	currentBook.date = text;
	    	}
	    	else if(textEquals("funid",currentTag)){  
		    	if(text!=null)
		        	text=text.trim();
		    	// An unparsable funid falls back to 0, unlike pos, which uses -1.
		    	try{
		    	    currentBook.funId = Integer.parseInt(text);
		    	}
		    	catch(Exception ex){
		    		currentBook.funId = 0;
		    	}
	    	}
        }    	
    }
   
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts){
    	if(textEquals("book",localName)){
    		currentBook = new BookHis(listType);
    	}
    	text = null;
    }
}
