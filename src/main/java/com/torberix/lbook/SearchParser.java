package com.torberix.lbook;

import java.util.ArrayList;

/**
 * Searches a text file for a key in native code; hits arrive through additem and pos moves between
 * them.
 */
public class SearchParser {
	static {
		System.loadLibrary("chapter-jni");
	}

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

	private native void searchinit();

	/**
	 * Called from native code once per hit; the bytes are decoded with the platform default
	 * charset.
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

	private native void stopsearch();

	private native int isstoped();

	private native void searchfree();

	final native int utf16search(String path, String strs);

	final native int utf8search(String path, String strs);

	final native int gbsearch(String path, String strs);

	final native int big5search(String path, String strs);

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
			// A running native search is stopped before a new thread starts, so only one search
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
