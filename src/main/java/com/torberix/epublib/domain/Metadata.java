/*
 * Holds the titles, authors and dates read for a book; each list starts empty and is handed out as
 * is, so callers fill it in place.
 */
package com.torberix.epublib.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's Dublin Core metadata that the importer reads.
 */
public class Metadata {
	private List<String> titles = new ArrayList<String>();
	private List<Author> authors = new ArrayList<Author>();
	private List<Date> dates = new ArrayList<Date>();

	public List<String> getTitles() {
		return titles;
	}

	public List<Author> getAuthors() {
		return authors;
	}

	public List<Date> getDates() {
		return dates;
	}
}
