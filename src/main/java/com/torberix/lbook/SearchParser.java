package com.torberix.lbook;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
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

	/**
	 * Returns the number of hits. UTF-16 lines are cut at a whole two-byte newline, in the byte
	 * order of the file's mark (big-endian when it has none).
	 */
	private int searchLines(String path, String key, String charset) {
		int search = ++searches;
		stopped = false;
		int hits = 0;
		boolean utf16 = charset.equals("UTF-16");
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(path), 64 * 1024);
			try {
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				boolean bigEndian = true;
				long pos = 0, start = 0;
				int b;
				if (utf16) {
					int b0 = in.read(), b1 = in.read();
					bigEndian = !(b0 == 0xFF && b1 == 0xFE);
					pos = 2;
					if ((b0 == 0xFF && b1 == 0xFE) || (b0 == 0xFE && b1 == 0xFF)) {
						start = 2;
					} else if (b1 != -1) {
						line.write(b0);
						line.write(b1);
					}
				}
				String decode = utf16 ? (bigEndian ? "UTF-16BE" : "UTF-16LE") : charset;
				while (!stopped && search == searches) {
					b = in.read();
					boolean end = b == -1;
					if (!end) {
						pos++;
						if (utf16) {
							int b2 = in.read();
							if (b2 == -1) {
								end = true;
							} else {
								pos++;
								boolean newline = bigEndian ? b == 0 && b2 == '\n' : b == '\n' && b2 == 0;
								if (!newline) {
									line.write(b);
									line.write(b2);
								} else {
									end = true;
								}
							}
						} else if (b == '\n') {
							end = true;
						} else {
							line.write(b);
						}
					}
					if (end) {
						String text = line.toString(decode);
						if (text.contains(key)) {
							additem(mtrim(text).getBytes("UTF-8"), start);
							hits++;
						}
						line.reset();
						start = pos;
						if (b == -1) {
							break;
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (search == searches) {
			stopped = true;
		}
		return hits;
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
