package com.torberix.epublib.domain;

/**
 * A book's creator (dc:creator), split at its last space into first name and last name; a name
 * without a space is all first name.
 */
public class Author {
	private String firstname;
	private String lastname;

	public Author(String name) {
		int space = name.trim().lastIndexOf(' ');
		// "Ann Lee Smith" gives first name "Ann Lee" and last name "Smith".
		firstname = space < 0 ? name.trim() : name.substring(0, space).trim();
		lastname = space < 0 ? "" : name.substring(space + 1).trim();
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}
}
