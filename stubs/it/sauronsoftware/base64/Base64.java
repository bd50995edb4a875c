// Replacement for the Base64 library that CodecHelper uses (it.sauronsoftware, not served by a registry),
// handing on to java.util.Base64.
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
	public static String encode(String text, String charset) throws UnsupportedEncodingException {
		return new String(java.util.Base64.getEncoder().encode(text.getBytes(charset)), "US-ASCII");
	}

	public static String decode(String text, String charset) throws UnsupportedEncodingException {
		return new String(java.util.Base64.getMimeDecoder().decode(text), charset);
	}
}
