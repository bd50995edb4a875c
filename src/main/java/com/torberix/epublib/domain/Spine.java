package com.torberix.epublib.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's resources in reading order.
 */
public class Spine {
	/**
	 * List order is reading order, and the list is returned live.
	 */
	private List<SpineReference> spineReferences = new ArrayList<SpineReference>();

	public List<SpineReference> getSpineReferences() {
		return spineReferences;
	}
}
