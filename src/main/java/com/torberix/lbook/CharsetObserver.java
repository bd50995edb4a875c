/*
 * Receives the detector's result, stores the charset in the owning CharsetDetector and sets
 * asciiFound so that single name is returned.
 */
package com.torberix.lbook;

import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

class CharsetObserver implements nsICharsetDetectionObserver {
	final CharsetDetector detector;
	CharsetObserver(CharsetDetector charsetdetector)
	{
		super();
		detector = charsetdetector;
	}
	@Override
	public void Notify(String s)
	{
		
		detector.charset = s;
		detector.asciiFound = true;
	}
}
