package com.torberix.epublib.domain;

/**
 * An EPUB book: metadata, spine, table of contents and cover image.
 */
public class Book {
	/**
	 * The parts are created with the book and never replaced. Readers fill them in place.
	 */
	private Metadata metadata = new Metadata();
	private Spine spine = new Spine();
	private TableOfContents tableOfContents = new TableOfContents();
	/**
	 * Null when the EPUB names no cover or names one it does not contain.
	 */
	private Resource coverImage;

	/** The first title, or "" when the book has none. */
	public String getTitle() {
		return metadata.getTitles().isEmpty() ? "" : metadata.getTitles().get(0);
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Spine getSpine() {
		return spine;
	}

	public TableOfContents getTableOfContents() {
		return tableOfContents;
	}

	public Resource getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(Resource coverImage) {
		this.coverImage = coverImage;
	}
}
