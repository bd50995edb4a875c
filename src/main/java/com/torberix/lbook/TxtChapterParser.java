/*
 * Finds chapter headings in a text file with a regular expression and collects them as
 * ReadPosition entries holding the heading text, its start offset and its end offset. The
 * constructor reads the rule from a JSON rule file, falling back to reg, then compiles it and
 * starts a ChapterParseThread. scanLines feeds every line to additem, which filters the lines and
 * appends the matches to chapters. recycle stops the scan by clearing isrunning and drops the
 * list. startNewParser saves a new rule, clears chapters and starts a fresh thread. Within this
 * class, isready is set only when compiling or starting fails.
 */
package com.torberix.lbook;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 章节解析器核心类 用来解析文本文件中的章节
 * 
 * 
 */
public class TxtChapterParser {

	/**
	 * 章节 正则
	 */
	private static final String reg = "(\\s*)(正文?|[第\\(]?)(\\s*[0-9１２３４５６７８９０零一二三四五六七八九十百千万萬壹贰叁肆伍六柒仈玖拾]{1,9})(\\s*)([、卷回章节部话折页集節話頁季\\s】》）\\]\\}\\)]{1,3})";
	private static final String reg1 = "^(.{1,4})([第\\(]?)";
	/**
	 * 此对象初始化完毕标识
	 */
	boolean isready = false;
	/**
	 * 文本文件路径
	 */
	String filename;

	ChapterCallback callback;
	/**
	 * 编辑框的回调
	 */
	ChapterCallback callbackEdit;

	/**
	 * Compiled from currentReg; additem reads it for every line.
	 */
	Pattern pattern;

	/**
	 * utf8 gb isBig5标识
	 */
	boolean isUtf8, isGb, isBig5;

	/**
	 * 章节列表
	 */
	ArrayList chapters;

	int size = 0;

	private ChapterParseThread runparser = null;

	public TxtChapterParser(String name, boolean is_utf8, boolean is_gb,
			boolean is_Big5, String ruleFile, ChapterCallback cback) {
		// The flag is set before the thread starts, so the scanner's first running() check passes.
		isrunning = true;
		callback = cback;
		isUtf8 = is_utf8;
		isGb = is_gb;
		isBig5 = is_Big5;
		filename = name;
		chapters = new ArrayList();
		chapterRulePath = ruleFile;
		// initReg always leaves currentReg non-blank, so compile gets either the saved rule or
		// reg.
		initReg(chapterRulePath);
		try {
			pattern = Pattern.compile(currentReg);
			runparser = new ChapterParseThread(this);
			runparser.start();
		} catch (Exception ee) {
			// A rule that fails to compile marks the parser ready without a thread, so a later
			// startNewParser does not wait on it.
			isready = true ;
			ee.printStackTrace();
		}

	}

	// The JNI library chapter-jni is not in the first commit: the scan is written here in Java.
	// Each line of the file goes to additem with its byte offsets; the pattern there picks the
	// chapter headings, and a recycle (isrunning false) ends the scan.

	final void regfree() {
	}

	private native int regexec(String strs);

	final void reginit() {
	}

	final int utf16regexec(String strs) {
		return scanLines(strs, "UTF-16");
	}

	final int utf8regexec(String strs) {
		return scanLines(strs, "UTF-8");
	}

	final int gbregexec(String strs) {
		return scanLines(strs, "GBK");
	}

	final int big5regexec(String strs) {
		return scanLines(strs, "Big5");
	}

