package com.torberix.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Text encodings for URLs in book files and for search keywords, the latter as the browser's
 * escape() and encodeURIComponent() do them.
 */
public class StringEncoder {
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Percent-encodes as UTF-8, so a URL can stand in an XML element; null gives "".
	 */
	public static String encode(String text) {
		if (text == null)
			return "";
		try {
			// This is form encoding: a space comes out as +.
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static String decode(String text) {
		if (text == null)
			return "";
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * JavaScript escape(): %XX below 256, %uXXXX above, letters, digits and @*_+-./ unchanged.
	 */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Examples: "a b" gives "a%20b", 0xE9 gives "%E9", 0x4E2D gives "%u4E2D". A + stays as
			// it is.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0)
				sb.append(c);
			else if (c < 256)
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 15));
			else
				sb.append("%u").append(HEX.charAt(c >> 12)).append(HEX.charAt((c >> 8) & 15)).append(HEX.charAt((c >> 4) & 15)).append(HEX.charAt(c & 15));
		}
		return sb.toString();
	}

	/**
	 * JavaScript encodeURIComponent(): UTF-8 percent-encoding, letters, digits and -_.!~*'() unchanged.
	 */
	public static String encodeUriComponent(String text) {
		try {
			// URLEncoder writes a space as + and escapes !'()~, and these swaps undo that. A
			// literal + is already %2B, so the + swap touches only spaces.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
					.replace("%28", "(").replace("%29", ")").replace("%7E", "~");
		} catch (Exception e) {
			return text;
		}
	}
}
