package com.torberix.epublib.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents: its top-level entries, which hold the nested ones.
 */
public class TableOfContents {
	private List<TOCReference> tocReferences = new ArrayList<TOCReference>();

	public List<TOCReference> getTocReferences() {
		return tocReferences;
	}

	/** The number of entries at every level. */
	public int size() {
		return count(tocReferences);
	}

	/**
	 * Each entry counts once plus all entries below it. Two top entries, one with three children,
	 * give 5.
	 */
	private static int count(List<TOCReference> refs) {
		int n = 0;
		for (TOCReference ref : refs)
			n += 1 + count(ref.getChildren());
		return n;
	}
}
