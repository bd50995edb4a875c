package com.torberix.epublib.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the table of contents: its title, the resource it points at, the fragment after
 * '#' in its link, and its nested entries.
 */
public class TOCReference {
	private String title;
	private Resource resource;
	/**
	 * Kept apart from the resource, so several entries can point into one file at different
	 * places.
	 */
	private String fragmentId;
	/**
	 * Returned live. TableOfContents.size counts these at every depth.
	 */
	private List<TOCReference> children = new ArrayList<TOCReference>();

	public TOCReference(String title, Resource resource, String fragmentId) {
		this.title = title;
		this.resource = resource;
		this.fragmentId = fragmentId;
	}

	public String getTitle() {
		return title;
	}

	public Resource getResource() {
		return resource;
	}

	public String getFragmentId() {
		return fragmentId;
	}

	public List<TOCReference> getChildren() {
		return children;
	}
}
