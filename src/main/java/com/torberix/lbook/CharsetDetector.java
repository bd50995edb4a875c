package com.torberix.lbook;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;

public class CharsetDetector {
	
	boolean asciiFound = false;
	String charset =null;

	/**
	 * Runs the detector over the file in 1 KB chunks; returns "ASCII", the observer's charset, a
	 * comma-joined list of probable charsets, or null when none is probable.
	 */
	private String detectCharsetWith(File file,nsDetector det) throws IOException
	{
		boolean isAscii  =  true;
		det.Init(new CharsetObserver(this));
		BufferedInputStream imp = new BufferedInputStream(new FileInputStream(file));
	    byte[] buf = new byte[1024];
	    int len;
	 
	    while ((len = imp.read(buf, 0, buf.length)) != -1) {
	    	 // The file counts as ASCII only while every chunk read so far is all ASCII.
	    	 if (isAscii)
	    		 isAscii = det.isAscii(buf, len);
	   	      
	        // Feed the chunk of data to the detector
	        if (!isAscii && det.DoIt(buf, len, false)) {
	          break;
	        }
	      }
	
	    imp.close();
	      // Tell the detector that there's no more data, and it should finish its analysis and report whatever it's got.
	    det.DataEnd();
	 
	     if (isAscii) {
	    	 charset = "ASCII";
	    	 asciiFound = true;
	     }
	      // asciiFound is also set by the observer, so a charset it reported is returned as is.
	      if (!asciiFound) {
	    	String prob[] = det.getProbableCharsets();
	    	for (int i = 0; i < prob.length; i++) {
	        	if ( i == 0 ) charset = prob[i];
	        	else charset += ","+ prob[i];
            }
	    	if ( prob.length > 0 ) return charset;
	    	else return null;
	      } else 
	    	return charset;
	      
	}
	
	public String detectCharset(File file) throws IOException
	{
		return detectCharsetWith(file,new nsDetector());
	}
}
