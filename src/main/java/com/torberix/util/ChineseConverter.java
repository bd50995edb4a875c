package com.torberix.util;

import com.ibm.icu.text.Transliterator;

/**
 * Simplified and traditional Chinese, for the reading screens' character mode; ICU does the
 * mapping. Text that has no such characters comes back unchanged.
 */
public class ChineseConverter {
	private static Transliterator simplified;
	private static Transliterator traditional;

	/**
	 * Synchronized because the transliterator is created on first use and then shared by all
	 * callers.
	 */
	public static synchronized String toSimplified(String text) {
		if (text == null) {
			return null;
		}
		if (simplified == null) {
			// ICU's built-in transform id; it is created once, the first time it is needed.
			simplified = Transliterator.getInstance("Traditional-Simplified");
		}
		return simplified.transliterate(text);
	}

	public static synchronized String toTraditional(String text) {
		if (text == null) {
			return null;
		}
		if (traditional == null) {
			traditional = Transliterator.getInstance("Simplified-Traditional");
		}
		return traditional.transliterate(text);
	}

	public static char toSimplified(char c) {
		String s = toSimplified(String.valueOf(c));
		// The original char is kept whenever the mapping gives back anything other than exactly
		// one char.
		return s.length() == 1 ? s.charAt(0) : c;
	}

	public static char toTraditional(char c) {
		String s = toTraditional(String.valueOf(c));
		return s.length() == 1 ? s.charAt(0) : c;
	}
}
