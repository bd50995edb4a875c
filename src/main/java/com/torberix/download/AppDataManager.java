package com.torberix.download;

import java.util.ArrayList;

/**
 * Chapter list handed to ChapterSelectActivity through the application object, with the number of
 * chapters already downloaded.
 */
public class AppDataManager {
	/**
	 * Raw list; whoever reads the elements casts them.
	 */
	public ArrayList chapterList = new ArrayList();
	public int doneCount = 0;

	public ArrayList getChapterList() {
		return chapterList;
	}

	public int getDoneCount() {
		return doneCount;
	}
}
