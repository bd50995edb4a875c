package com.torberix.epublib.domain;

/**
 * An item of the spine: a resource in reading order.
 */
public class SpineReference {
	private Resource resource;

	/**
	 * No position is stored; the place in the spine's list gives the order.
	 */
	public SpineReference(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}
}