	/** Returns the number of lines read. */
	private int scanLines(String path, String charset) {
		// Any exception gives 0 and leaves chapters as filled so far.
		try {
			return TextLineScanner.scan(path, charset, new TextLineScanner.Listener() {
				public boolean running() {
					// Reads the volatile flag, so a recycle on another thread stops the scan at
					// the next line.
					return isrunning;
				}

				public void line(String text, long start, long end) {
					additem(text, start, end);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	volatile boolean isrunning = true;

	/**
	 * Synchronized with the block in recycle, so chapters is never cleared while a line is being
	 * added.
	 */
	private synchronized void additem(String path, final long pos, final long length) {
		// Lines that arrive after recycle are dropped; chapters may already be null by then.
		if (!isrunning)
			return;
		if (path == null) {
			return;

		}
		// The trimmed text is both matched and stored; blank lines are skipped.
		String r = mtrim(path);
		if (r.length() == 0)
			return;
		Matcher m = pattern.matcher(r);
		// find, not matches: the heading may sit anywhere in the line.
		if (m.find()) {
			ReadPosition item = new ReadPosition();
			item.path = r;
			int idx = item.path.indexOf("第");
			// A line is dropped as prose if its first "第" comes after the fifth character and
			// directly follows a non-blank character. For example, in "我们今天读到第三章" idx is 6 and the
			// preceding "到" is not blank, so the line is dropped, while "第三章 开端" (idx 0) is kept.
			if (idx > 4 && item.path.substring(idx - 1, idx).trim().length() > 0)
				return;
			item.position = pos;
			// length actually holds the line's end offset, which the gap check below relies on.
			item.length = length;
			int size = chapters.size();
			if (size > 0) {
				// Gap between the previous heading's end offset and this line's start. For
				// example, a previous end of 120 and a start of 125 give 5, which is below 10, so
				// the similarity check runs; a start of 130 gives 10 and skips it.
				long oldLen = pos
						- ((ReadPosition) chapters.get(size - 1)).length;

				if (oldLen < 10) {
					// A near-adjacent line with cosine similarity of at least 0.75 to the previous
					// heading counts as a repeat and is not added.
					if (com.torberix.util.TextSimilarity.cosineSimilarity(r,
							((ReadPosition) chapters.get(size - 1)).path) < 0.75) {
					} else {
						return;// 如果是两行内重复添加则不处理
					}
				}

			}

			// Entries are appended in the order additem receives the lines.
			chapters.add(item);
		}

	}

	private void additem1(String path, final long pos, final long length) {
	}

	public ArrayList getChapters() {
		return chapters;
	}

	private String mtrim(String r) {
		return r.trim().replace("\r", "").replace("\n", "");
	}

	public int getSize() {
		return size;
	}

	/**
	 * After this call chapters is null, so getChapters returns null.
	 */
	public void recycle() {
		isrunning = false;
		regfree();
		try {
			// interrupt only signals the thread; the scan itself stops through isrunning.
			if (runparser != null && runparser.isAlive())
				runparser.interrupt();
		} catch (Exception ee) {

		}
		runparser = null;
		// Taking the lock lets a running additem finish before the list is cleared and dropped.
		synchronized (this) {
			if (chapters != null) {
				chapters.clear();
				chapters = null;
			}
		}
	}

	/**
	 * Stores the rule URL-encoded under "rule" in a JSON file, the same form initReg decodes;
	 * failures are only logged.
	 */
	public void save(String path,String rule) {
		
		com.torberix.util.json.JsonObject ui = new com.torberix.util.json.JsonObject();
		try {
			ui.put("rule", (Object) com.torberix.download.BookFileUtil.urlEncode(rule));
			com.torberix.download.BookFileUtil.writeStringToFile(ui.toString(),path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public boolean isready() {
		return isready;
	}

	public boolean issamepath(String path) {
		return path.equals(filename);
	}

	private String chapterRulePath;
	private String currentReg;

	/**
	 * 修改章节规则
	 * 
	 * @param regRule
	 *            {@link String}
	 */
	public void startNewParser(String regRule) {
		// If the last parse is not marked ready, the method waits one second once. If it is still
		// not ready, the request is dropped and the old rule stays.
		if (!isready) {
			regfree();
			try {
				Thread.sleep(1000);
				if (!isready) {
					return;
				}
			} catch (Exception ee) {

			}
		}
		if (chapters != null)
			chapters.clear();

		// 保存章节规则
		save(chapterRulePath, regRule);
		currentReg = regRule;

		if (currentReg == null || currentReg.trim().length() == 0) {
			currentReg = reg;
		}

		try {
			pattern = Pattern.compile(currentReg);

			runparser = new ChapterParseThread(this);
			runparser.start();

		} catch (Exception ee) {
			ee.printStackTrace();
			// On a rule that fails to compile, the old pattern stays, chapters stays empty and
			// isready is set, so a later call is not held up.
			isready = true;
		}

	}

	public String getCurrentReg() {
		return currentReg;
	}

	/**
	 * 从规则文件读取章节正则，规则文件不存在或读取失败时使用默认正则
	 * 
	 */
	private void initReg(final String regRule) {

		FileInputStream fis = null;

		try {
			// With no rule path the default regex is applied and this returns.
			if (regRule == null || regRule.trim().length() == 0) {
				currentReg = reg;
				return;// 如果传入的不是有效字符串，则直接返回
			}
			// 声明一个File对象
			File ff = new File(regRule);
			// 如果文件不存在，则使用默认正则
			if (!ff.exists()) {
				// On the first call currentReg is still null, so a missing rule file yields reg.
				if (currentReg == null || currentReg.trim().length() == 0) {
					currentReg = reg;
				}
				return;
			}
			fis = new FileInputStream(ff);
			BufferedInputStream bw = new BufferedInputStream(fis);
			// A file without "rule" gives an empty string, which the check at the end replaces
			// with reg.
			com.torberix.util.json.JsonObject ui = new com.torberix.util.json.JsonObject(bw);
			String rule = com.torberix.download.BookFileUtil
					.urlDecode(ui.optString("rule", ""));
			bw.close();
			fis.close();
			fis = null;
			currentReg = rule;
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		// Also covers a read or parse failure and a rule that decodes to blank.
		if (currentReg == null || currentReg.trim().length() == 0) {
			currentReg = reg;
		}

	}

	/**
	 * Returns the built-in pattern whatever rule is in use.
	 */
	public String getDefaultReg() {
		return reg;
	}

	public void setEditCallBack(ChapterCallback back) {
		callbackEdit = back;
	}

}
