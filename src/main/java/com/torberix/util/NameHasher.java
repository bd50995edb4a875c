package com.torberix.util;

import java.security.MessageDigest;

/**
 * Turns a URL into a file name: the hex MD5 of its UTF-8 bytes.
 */
public class NameHasher {
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}
}
