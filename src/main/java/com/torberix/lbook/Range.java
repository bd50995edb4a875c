/*
 * Start and end pair holding the TextPager passed at construction.
 */
package com.torberix.lbook;

class Range {
	final TextPager pager;
	
	Range(TextPager textpager)
	{
		super();
		pager = textpager;
	}

	public int start;
    public int end;
	
}
