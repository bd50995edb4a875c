package com.torberix.lbook;

import java.util.ArrayList;

/**
 * One span of a file, given by its start and end offsets, with the chapters in it.
 */
public class ChapterRange {

	public ArrayList chapters;
	public long startOffset = 0L;
	public long endOffset = 0L;

}
