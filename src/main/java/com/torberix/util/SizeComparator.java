package com.torberix.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by length, smallest first. Non-File arguments throw ClassCastException.
 */
public class SizeComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		long l1 = ((File) o1).length();
		long l2 = ((File) o2).length();
		// A three-way comparison avoids narrowing a long difference to int, which could overflow
		// and flip the sign.
		return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
	}
}
