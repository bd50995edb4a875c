package com.torberix.lbook;

import java.util.ArrayList;

/**
 * One source line of a TextPager: its byte range and the screen lines it was laid out into.
 */
public class ChapterRange {

	public ArrayList lines;
	public long start = 0L;
	public long end = 0L;

}
