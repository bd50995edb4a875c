package com.torberix.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first. Non-File arguments throw ClassCastException.
 */
public class DateComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		long t1 = ((File) o1).lastModified();
		long t2 = ((File) o2).lastModified();
		// A three-way comparison avoids narrowing a long difference to int, which could overflow
		// and flip the sign.
		return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
	}
}
