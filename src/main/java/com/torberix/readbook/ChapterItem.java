/*
 * Holds one chapter's metadata and an ordered array of page file names, with pageIndex as a cursor
 * into that array. Navigation and lookup methods return null or false when out of range instead of
 * throwing, and a null array counts as no pages. addPage grows the array one slot per call.
 * deleteFiles and hasAllPages resolve page names under appPath/<bookDir>, with hasAllPages
 * checking each page through BookTool.dostate.
 */
package com.torberix.readbook;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.vipimage.AppSettings;

import java.io.File;

public class ChapterItem {
	
	public String author;
	public String title;
	public String publisher = "";
	public String category = "";
	public String summary = "";
	public String coverPath;
	/**
	 * Null means no pages have been added; getPageCount then returns 0.
	 */
	public String[] pageFiles;
	/**
	 * setPageIndex does not check bounds; getCurrentPage returns null for any index outside the
	 * array.
	 */
	public int pageIndex = 0;
	public int rank;
	public boolean finished = false;
	
	public String getPage(int pageIndex) {
		if (this.pageFiles == null) {
			return null;
		}else {
			if (pageIndex >= 0 && pageIndex < this.pageFiles.length) {
				return this.pageFiles[pageIndex];
			}else {
				return null;
			}
		}
	}
	
	/**
	 * Clears only the pages and the cursor; metadata stays and no files are deleted, unlike
	 * deleteFiles.
	 */
	public void reset() {
		pageFiles = null;
		pageIndex = 0;
	}

	/**
	 * author holds the chapter's address, taken from the list item's url; publisher comes from
	 * the item's author.
	 */
	public void loadFrom(ListItem item) {
		this.title = BookFileUtil.nullToEmpty(item.title);
		this.author = BookFileUtil.nullToEmpty(item.url);
		this.publisher = BookFileUtil.nullToEmpty(item.author);
		this.summary = BookFileUtil.nullToEmpty(item.note);
		this.category = BookFileUtil.nullToEmpty(item.subtitle);
	}
	
	/**
	 * Each name is resolved under appPath/<bookDir>/, so page "p1.jpg" in book "Tales" becomes
	 * appPath/Tales/p1.jpg. Missing files are skipped. The cursor is reset even when there were no
	 * pages.
	 */
	public void deleteFiles(String bookDir) {
		StringBuilder builder = new StringBuilder();

		builder.append(AppSettings.appPath);
		builder.append(File.separator);
		builder.append(bookDir);
		builder.append(File.separator);
		String dir = builder.toString();
		if (pageFiles != null) {
			for (String filepage : pageFiles) {
				File file = new File(dir,filepage);
				if (file.exists()) {
					file.delete();
				}
			}
			
			this.pageFiles = null;
		}
		this.pageIndex = 0;
		builder.setLength(0);
	}
	
	public String getCurrentPage() {
		if (this.pageFiles == null) {
			return null;
		}else {
			if (pageIndex >= 0 && pageIndex < this.pageFiles.length) {
				return this.pageFiles[pageIndex];
			}else {
				return null;
			}
		}
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	/**
	 * Each call copies the whole array: with 3 pages, a new array of 4 is made and the page is
	 * stored at index 3.
	 */
	public void addPage(String page) {
		if (this.pageFiles == null) {
			this.pageFiles = new String[] {page};
		}else {
			int n = this.pageFiles.length;
			String[] tmps = new String[n+1];
			System.arraycopy(this.pageFiles, 0, tmps, 0, n);
			this.pageFiles = tmps;
			this.pageFiles[n] = page;
		}
	}
	
	public String getCoverPath() {
		return this.coverPath;
	}

	/**
	 * Returns false for an empty list, for any null or empty name, or when BookTool.dostate
	 * returns 0 or less for a page. Names starting with "/" are used as they are; all other names
	 * are resolved under appPath/<bookDir>.
	 */
	public boolean hasAllPages(String bookDir) {
		if (this.pageFiles == null || this.pageFiles.length == 0) {
			return false;
		}

		for (String pagePath : this.pageFiles) {
			if (pagePath == null || pagePath.length() == 0) {
				return false;
			}
			String fullpath;
			
			if (!pagePath.startsWith("/")) {
				fullpath = AppSettings.appPath + File.separator + bookDir + File.separator + pagePath;
			} else {
				fullpath = pagePath;
			}

			int code = BookTool.dostate(fullpath);
			if (code <= 0) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Reads the entry after the cursor without moving it; on the last page it returns null.
	 */
	public String getNextPage() {
		if (this.pageFiles == null) {
			return null;
		}else {
			int tmp = this.pageIndex + 1;
			if (tmp >= 0 && tmp < this.pageFiles.length) {
				return this.pageFiles[tmp];
			}else {
				return null;
			}
		}
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getPreviousPage() {
		if (this.pageFiles == null) {
			return null;
		}else {
			int tmp = this.pageIndex - 1;
			if (tmp >= 0 && tmp < this.pageFiles.length) {
				return this.pageFiles[tmp];
			}else {
				return null;
			}
		}
	}
	
	/**
	 * Does not look at pageFiles; at index 0 it returns false and leaves the cursor unchanged.
	 */
	public boolean movePrevious() {
		if (this.pageIndex > 0) {
			this.pageIndex--;
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Stops at the last page: with 3 pages and the cursor at 2, it returns false.
	 */
	public boolean moveNext() {
		if (this.pageFiles == null) {
			return false;
		}else {
			if ((this.pageIndex + 1) < this.pageFiles.length) {
				this.pageIndex++;
				return true;
			}else {
				return false;
			}
		}
	}
	
	public int getPageCount() {
		if (this.pageFiles == null) {
			return 0;
		}else {
			return this.pageFiles.length;
		}
	}
	
	public int getPageIndex() {
		return this.pageIndex;
	}
	
	/**
	 * With an empty but non-null array the cursor becomes -1, which getCurrentPage treats as out
	 * of range.
	 */
	public void moveToLast() {
		this.pageIndex = this.pageFiles == null ? 0 : this.pageFiles.length - 1;
	}
	
	public void moveToFirst() {
		this.pageIndex = 0;
	}

}
