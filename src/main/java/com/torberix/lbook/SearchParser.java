package com.torberix.lbook;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches a text file for a key; hits arrive through additem and pos moves between them.
 */
public class SearchParser {

	/**
	 * 此对象初始化完毕标识
	 */
	boolean isready = false;
	/**
	 * 文本文件路径
	 */
	String filename;

	private String mkey = null;

	/**
	 * utf8 gb isBig5标识
	 */
	boolean isUtf8, isGb, isBig5;
	/**
	 * 回调对象
	 */
	SearchCallback mcallback;
	/**
	 * 搜索结果列表
	 */
	ArrayList chapters;

	/**
	 * 当前显示的搜索结果索引
	 */
	int pos = 0;

	int size = 0;

	public long fileSize = 0;

	/**
	 * Offset last set by the caller; a seek equal to it leaves the current hit unchanged.
	 */
	private long lastPos = -1;

	public SearchParser(String name, boolean is_utf8, boolean is_gb,
			boolean is_Big5) {
		isUtf8 = is_utf8;
		isGb = is_gb;
		isBig5 = is_Big5;
		filename = name;
		chapters = new ArrayList();
		searchinit();
	}

	// The JNI library chapter-jni is not in the first commit: the search is written here in Java.
	// Each line holding the key goes to additem, trimmed and as UTF-8 bytes, with the byte offset
	// where the line starts; a stopsearch or a newer search ends the scan.

	private volatile boolean stopped = true;

	private volatile int searches = 0;

	private void searchinit() {
	}

	/**
	 * Called once per hit; the bytes are decoded with the platform default charset.
	 */
	private void additem(final byte[] path, final long pos) {
		ReadPosition item = new ReadPosition();
		item.path = new String(path);
		item.position = pos;
		chapters.add(item);
	}

	private String mtrim(String r) {
		return r.trim().replace("\r", "").replace("\n", "");
	}

	private void stopsearch() {
		stopped = true;
	}

	private int isstoped() {
		return stopped ? 1 : 0;
	}

	private void searchfree() {
	}

	final int utf16search(String path, String strs) {
		return searchLines(path, strs, "UTF-16");
	}

	final int utf8search(String path, String strs) {
		return searchLines(path, strs, "UTF-8");
	}

	final int gbsearch(String path, String strs) {
		return searchLines(path, strs, "GBK");
	}

	final int big5search(String path, String strs) {
		return searchLines(path, strs, "Big5");
	}

	/** Returns the number of hits. */
	private int searchLines(String path, final String key, String charset) {
		final int search = ++searches;
		stopped = false;
		final int[] hits = { 0 };
		try {
			TextLineScanner.scan(path, charset, new TextLineScanner.Listener() {
				public boolean running() {
					return !stopped && search == searches;
				}

				public void line(String text, long start, long end) {
					if (text.contains(key)) {
						try {
							additem(mtrim(text).getBytes("UTF-8"), start);
						} catch (java.io.UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						hits[0]++;
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (search == searches) {
			stopped = true;
		}
		return hits[0];
	}

	/**
	 * Clamps to the last hit, so moving past the end keeps returning the final result; returns
	 * null when there are no hits.
	 */
	public ReadPosition getNextSearch() {
		pos++;
		if (pos >= chapters.size())
			pos = chapters.size() - 1;
		if (pos < 0)
			pos = 0;
		if (chapters.size() <= pos)
			return null;
		return (ReadPosition) chapters.get(pos);
	}

	/**
	 * Clamps at the first hit; returns null when there are no hits.
	 */
	public ReadPosition getPrevSearch() {
		pos--;
		if (pos < 0)
			pos = 0;
		if (chapters.size() <= pos)
			return null;
		return (ReadPosition) chapters.get(pos);
	}

	/**
	 * Selects the first hit at or after cur. Assumes at least one hit exists, because
	 * chapters.get(pos) runs before any size check.
	 */
	public void checkCurrentSeek(long cur) {
		if (((ReadPosition) chapters.get(pos)).position == cur
				|| lastPos == cur)
			return;// 即使是重复定位，也不做处理
		for (int i = 0; i < chapters.size(); i++) {
			if (((ReadPosition) chapters.get(i)).position >= cur) {
				setPos(i);
				break;
			}
		}
	}

	public void doSearch(String key, SearchCallback callback) {
		mcallback = callback;
		mkey = key;
		try {
			// A running search is stopped before a new thread starts, so only one search
			// fills chapters at a time.
			if (isstoped() == 0) {
				// 先停止正在进行的搜索
				stopsearch();
			}
			SearchThread pthread = new SearchThread(this, mkey);
			pthread.start();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	public String getKey() {
		return mkey;
	}

	public void cleanSearch() {
		mkey = null;
		stopsearch();
	}

	public ArrayList getChapters() {
		return chapters;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getSize() {
		return size;
	}

	public void recycle() {
		cleanSearch();
		if (chapters != null) {
			chapters.clear();

		}
	}

	public boolean isready() {
		return isready;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setLastPos(long ls) {
		lastPos = ls;
	}

}
