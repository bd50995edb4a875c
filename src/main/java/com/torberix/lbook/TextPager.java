/*
 * Lays a text file out as wrapped, justified display lines and draws one screen of them onto a
 * Canvas, with paging, pixel scrolling, search highlighting and sentence-by-sentence selection.
 * readPage reads one source line from the TextFileReader, runs it through the optional RuleStore,
 * and hands it to layoutText, which splits it into BookMarkInfo display lines carrying glyph x
 * positions; each source line that yields visible text becomes one ChapterRange in pages. The view
 * position is the pair pageIndex/entryIndex plus a pixel scrollOffset, which the paging and
 * scrolling methods move while ensurePage and ensurePageBack read more source lines at either end.
 * setLayout must run before drawing, because it sets the view size, text size and line metrics
 * that layout depends on, then reloads pages around the reading offset. seekAndLoad and draw are
 * synchronized on the instance.
 */
package com.torberix.lbook;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.torberix.util.ChineseConverter;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.PageText;
import com.torberix.vipimage.RuleStore;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TextPager
{

	/**
	 * Optional rule set applied to each raw source line in readPage before layout; null means the
	 * line is laid out unchanged.
	 */
	private RuleStore textFilter;

	private int layoutMode = 0;

	/**
	 * Set by setLayout; the justification and wrap tests in layoutText and placeRun measure
	 * against this width minus the side paddings.
	 */
	private int viewWidth = 0;

	/**
	 * Set by setLayout and then reduced by the font descent in updateMetrics, so every fit test
	 * against it already leaves room for the descent of the last line.
	 */
	private int viewHeight = 0;

	private int lineDescent = 0;

	/**
	 * Height of one display line: the font's descent minus ascent, rounded up, plus
	 * AppSettings.lineDis. The first display line of each source line gets AppSettings.stageDis
	 * added in layoutText.
	 */
	private int lineHeight = 0;

	/**
	 * File position the layout is anchored to; the constructor sets it, setLayout with keepPos
	 * updates it, and applyTextFilter reloads from it.
	 */
	private long charOffset = 0;

	/**
	 * Multiplier applied to defaultTextSize in applyPaintSettings.
	 */
	private float textScale = 0;

	private TextPaint textPaint = null;

	private Paint strokePaint = null;

	private Paint underlinePaint = null;

	public TextFileReader bookFile = null;

	/**
	 * One ChapterRange per source line that produced at least one visible display line, kept in
	 * file order; null after close.
	 */
	private List pages = null;

	/**
	 * Minimum number of display lines loadPages reads ahead of the start page before it stops.
	 */
	private int preloadCount = 100;

	/**
	 * Display lines read by the current loadPages call, compared against preloadCount.
	 */
	private int loadedCount = 0;

	/**
	 * Index into pages of the ChapterRange holding the top display line of the screen.
	 */
	private int pageIndex = 0;

	/**
	 * Index into that ChapterRange's lines of the top display line; together with pageIndex it is
	 * the reading position.
	 */
	private int entryIndex = 0;

	/**
	 * True after scrollDown or scrollUp (pixel scrolling); page turns, seeks and selection moves
	 * set it back to false. drawPage spreads spare height between lines only when it is false, and
	 * currentLineHeight and scrollForward also branch on it.
	 */
	private boolean fixedOffset = false;

	private Paint highlightPaint = new Paint();

	/**
	 * Pixel offset at which drawPage starts stacking lines; scrollBaseline makes it negative so
	 * the top line's own spacing sits above the screen edge.
	 */
	private int scrollOffset = 0;

	private long totalLength = 0;

	private boolean ready = false;

	/**
	 * Selection start page; -1 means no selection, which nextSentence uses to start a fresh one.
	 * The entry and char fields below index lines and characters inside this one ChapterRange.
	 */
	private int selStartPage = -1;

	private int selStartEntry = -1;

	private int selStartChar = -1;

	private int selEndEntry = -1;

	private int selEndChar = -1;

	private boolean selecting = false;

	/**
	 * Chooses how scrollForward reports whether the move succeeded: 0 also accepts a next screen
	 * that is only partly filled.
	 */
	protected int mode = 0;

	/**
	 * Pixel distance below a line's baseline where the selection stroke is drawn.
	 */
	private float highlightOffset = 10;

	private PageText annotator = new PageText();

	/**
	 * Size from the previous setLayout call; a different size forces a reload.
	 */
	private int lastWidth = 0;

	private int lastHeight = 0;

	/**
	 * File position last used by getPercentText, so the formatted text is rebuilt only when the
	 * position changes.
	 */
	private double lastPos = 0.0;

	private String percentText = "0.0";

	private DecimalFormat percentFormat = new DecimalFormat("###0.00");

	/**
	 * Advance of one sample character, measured in updateMetrics; with AppSettings.autoDbc every
	 * character is laid out in a cell of this width.
	 */
	private float charWidth = 12.0f;

	final char spaceChar = ' ', ideographicSpace = '\u3000';

	final char halfWidthStart = '!', halfWidthEnd = '~';

	final char fullWidthStart = '\uff01', fullWidthEnd = '\uff5e';

	/**
	 * Distance between printable ASCII '!'..'~' and the matching full-width forms: 0xFF01 - 0x21 =
	 * 0xFEE0, so adding it maps 'A' (0x41) to 0xFF21.
	 */
	final int fullWidthOffset = (int) fullWidthStart - (int) halfWidthStart;

	/**
	 * Set by convertChar when it changed the character; callers clear it before each call.
	 */
	private boolean substituted = false;

	/**
	 * When non-null, layoutText records which characters of each display line match it and
	 * drawPage paints rectangles behind them. Matches are recorded during layout, so lines laid
	 * out earlier keep the match indexes they got then.
	 */
	private String searchKeyword = null;

	/**
	 * Character spacing of the most recently laid-out line; drawPage subtracts it from the left
	 * edge of each highlight rectangle.
	 */
	private float xOffset = 0;

	private int tempIndex = 0;

	private int spareIndex = 0;

	/**
	 * True while seekAndLoad rebuilds pages; draw returns without drawing while it is set.
	 */
	private boolean suspended = false;

	/**
	 * Holds the cumulative line height computed by computeOverflowWidth, including the partial
	 * total when that walk fails.
	 */
	int visibleWidth = 0;

	/**
	 * The paint's initial text size, captured once so that repeated setLayout calls scale from the
	 * same base instead of compounding.
	 */
	private float defaultTextSize;

	/**
	 * Reused by drawUnderline for every line instead of allocating a new Path per draw.
	 */
	private Path underlinePath;

	/**
	 * Opens the file and, when preloadPages is true, lays out pages at startPercent, which is
	 * clamped to [0, file length] and used directly as a file position. If opening fails the error
	 * is printed, bookFile stays null and ready is still set to true; most public methods check
	 * for a null bookFile. When preloadPages is false nothing is laid out until setLayout or a
	 * seek calls seekAndLoad.
	 */
	public TextPager(String fileName, long startPercent, int dir,
			int layoutMode, boolean preloadPages)
	{
		textPaint = new TextPaint();

		defaultTextSize = textPaint.getTextSize();

		textPaint.setSubpixelText(true);
		textPaint.setLinearText(true);
		textPaint.setAntiAlias(AppSettings.isAntiAlias);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(5f);

		underlinePaint = new Paint();
		underlinePaint.setAntiAlias(true);
		underlinePaint.setStyle(Paint.Style.STROKE);
		underlinePaint.setStrokeWidth(AppSettings.drawLineHeight);
		// The dash pattern uses drawLineWidth for both the drawn and the blank segment, with a
		// phase of 1.
		DashPathEffect dash = new DashPathEffect(new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1);
		underlinePaint.setPathEffect(dash);
		underlinePath = new Path();

		this.layoutMode = layoutMode;
		highlightPaint.setColor(Color.GREEN);
		// Resets any earlier reader, pages and indexes before the new file is opened.
		this.close();
		this.pages = new ArrayList();
		try
		{
			this.bookFile = new TextFileReader(fileName, "r");
			this.totalLength = this.bookFile.getFileLength();
			if (startPercent < 0)
				startPercent = 0;
			if (startPercent > totalLength)
				startPercent = totalLength;
			charOffset = startPercent;
			this.bookFile.setPosition(this.charOffset);
			if (preloadPages)
			{
				try
				{
					seekAndLoad(startPercent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.ready = true;
	}

	/**
	 * Stacks display lines from the top entry downwards, reading further pages through ensurePage,
	 * and returns the cumulative height at the first line whose bottom passes viewHeight. For
	 * example with viewHeight 1000 and lines of 60, 16 lines reach 960 and the 17th gives 1020,
	 * which is returned. If the file ends first it returns the total of all remaining lines; it
	 * returns -1 when nothing is loaded or a read fails.
	 */
	private int computeOverflowWidth()
	{
		visibleWidth = 0;
		if (this.pages == null)
			return -1;
		int size = this.pages.size();
		if (size == 0 || this.pageIndex >= size)
			return -1;
		if (this.bookFile == null)
			return -1;
		int lineTop = 0;
		try
		{
			int curIndex = this.pageIndex;
			int nextEntry = this.entryIndex;
			// ensurePage returns the same index while that page is loaded and otherwise appends
			// the next source line, so this walk can extend pages; -1 means end of file.
			while ((curIndex = this.ensurePage(curIndex)) != -1)
			{
				int start = curIndex == this.pageIndex ? nextEntry : 0;
				ChapterRange pi = (ChapterRange) this.pages.get(curIndex);
				int count = pi.lines.size();
				for (int i = start; i < count; i++)
				{
					BookMarkInfo wc = (BookMarkInfo) pi.lines.get(i);
					if (this.isHidden(wc.text))
						continue;
					int bottomOffset = lineTop + wc.height;
					if (bottomOffset > viewHeight)
					{
						visibleWidth = bottomOffset;
						return bottomOffset;
					}
					lineTop = bottomOffset;
				}
				curIndex++;
			}
		}
		catch (Exception e)
		{
			// Keeps the height reached so far in visibleWidth, but the caller still gets -1.
			visibleWidth = lineTop;
			return -1;
		}
		return lineTop;
	}

	/**
	 * File offset of the top display line, used by computeScrollPosition; any out-of-range index
	 * or null entry yields 0 instead of throwing.
	 */
	private long getCurrentStart()
	{
		if (this.pages == null || this.pages.size() == 0)
			return 0;
		if (this.pageIndex >= this.pages.size() || this.pageIndex < 0
				|| this.entryIndex < 0)
			return 0;
		if (this.pageIndex >= this.pages.size())
			return 0;

		ChapterRange pi = (ChapterRange) this.pages.get(this.pageIndex);
		if (pi == null)
			return 0;
		if (this.entryIndex >= pi.lines.size())
			return 0;
		BookMarkInfo wc = (BookMarkInfo) pi.lines.get(this.entryIndex);
		if (wc == null)
			return 0;
		return wc.start;
	}

	/**
	 * With AppSettings.autoDbc, a space becomes the ideographic space and '!'..'~' are shifted
	 * into the full-width block by fullWidthOffset, unless noCovertLetters is on and layoutText
	 * flagged the character as part of a Latin word run (fixed). Any other character is passed
	 * through ChineseConverter when hzMode is 1 or 2. substituted tells the caller whether the
	 * character changed.
	 */
	private char convertChar(char char1, boolean fixed)
	{
		substituted = false;
		char out = char1;
		if (out == spaceChar)
		{
			if (AppSettings.autoDbc)
			{
				// Flagged word characters keep their half-width form so measured Latin runs stay
				// readable.
				if (AppSettings.noCovertLetters && fixed)
				{
				}
				else
				{
					substituted = true;
					out = ideographicSpace;
				}
			}
		}
		else if (out >= halfWidthStart && out <= halfWidthEnd)
		{
			if (AppSettings.autoDbc)
			{
				if (AppSettings.noCovertLetters && fixed)
				{
				}
				else
				{
					substituted = true;
					out += fullWidthOffset;
				}
			}
		}
		else
		{
			if (AppSettings.hzMode == 1)
			{
				out = ChineseConverter.toSimplified(out);
				substituted = true;
			}
			else if (AppSettings.hzMode == 2)
			{
				substituted = true;
				out = ChineseConverter.toTraditional(out);
			}
		}
		return out;
	}

	/**
	 * Counts how many cells of charWidth plus gap dis fit across the content width, ignoring the
	 * gap after the last cell, and returns the gap that stretches exactly that many cells from
	 * edge to edge. Example: content width 300, charWidth 28, dis 2 gives 10 cells (10 × 30 - 2 =
	 * 298), so the result is (300 - 280) / 9 ≈ 2.22. layoutText keeps charWidth + dis above zero
	 * before calling, which keeps the loop finite.
	 */
	private float computeSpacing(float charWidth, float dis)
	{
		int lineWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
		int count = 0;
		float tmpWidth = 0;
		while (true)
		{
			tmpWidth += charWidth + dis;
			if (tmpWidth - dis <= lineWidth)
			{
				count++;
			}
			else
			{
				break;
			}
		}
		if (count == 1)
			return 0;
		return (lineWidth * 1.0f - count * charWidth) / (count - 1);
	}

	/**
	 * Splits one source line, covering file range [lineStart, lineEnd), into display lines.
	 * Leading blanks are skipped and replaced by a two-cell indent, characters are converted and
	 * measured, and when the running width passes viewWidth one of four break modes decides where
	 * the line ends. Each BookMarkInfo gets its text, file start/end, x positions from placeRun,
	 * height and search-match indexes. Returns null for a null line or an unreadable file
	 * position, and an empty list when no display line has visible text.
	 */
	private ArrayList layoutText(long lineStart, long lineEnd, String line)
	{
		// Running width counter, started at both paddings so that comparing it with viewWidth
		// tests the content width; every wrap resets it to the same value.
		float x = AppSettings.padLeft + AppSettings.padRight;
		ArrayList all = new ArrayList();
		BookMarkInfo entry = new BookMarkInfo();
		// the first line of a paragraph also carries the paragraph spacing
		int lineTop = this.lineHeight + AppSettings.stageDis;
		try
		{
			// The returned position is not used; a failing reader makes the whole line fail with
			// null.
			this.bookFile.getPosition();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		if (line == null)
			return null;

		// File offsets of display lines are interpolated by character share: in a 40-character
		// line spanning 120 bytes, the entry ending after character index 19 ends at lineStart +
		// 120 × 20 / 40 = lineStart + 60.
		long offsetDis = lineEnd - lineStart;
		entry.start = lineStart;
		entry.end = lineStart;
		StringBuilder nonDi = new StringBuilder();
		float dis = AppSettings.wordDis;
		// Keeps the per-character advance at least 1 pixel so positions always increase and
		// computeSpacing terminates.
		if (this.charWidth + dis <= 1.0f)
			dis = 1.0f - this.charWidth;
		FloatList wordWidthMap = new FloatList(512);
		// Single-element holders for the current and previous character's advance; break mode 2
		// needs the previous one to move that character to the next line.
		float[] curWidth = new float[1];
		float[] prevWidth = new float[1];
		int length = line.length();
		float[] charWidths = new float[length];
		boolean[] needFixArray = new boolean[length];

		// In full-width mode every character gets a fixed charWidth cell and dis is recomputed so
		// whole cells fill the line. With noCovertLetters, runs of Latin word characters are
		// measured with their real widths and flagged in needFixArray, which stops convertChar
		// from widening them.
		if (AppSettings.autoDbc)
		{
			float[] tmpCharWidth = new float[1];
			dis = computeSpacing(this.charWidth, dis);
			int linkCount = 0;
			for (int offset = 0; offset < length; offset++)
			{
				charWidths[offset] = this.charWidth;
				if (AppSettings.noCovertLetters)
				{
					char c0 = line.charAt(offset);
					int next = offset + 1;
					char c1;
					if (next < length)
						c1 = line.charAt(next);
					else
						c1 = '\u3002';
					if (isLineBreakAllowed(c0, linkCount, c1))
					{
						this.textPaint.getTextWidths(line, offset, next, tmpCharWidth);
						needFixArray[offset] = true;
						charWidths[offset] = tmpCharWidth[0];
						linkCount++;
					}
					else
					{
						needFixArray[offset] = false;
						linkCount = 0;
					}
				}
			}
		}
		else
		{
			// Without full-width mode each character keeps its real measured advance and dis stays
			// at AppSettings.wordDis.
			this.textPaint.getTextWidths(line, charWidths);
		}

		this.xOffset = dis;
		char[] lineText = line.toCharArray();
		// Match intervals refer to positions in the raw line; the indexes stored on entries are
		// positions in the display text, which include the two indent cells.
		ArrayList matchIndexs = searchKeyword != null ? findMatches(lineText, searchKeyword.toCharArray()) : null;
		boolean autoPunc = AppSettings.autoDis;
		try
		{
			// An empty line throws here; readPage catches it and returns null, so empty source
			// lines never become a ChapterRange.
			char lastChar = lineText[0];
			char prevRaw = lastChar;
			int index = 0;
			boolean indent = true;
			boolean prevMatched = false;
			while (index < length)
			{
				boolean matched = matchIndexs != null ? isMatchAt(matchIndexs, index) : false;
				try
				{
					prevWidth[0] = curWidth[0];
					char raw = lineText[index];
					if (indent)
					{
						// Leading blanks and control characters are dropped before the indent;
						// they advance neither x nor entry.end, so the first display line still
						// starts at lineStart.
						if (raw == '\u00A0' || raw == ' ' || raw == ideographicSpace || raw == '\r' || raw == '\n' || raw <= ' ')
						{
							index++;
							prevMatched = matched;
							prevRaw = raw;
							continue;
						}
						// paragraph indent of two ideographic spaces
						nonDi.append(ideographicSpace);
						x += this.charWidth + dis;
						wordWidthMap.add(this.charWidth);
						nonDi.append(ideographicSpace);
						x += this.charWidth + dis;
						wordWidthMap.add(this.charWidth);
						indent = false;
					}
					substituted = false;
					// needFixArray is all false unless both autoDbc and noCovertLetters are set,
					// so every character is eligible for conversion otherwise.
					char converted = this.convertChar(raw, needFixArray[index]);
					curWidth[0] = charWidths[index];
					float advance = curWidth[0] + dis;
					x += advance;
					// The trailing gap is subtracted because the last character on a line needs no
					// space after it.
					if (!(x - dis > this.viewWidth))
					{
						lastChar = converted;
						nonDi.append(lastChar);
						if (matched)
							entry.addPageIndex(wordWidthMap.size());
						wordWidthMap.add(curWidth[0]);
						// Cast to int truncates the interpolated offset toward lineStart.
						entry.end = lineStart + (int) (offsetDis * ((float) (index + 1) / length));
						index++;
						prevMatched = matched;
						prevRaw = raw;
						continue;
					}

					// the line is full: 0 = wrap, 1 = hang punctuation, 2 = carry last char, 3 = hang two punctuations
					char nextConverted = converted;
					int breakMode = 0;
					// Breaks other than a plain wrap need at least two characters on the line, so
					// a line never ends up empty because of punctuation handling.
					if (nonDi.length() > 1)
					{
						// Mode 1: the overflowing character is line-end punctuation, so it is kept
						// on this line hanging past the margin instead of starting the next line;
						// with autoDis a second such character right after it hangs too (mode 3).
						if (isInPunctuationSet(converted, raw))
						{
							nonDi.append(converted);
							if (matched)
								entry.addPageIndex(wordWidthMap.size());
							wordWidthMap.add(curWidth[0]);
							float dist = offsetDis;
							int next = index + 1;
							float total = length;
							entry.end = lineStart + (int) (next / total * dist);
							breakMode = 1;
							if (autoPunc && index < length - 1)
							{
								char nextRaw = lineText[next];
								substituted = false;
								nextConverted = this.convertChar(nextRaw, needFixArray[next]);
								curWidth[0] = charWidths[next];
								if (isInPunctuationSet(nextConverted, nextRaw))
								{
									nonDi.append(nextConverted);
									wordWidthMap.add(curWidth[0]);
									entry.end = lineStart + (int) (dist * ((index + 2) / total));
									breakMode = 3;
								}
							}
						}
						else if (autoPunc && isInSecondarySet(lastChar, prevRaw))
						{
							nonDi.deleteCharAt(nonDi.length() - 1);
							wordWidthMap.removeLast();
							if (prevMatched)
								entry.removePageIndex(wordWidthMap.size());
							entry.end = lineStart + (int) (offsetDis * ((float) index / length));
							breakMode = 2;
						}
					}

					// Saved before entry is replaced, because the next display line starts where
					// this one ends.
					long lineEndOffset = entry.end;
					String text = nonDi.toString();
					if (text != null)
					{
						entry.text = text;
						Rect firstWordSizeRect = null;
						// For hanging punctuation the glyph's ink bounds are passed to placeRun so
						// the justification can ignore its blank side area.
						if (breakMode == 1)
						{
							firstWordSizeRect = new Rect();
							this.textPaint.getTextBounds(new char[]{converted}, 0, 1, firstWordSizeRect);
						}
						Rect lastWordSizeRect = null;
						if (breakMode == 3)
						{
							lastWordSizeRect = new Rect();
							this.textPaint.getTextBounds(new char[]{nextConverted}, 0, 1, lastWordSizeRect);
						}
						// Wrapped lines pass true so placeRun may stretch them to the full width;
						// the last line of the paragraph passes false and keeps its natural
						// spacing.
						placeRun(all.size(), wordWidthMap, entry, dis, true, firstWordSizeRect, lastWordSizeRect);
						// Only the first display line of a paragraph carries stageDis; every later
						// line has plain lineHeight.
						entry.height = lineTop;
						lineTop = this.lineHeight;
						if (hasVisibleText(text.trim()))
							all.add(entry);
					}

					nonDi.setLength(0);
					wordWidthMap.clear();
					entry = new BookMarkInfo();
					entry.start = lineEndOffset;
					entry.end = lineEndOffset;
					// In mode 1 the index is not advanced here: the shared steps at the end of the
					// loop consume the hung character.
					if (breakMode == 1)
					{
						x = AppSettings.padLeft + AppSettings.padRight;
					}
					else if (breakMode == 3)
					{
						// Together with the increment at the end of the loop this skips both hung
						// punctuation characters.
						x = AppSettings.padLeft + AppSettings.padRight;
						index++;
					}
					else if (breakMode == 2)
					{
						// Mode 2 starts the new line with the carried character followed by the
						// current one; x counts both advances.
						float carryX = AppSettings.padLeft + AppSettings.padRight + (prevWidth[0] + dis);
						nonDi.append(lastChar);
						if (prevMatched)
							entry.addPageIndex(wordWidthMap.size());
						wordWidthMap.add(prevWidth[0]);
						x = carryX + advance;
						lastChar = converted;
						nonDi.append(lastChar);
						if (matched)
							entry.addPageIndex(wordWidthMap.size());
						wordWidthMap.add(curWidth[0]);
						entry.end = lineStart + (int) (offsetDis * ((float) (index + 1) / length));
						index++;
						prevMatched = matched;
						prevRaw = raw;
						continue;
					}
					else
					{
						// Mode 0: the overflowing character simply becomes the first character of
						// the next line.
						lastChar = converted;
						x = AppSettings.padLeft + AppSettings.padRight + advance;
						nonDi.append(lastChar);
						if (matched)
							entry.addPageIndex(wordWidthMap.size());
						wordWidthMap.add(curWidth[0]);
						entry.end = lineStart + (int) (offsetDis * ((float) (index + 1) / length));
						index++;
						prevMatched = matched;
						prevRaw = raw;
						continue;
					}
					// Reached only by modes 1 and 3.
					lastChar = converted;
					index++;
					prevMatched = matched;
					prevRaw = raw;
				}
				catch (Exception e)
				{
					// stop laying out; the text collected so far is still emitted below
					break;
				}
			}

			// Emits the last, partly filled display line of the paragraph without stretching.
			String text = nonDi.toString();
			if (text != null)
			{
				entry.text = text;
				placeRun(all.size(), wordWidthMap, entry, dis, false, null, null);
				entry.height = lineTop;
				if (hasVisibleText(text.trim()))
					all.add(entry);
			}
			return all;
		}
		finally
		{
			// Runs whether the loop finishes, breaks or throws, so the width buffer is released on
			// every exit after it was created.
			wordWidthMap.release();
			nonDi.setLength(0);
		}
	}

	/**
	 * Returns the [start, end] character ranges where searchC appears in listC. After a mismatch
	 * the scan restarts one character after the start of the partial match, so matches such as
	 * "aab" in "aaab" are found. An empty searchC throws on searchC[0].
	 */
	private ArrayList findMatches(char[] listC, char[] searchC)
	{
		if (listC.length < searchC.length)
			return null;
		final int searchLength = searchC.length;
		ArrayList intervals = new ArrayList();
		int temp = 0;
		for (int idx = 0; idx < listC.length; idx++)
		{
			if (listC[idx] == searchC[temp])
			{
				temp++;
				if (temp != searchLength)
					continue;
				Range tmpInterval = new Range(this);
				tmpInterval.end = idx;
				tmpInterval.start = idx - searchLength + 1;
				intervals.add(tmpInterval);
			}
			// A full match leaves temp equal to searchLength, so the scan goes on after it and
			// matches never overlap: "aa" in "aaa" yields only [0, 1].
			if (temp < searchLength)
				idx -= temp;
			temp = 0;
		}
		return intervals;
	}

	/**
	 * Chooses left-edge or centre positions to match the text alignment applyPaintSettings set on
	 * textPaint.
	 */
	private void placeRun(int index, FloatList wordWidthMap,
			BookMarkInfo entry, float spacing, boolean ty, Rect firstWordSizeRect, Rect lastWordSizeRect)
	{
		if (AppSettings.centerAlign)
			placeRunCentered(index, wordWidthMap, entry, spacing, ty, firstWordSizeRect, lastWordSizeRect);
		else
			placeRunLeft(index, wordWidthMap, entry, spacing, ty, firstWordSizeRect, lastWordSizeRect);
	}

	/**
	 * Draws a dashed line from the entry's leftX to rightX at drawLineDis below the baseline, only
	 * when AppSettings.drawLine is on.
	 */
	private void drawUnderline(Canvas canvas, BookMarkInfo entry, float[] positions, float y, int entryIndex)
	{
		if (!AppSettings.drawLine)
			return;
		underlinePath.reset();
		underlinePath.moveTo(entry.leftX, AppSettings.drawLineDis + y);
		underlinePath.lineTo(entry.rightX, y + AppSettings.drawLineDis);
		canvas.drawPath(underlinePath, underlinePaint);
	}

	/**
	 * Draws display lines from the top entry downwards, stopping at the first line that would
	 * cross the bottom. In page mode with AppSettings.fixDis, a first pass counts the lines that
	 * fit and spreads the spare height between them: at height 1000 with 16 lines of 60 starting
	 * at 0, used is 960 and each line sits 40 / 15 ≈ 2.67 px lower than the one before. The gap is
	 * applied only when another line did not fit, so a last, short screen is not stretched.
	 */
	private void drawPage(Canvas canvas, boolean consumedLongPress)
	{
		if (this.pages == null || this.pages.size() == 0)
			return;
		int height = this.viewHeight;
		int top = this.scrollOffset;
		int startEntry = this.entryIndex;
		int size = this.pages.size();
		float lineGap;
		if (!this.fixedOffset && AppSettings.fixDis)
		{
			// spread the visible lines over the whole page height
			float used = top;
			boolean full = false;
			int lines = 0;
			for (int page = this.pageIndex; page < size; page++)
			{
				ChapterRange pi = (ChapterRange) this.pages.get(page);
				int e = page == this.pageIndex ? startEntry : 0;
				int count = pi.lines.size();
				while (e < count)
				{
					BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
					if (this.isHidden(wc.text))
					{
						e++;
						continue;
					}
					int h = wc.height;
					if (wc.height + used < height)
					{
						used += (float) h;
						lines++;
						e++;
						continue;
					}
					full = true;
					break;
				}
				if (full)
					break;
			}
			if (lines > 1 && full)
				lineGap = AppSettings.drawLine ? (height - used - AppSettings.drawLineDis) / (lines - 1)
						: (height - used) / (lines - 1);
			else
				lineGap = 0;
		}
		else
		{
			lineGap = 0;
		}

		int lineNo = 0;
		boolean done = false;
		char[] chars = null;
		for (int page = this.pageIndex; page < size; page++)
		{
			ChapterRange pi = (ChapterRange) this.pages.get(page);
			int e = page == this.pageIndex ? startEntry : 0;
			int count = pi.lines.size();
			for (; e < count; e++)
			{
				BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
				if (this.isHidden(wc.text) || wc.height == 0)
					continue;
				int h = wc.height;
				// In pixel mode lines are drawn until their top reaches the bottom, so the last
				// one may be cut off; in page mode a line is drawn only if its bottom stays above
				// the bottom.
				if (this.fixedOffset ? top >= height : (float) (top + h) >= height)
				{
					done = true;
					break;
				}
				top += h;
				// top now points at the bottom of this line's cell, used as the baseline, plus the
				// accumulated spread gap.
				float baseline = top + lineNo * lineGap;
				lineNo++;
				int length = wc.text.length();
				float[] positions = wc.positions;
				if (consumedLongPress || AppSettings.centerAlign)
					chars = wc.text.toCharArray();
				try
				{
					ArrayList highlights = wc.pageIndexes;
					if (this.searchKeyword != null && highlights != null && highlights.size() > 0)
					{
						// Each match paints from its character's x (less the spacing) to the next
						// character's x; a match on the last character extends to the view's right
						// edge.
						int hlCount = highlights.size();
						for (int k = 0; k < hlCount; k++)
						{
							int charIndex = (Integer) highlights.get(k);
							if (charIndex < length - 1)
							{
								float left = positions[charIndex * 2] - this.xOffset;
								charIndex++;
								canvas.drawRect(left, baseline - h, positions[charIndex * 2],
										baseline + AppSettings.lineDis, highlightPaint);
							}
							else
							{
								canvas.drawRect(positions[charIndex * 2] - this.xOffset, baseline - h, this.viewWidth,
										baseline + AppSettings.lineDis, highlightPaint);
							}
						}
					}
					if (!consumedLongPress && !AppSettings.centerAlign)
					{
						// The positions array interleaves x and y; the y slots are refilled with
						// the current baseline on every draw because scrolling changes it.
						for (int k = 0; k < length; k++)
							positions[k * 2 + 1] = baseline;
						canvas.drawPosText(wc.text, positions, textPaint);
					}
					else
					{
						// Centred text and long-press drawing draw one character at a time at its
						// stored x.
						for (int k = 0; k < length; k++)
						{
							int xi = k * 2;
							int yi = xi + 1;
							positions[yi] = baseline;
							canvas.drawText(chars, k, 1, positions[xi], positions[yi], textPaint);
						}
					}
					drawUnderline(canvas, wc, positions, baseline, e);
					// The stroke spans selStartChar to selEndChar on a one-line selection, runs to
					// the right padding on the first line, starts at the left padding on the last
					// line, and covers the full width on lines in between.
					if (this.selecting && page == this.selStartPage && e >= this.selStartEntry && e <= this.selEndEntry)
					{
						if (this.selStartEntry == this.selEndEntry)
						{
							canvas.drawLine(positions[this.selStartChar * 2], baseline + highlightOffset,
									positions[this.selEndChar * 2], baseline + highlightOffset, strokePaint);
						}
						else if (e == this.selStartEntry)
						{
							canvas.drawLine(positions[this.selStartChar * 2], baseline + highlightOffset,
									this.viewWidth - AppSettings.padRight, baseline + highlightOffset, strokePaint);
						}
						else if (e == this.selEndEntry)
						{
							canvas.drawLine(AppSettings.padLeft, baseline + highlightOffset,
									positions[this.selEndChar * 2], baseline + highlightOffset, strokePaint);
						}
						else
						{
							canvas.drawLine(AppSettings.padLeft, baseline + highlightOffset,
									this.viewWidth - AppSettings.padRight, baseline + highlightOffset, strokePaint);
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			if (done)
				return;
		}
	}

	/**
	 * Characters that may follow the first Latin word character and still let it begin a measured
	 * word run.
	 */
	private boolean isSeparator(char char0)
	{
		if (char0 == ' ' || char0 == '\u3000' || char0 == '\'' || char0 == '-' || char0 == ':')
			return true;
		else
			return false;
	}

	/**
	 * True when either the converted or the raw character appears in AppSettings.tailBiaodian, so
	 * the list matches both forms after conversion.
	 */
	private boolean isInPunctuationSet(char char0, char c)
	{
		return (AppSettings.tailBiaodian.indexOf(String.valueOf(char0)) >= 0 || AppSettings.tailBiaodian
						.indexOf(String.valueOf(c)) >= 0);
	}

	// whether the char belongs to a Latin word run that is measured with its own width
	private boolean isLineBreakAllowed(char c0, int linkCount, char next)
	{
		// The first character of a run needs a word character or separator after it (or
		// covertSignal off); once inside a run, every word character continues it. In "ab", 'a'
		// starts the run and 'b' continues it at linkCount 1.
		if (isWordChar(c0))
		{
			if (linkCount == 0)
			{
				if (isWordChar(next))
					return true;
				if (isSeparator(next))
					return true;
				return !AppSettings.covertSignal;
			}
			return true;
		}
		// Break punctuation stays in a run only between word characters or more such punctuation,
		// as in "3/4".
		if (linkCount > 0 && isBreakPunctuation(c0))
			return isWordChar(next) || isBreakPunctuation(next);
		return false;
	}

	/**
	 * Moves the top forward by distance pixels: starting from scrollOffset - distance, it adds
	 * line heights from the top entry until the sum reaches 0, and that line becomes the new top.
	 * Example: offset 0, distance 1000, lines of 60; the 17th line gives 1020 - 1000 = 20, so it
	 * becomes the top with scrollOffset 20 - 60 = -40 in pixel mode, or 0 for page turns. keepOne
	 * with keepLine steps back one line so the last line stays visible.
	 */
	private boolean scrollForward(int distance, boolean keepOne)
	{
		if (this.pages == null)
			return false;
		int size = this.pages.size();
		if (size == 0 || this.pageIndex >= size)
			return false;
		if (this.bookFile == null)
			return false;
		int base = this.scrollOffset - distance;
		try
		{
			int page = this.pageIndex;
			int total = 0;
			while (true)
			{
				page = this.ensurePage(page);
				if (page == -1)
					return false;
				int e = page == this.pageIndex ? this.entryIndex : 0;
				ChapterRange pi = (ChapterRange) this.pages.get(page);
				int count = pi.lines.size();
				for (; e < count; e++)
				{
					BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
					if (this.isHidden(wc.text))
						continue;
					int h = wc.height;
					total += h;
					int over = total + base;
					if (over >= 0)
					{
						this.scrollOffset = over - h;
						if (!this.fixedOffset)
							this.scrollOffset = 0;
						this.pageIndex = page;
						this.entryIndex = e;
						if (keepOne && AppSettings.keepLine)
						{
							// keep the last line of the previous page visible
							if (this.entryIndex > 0)
							{
								this.entryIndex = this.entryIndex - 1;
							}
							else
							{
								int prev = page - 1;
								ChapterRange prevRange = (ChapterRange) this.pages.get(prev);
								if (prevRange != null)
								{
									this.pageIndex = prev;
									this.entryIndex = prevRange.lines.size() - 1;
								}
							}
						}
						// In mode 0 a positive result below 60% of viewHeight, which happens only
						// when the file ends soon after the new top, returns false, and any other
						// result returns true; other modes return true only for a positive result.
						int overflow = this.computeOverflowWidth();
						if (this.mode == 0)
						{
							if (overflow > 0)
								return !(overflow < this.viewHeight * 0.6);
							return true;
						}
						return overflow > 0;
					}
				}
				page++;
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Linear scan over the intervals; both ends are inclusive.
	 */
	private boolean isMatchAt(ArrayList matches, int index)
	{
		if (matches != null && matches.size() != 0)
		{
			int size = matches.size();
			for (int i = 0; i < size; i++)
			{
				Range interval = (Range) matches.get(i);
				if (interval.start <= index && index <= interval.end)
					return true;
			}
		}
		return false;
	}

	/**
	 * Builds the interleaved x/y array with each x at a character's left edge, first with the
	 * given spacing. If ty and autoDis allow, spacing is recomputed so the line fills the content
	 * width, ignoring the blank area right of a trailing punctuation glyph (its ink right edge
	 * plus 2 px). Example: content width 300 and 10 characters totalling 290 whose last ink ends
	 * at 20 of 28 gives (300 - (290 - 28... no: (300 - (290 - 20 + 2)) / 9 ≈ 3.11.
	 */
	private void placeRunLeft(int index, FloatList wordWidthMap,
			BookMarkInfo entry, float spacing, boolean ty, Rect firstWordSizeRect, Rect lastWordSizeRect)
	{
		int pageDifferCount = wordWidthMap.size();
		float[] lineWidthsX = new float[pageDifferCount * 2];

		float[] widthMap = wordWidthMap.getData();
		float lastAdvanceX = AppSettings.padLeft;
		for (int i = 0; i < pageDifferCount; i++)
		{
			lineWidthsX[i * 2] = lastAdvanceX;
			lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
		}
		// Both rects non-null is break mode 3, only the first is mode 1, neither is a normal wrap
		// or the paragraph's last line.
		if (firstWordSizeRect != null)
		{
			if (lastWordSizeRect != null)
			{
				if (ty && pageDifferCount > 2 && AppSettings.autoDis)
				{
					int totalWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
					float widthSum = 0;
					for (int i = 0; i < pageDifferCount; i++)
					{
						widthSum += widthMap[i];
					}
					spacing = (totalWidth - (widthSum - lastWordSizeRect.right + 2.0f)) / (pageDifferCount - 1);
					lastAdvanceX = AppSettings.padLeft;
					for (int i = 0; i < pageDifferCount; i++)
					{
						lineWidthsX[i * 2] = lastAdvanceX;
						lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
					}
				}
			}
			else
			{
				int idx = lineWidthsX.length - 2;
				// Mode 1 pulls the hung glyph left by its left bearing and one gap; the
				// justification below rewrites every x, so this pull survives only when that step
				// is skipped.
				lineWidthsX[idx] = lineWidthsX[idx] - firstWordSizeRect.left - spacing;
				if (ty && pageDifferCount > 1 && AppSettings.autoDis)
				{
					int totalWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
					float widthSum = 0;
					for (int i = 0; i < pageDifferCount; i++)
					{
						widthSum += widthMap[i];
					}
					spacing = (totalWidth - (widthSum - firstWordSizeRect.right + 2.0f)) / (pageDifferCount - 1);
					lastAdvanceX = AppSettings.padLeft;
					for (int i = 0; i < pageDifferCount; i++)
					{
						lineWidthsX[i * 2] = lastAdvanceX;
						lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
					}
				}
			}
		}
		else if (ty && pageDifferCount > 1 && AppSettings.autoDis)
		{
			int totalWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
			float widthSum = 0;
			for (int i = 0; i < pageDifferCount; i++)
			{
				widthSum += widthMap[i];
			}
			try
			{
				char last = entry.text.charAt(entry.text.length() - 1);
				if (isClosingPunctuation(last))
				{
					Rect boundsRect = new Rect();
					textPaint.getTextBounds(new char[]{last}, 0, 1, boundsRect);
					widthSum = widthSum - boundsRect.right + 2.0f;
				}
			}
			catch (Exception e)
			{
			}
			spacing = (totalWidth - widthSum) / (pageDifferCount - 1);
			lastAdvanceX = AppSettings.padLeft;
			for (int i = 0; i < pageDifferCount; i++)
			{
				lineWidthsX[i * 2] = lastAdvanceX;
				lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
			}
		}
		// rightX, used by drawUnderline, is capped at the right content edge because hung
		// punctuation can extend past it.
		entry.rightX = lastAdvanceX;
		if (lastAdvanceX > viewWidth - AppSettings.padRight)
			entry.rightX = viewWidth - AppSettings.padRight;
		// On the paragraph's first display line with more than four cells, the underline starts
		// half a cell before the fifth cell; other lines start at the left padding.
		if (index == 0 && pageDifferCount > 4)
		{
			entry.leftX = lineWidthsX[4] - widthMap[4] / 2;
		}
		else
			entry.leftX = AppSettings.padLeft;
		entry.positions = lineWidthsX;
	}

	/**
	 * Rebuilds pages around position with suspended set so draw skips the half-built list, then
	 * returns to page mode with the baseline offset for the new top line.
	 */
	private synchronized void seekAndLoad(long position)
			throws IOException
	{
		suspended = true;
		this.loadPages(position);
		suspended = false;
		this.fixedOffset = false;
		this.scrollOffset = this.scrollBaseline();
	}

	/**
	 * Punctuation that may sit inside a measured Latin word run once the run has started.
	 */
	private boolean isBreakPunctuation(char c1)
	{
		return c1 == ' ' || c1 == '\u3000' || c1 == ',' || c1 == '\''
				|| c1 == '.'
				|| c1 == '?' || c1 == '!' || c1 == '-' || c1 == ':'
				|| c1 == '/';
	}

	/**
	 * True when either character appears in AppSettings.headBiaodian.
	 */
	private boolean isInSecondarySet(char c1, char c2)
	{
		return (AppSettings.headBiaodian.indexOf(String.valueOf(c1)) >= 0 || AppSettings.headBiaodian.indexOf(String.valueOf(c2)) >= 0);
	}

	/**
	 * Moves the top back by -nextScrollY pixels (callers pass -viewHeight or -viewHeight/2). It
	 * walks upward from the line above the top, or from the top itself when backOne and keepLine
	 * keep a line, adding heights starting from -lineDis. When the sum passes the target, the line
	 * visited just before becomes the top, so the whole earlier screen fits. Example: target 1000,
	 * lineDis 10, lines of 60: the 17th line back gives 1010, so the top moves 16 lines up.
	 */
	private boolean scrollBackward(int nextScrollY, boolean backOne)
	{
		if (this.pages == null)
			return false;
		int size = this.pages.size();
		if (size == 0 || this.pageIndex >= size)
			return false;
		if (this.bookFile == null)
			return false;

		int base = -AppSettings.lineDis;
		int han = -nextScrollY;
		boolean flag = AppSettings.keepLine;
		try
		{
			int idx = this.pageIndex;
			int offset = this.entryIndex;
			int background = this.pageIndex;
			int sc = this.entryIndex;
			if (!(backOne && flag))
			{
				if (this.entryIndex > 0)
				{
					sc = this.entryIndex - 1;
				}
				else
				{
					idx = this.pageIndex - 1;
				}
			}
			while (true)
			{
				idx = this.ensurePageBack(idx);
				// At the start of the file it snaps to the first line, returning false only if it
				// was already there.
				if (idx == -1)
				{
					if (this.entryIndex == 0 && this.pageIndex == 0)
						return false;
					this.entryIndex = 0;
					this.pageIndex = 0;
					return true;
				}
				ChapterRange pi = (ChapterRange) this.pages.get(idx);
				int count = pi.lines.size();
				int i;
				if (idx == this.pageIndex)
					i = sc;
				else
				{
					i = count - 1;
					// On an earlier page the candidate top starts as the first line of the page
					// after it.
					background = idx + 1;
					offset = 0;
				}
				for (; i >= 0; i--)
				{
					BookMarkInfo tmp = (BookMarkInfo) pi.lines.get(i);
					if (this.isHidden(tmp.text))
						continue;
					base += tmp.height;
					if (base > han)
					{
						if (i != 0)
						{
							this.entryIndex = offset;
							this.pageIndex = background;
							return true;
						}
						// A paragraph's first line is retested without its stageDis, so the screen
						// can still take it when only that extra spacing overflows.
						base -= AppSettings.stageDis;
						if (base > han)
						{
							this.entryIndex = offset;
							this.pageIndex = background;
							return true;
						}
					}
					background = idx;
					offset = i;
				}
				idx--;
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * True if any character is above a space and is neither a non-breaking nor an ideographic
	 * space.
	 */
	private boolean hasVisibleText(String lineText)
	{
		if (lineText == null || lineText.length() == 0)
			return false;
		for (int i = 0; i < lineText.length(); i++)
		{
			char ch = lineText.charAt(i);
			if ((ch == (char) 160) || (ch == ' ') || (ch == '\u3000') || (ch == '\r') || (ch == '\n')
							|| (ch <= ' '))
				continue;
			else
				return true;
		}
		return false;
	}

	/**
	 * Same as placeRunLeft, but each stored x is a character's centre (left edge plus half its
	 * advance), matching the CENTER alignment applyPaintSettings sets for centred text. In mode 1
	 * the hung glyph's x moves to the centre of its ink bounds less one gap, and the leftX here
	 * comes out at the fifth cell's left edge.
	 */
	private void placeRunCentered(int index, FloatList wordWidthMap,
			BookMarkInfo entry, float spacing, boolean ty, Rect firstWordSizeRect, Rect lastWordSizeRect)
	{
		int pageDifferCount = wordWidthMap.size();
		float[] lineWidthsX = new float[pageDifferCount * 2];

		float[] widthMap = wordWidthMap.getData();
		float lastAdvanceX = AppSettings.padLeft;
		for (int i = 0; i < pageDifferCount; i++)
		{
			lineWidthsX[i * 2] = widthMap[i] / 2 + lastAdvanceX;
			lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
		}
		if (firstWordSizeRect != null)
		{
			if (lastWordSizeRect != null)
			{
				if (ty && pageDifferCount > 2 && AppSettings.autoDis)
				{
					int totalWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
					float widthSum = 0;
					for (int i = 0; i < pageDifferCount; i++)
					{
						widthSum += widthMap[i];
					}
					spacing = (totalWidth - (widthSum - lastWordSizeRect.right + 2.0f)) / (pageDifferCount - 1);
					lastAdvanceX = AppSettings.padLeft;
					for (int i = 0; i < pageDifferCount; i++)
					{
						lineWidthsX[i * 2] = widthMap[i] / 2 + lastAdvanceX;
						lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
					}
				}
			}
			else
			{
				int idx = lineWidthsX.length - 2;
				lineWidthsX[idx] = lineWidthsX[idx] - widthMap[pageDifferCount - 1] / 2 + firstWordSizeRect.centerX() - spacing;
				if (ty && pageDifferCount > 1 && AppSettings.autoDis)
				{
					int totalWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
					float widthSum = 0;
					for (int i = 0; i < pageDifferCount; i++)
					{
						widthSum += widthMap[i];
					}
					spacing = (totalWidth - (widthSum - firstWordSizeRect.right + 2.0f)) / (pageDifferCount - 1);
					lastAdvanceX = AppSettings.padLeft;
					for (int i = 0; i < pageDifferCount; i++)
					{
						lineWidthsX[i * 2] = widthMap[i] / 2 + lastAdvanceX;
						lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
					}
				}
			}
		}
		else if (ty && pageDifferCount > 1 && AppSettings.autoDis)
		{
			int totalWidth = this.viewWidth - AppSettings.padLeft - AppSettings.padRight;
			float widthSum = 0;
			for (int i = 0; i < pageDifferCount; i++)
			{
				widthSum += widthMap[i];
			}
			try
			{
				char last = entry.text.charAt(entry.text.length() - 1);
				if (isClosingPunctuation(last))
				{
					Rect boundsRect = new Rect();
					textPaint.getTextBounds(new char[]{last}, 0, 1, boundsRect);
					widthSum = widthSum - boundsRect.right + 2.0f;
				}
			}
			catch (Exception e)
			{
			}
			spacing = (totalWidth - widthSum) / (pageDifferCount - 1);
			lastAdvanceX = AppSettings.padLeft;
			for (int i = 0; i < pageDifferCount; i++)
			{
				lineWidthsX[i * 2] = widthMap[i] / 2 + lastAdvanceX;
				lastAdvanceX = lastAdvanceX + widthMap[i] + spacing;
			}
		}
		entry.rightX = lastAdvanceX;
		if (lastAdvanceX > viewWidth - AppSettings.padRight)
			entry.rightX = viewWidth - AppSettings.padRight;
		if (index == 0 && pageDifferCount > 4)
		{
			entry.leftX = lineWidthsX[4] - widthMap[4] / 2;
		}
		else
			entry.leftX = AppSettings.padLeft;
		entry.positions = lineWidthsX;
	}

	/**
	 * Clears selection and pages, then reads from offset until one source line yields display
	 * lines; if none does before the end of the file, it steps backwards line by line instead. It
	 * then reads ahead until preloadCount display lines are loaded or the file ends, and finally
	 * points pageIndex/entryIndex at the display line holding offset. Every index is reset first,
	 * so callers must reset scrollOffset afterwards, as seekAndLoad does.
	 */
	private void loadPages(long offset) throws IOException
	{
		if (this.bookFile == null)
		{
			return;
		}

		if (offset < 0)
			offset = 0;
		long size = this.bookFile.getFileLength();
		if (offset > size)
			offset = size;
		this.clearSelection();
		this.pageIndex = 0;
		this.entryIndex = 0;
		this.loadedCount = 0;
		if (this.pages == null)
			this.pages = new ArrayList();
		else
			this.pages.clear();
		ChapterRange pi = null;
		this.bookFile.setPosition(offset);
		// For any non-zero offset the reader is repositioned with seekToPrevLineStart before the
		// first readPage.
		if (offset > 0)
			this.bookFile.seekToPrevLineStart();
		while (this.bookFile.getPosition() < size)
		{
			pi = this.readPage();
			if (pi != null && pi.lines != null)
			{
				this.pages.add(pi);
				this.loadedCount += pi.lines.size();
				break;
			}
		}
		if (pi == null)
		{
			// nothing readable after the offset: walk backwards line by line
			this.bookFile.setPosition(offset);
			while (true)
			{
				this.bookFile.seekToPrevLineStart();
				long position = this.bookFile.getPosition();
				pi = this.readPage();
				if (pi != null && pi.lines != null)
				{
					this.pages.add(pi);
					this.loadedCount += pi.lines.size();
					break;
				}
				// Stops once the backward walk reaches the file start without finding text.
				if (position <= 0)
					break;
				this.bookFile.setPosition(position);
			}
		}

		if (pi == null)
			return;

		while (this.loadedCount < this.preloadCount && this.bookFile.getPosition() < size)
		{
			ChapterRange next = this.readPage();
			if (next != null && next.lines != null)
			{
				this.pages.add(next);
				this.loadedCount += next.lines.size();
			}
		}

		int count = pages.size();
		for (int idx = 0; idx < count; idx++)
		{
			ChapterRange pi2 = (ChapterRange) pages.get(idx);
			// An offset before the first display line's start maps to that line, one at or after
			// the last line's end maps to the last line, and any other unmatched offset leaves
			// entry 0.
			if (offset >= pi2.start && offset < pi2.end)
			{
				ArrayList wcs = pi2.lines;
				int lineCount = wcs.size();
				this.entryIndex = 0;
				this.pageIndex = idx;
				for (int i = 0; i < lineCount; i++)
				{
					BookMarkInfo wc = (BookMarkInfo) wcs.get(i);
					if (wc.start <= offset && offset < wc.end)
					{
						this.entryIndex = i;
						this.pageIndex = idx;
						return;
					}
				}
				if (offset < ((BookMarkInfo) wcs.get(0)).start)
				{
					this.entryIndex = 0;
				}
				else
				{
					lineCount--;
					if (offset >= ((BookMarkInfo) wcs.get(lineCount)).end)
						this.entryIndex = lineCount;
				}
				return;
			}
			if (offset < pi2.start && offset >= size)
			{
				this.pageIndex = idx;
				this.entryIndex = 0;
				break;
			}
			size = pi2.end;
		}
	}

	/**
	 * True for ASCII digits and letters, the range 0xC0 to 0xFD, and each character in listWords.
	 */
	private boolean isWordChar(char lastChar)
	{
		char[] listWords = {'ā', 'á', 'ǎ', 'à', 'ē', 'é', 'ě', 'è', 'ī', 'í',
				'ǐ', 'ì', 'ō', 'ó', 'ǒ', 'ò', 'ū', 'ú', 'ǔ', 'ù', 'ǖ', 'ǘ',
				'ǚ', 'ǜ', 'ü', 'ê', '\u0251',
				(char) 0xe7c7, 'ń', 'ň', (char) 0xe7c8, '\u0261' };
		if (lastChar >= '0' && lastChar <= '9')
		{
			return true;
		}
		else if ((lastChar >= 'A' && lastChar <= 'Z'))
		{
			return true;
		}
		else if ((lastChar >= 'a' && lastChar <= 'z'))
		{
			return true;
		}
		else if ((lastChar >= 0xC0 && lastChar <= 0xFD))
		{
			return true;
		}
		else
		{
			for (int index = 0; index < listWords.length; index++)
			{
				if (lastChar == listWords[index])
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns false for every string, so no isHidden check in this class skips a line.
	 */
	private boolean isHidden(String listStr)
	{
		return false;
	}

	/**
	 * Trailing punctuation whose blank area after the ink is left out when a line is justified.
	 */
	private boolean isClosingPunctuation(char last)
	{
		return last == ',' || last == '.' || last == '\'' || last == '"'
			|| last == '?' || last == '!'
			|| last == '\uff0c' || last == '\u3002'
			|| last == 8220 || last == 8221
			|| last == '\uff1f' || last == '\uff01'
			|| last == 8216 || last == 8217
			|| last == '<' || last == '>' || last == '\u300a' || last == '\u300c' || last == '\u300d' || last == '\u300b'
			|| last == '?' || last == '\u3001' || last == ':' || last == '\uff1a';
	}

	/**
	 * Returns index unchanged while that page is loaded; otherwise reads from the end of the last
	 * page until a source line yields display lines, appends it and returns its index, or -1 at
	 * end of file. It appends at most one page per call, so callers must step forward one index at
	 * a time and pages must not be empty.
	 */
	private int ensurePage(int index) throws IOException
	{
		int size = this.pages.size();
		long length = this.bookFile.getFileLength();
		int last = size - 1;
		if (index <= last)
			return index;
		this.bookFile.setPosition(((ChapterRange) this.pages.get(last)).end);
		ChapterRange pi;
		do
		{
			if (this.bookFile.getPosition() >= length)
				return -1;
			pi = this.readPage();
		}
		while (pi == null || pi.lines == null);
		this.pages.add(pi);
		return this.pages.size() - 1;
	}

	/**
	 * Full-width and ASCII sentence terminators, plus CR and LF, end a sentence for nextSentence.
	 */
	private boolean isSentenceEnd(char c)
	{
		return c == '\u3002' || c == '\uff01' || c == '\uff1f' || c == '\uff1b' || c == '.' || c == '!' || c == '?'
				|| c == ';' || c == '\r' || c == '\n';
	}

	/**
	 * For a negative index, reads the source line before the first page and inserts it at position
	 * 0, returning 0, or -1 at the file start. Inserting shifts every page index by one, so
	 * pageIndex and selStartPage are incremented to keep pointing at the same ChapterRange.
	 */
	private int ensurePageBack(int index) throws IOException
	{
		if (index >= 0)
			return index;
		long start = ((ChapterRange) this.pages.get(0)).start;
		ChapterRange pi;
		do
		{
			if (start <= 0)
				return -1;
			this.bookFile.setPosition(start);
			this.bookFile.seekToPrevLineStart();
			start = this.bookFile.getPosition();
			pi = this.readPage();
		}
		while (pi == null || pi.lines == null);
		this.pages.add(0, pi);
		this.pageIndex++;
		if (this.selStartPage != -1)
			this.selStartPage++;
		return 0;
	}

	/**
	 * Scrolls toward the start in pixel mode. It starts at minus the visible part of the top line
	 * and adds heights upward until the sum reaches distance; that line becomes the top and the
	 * excess becomes a negative scrollOffset. Example: scrollOffset -40 and top line height 60
	 * give base -20; with distance 30, adding 60 yields 40, over 70, so scrollOffset becomes -70
	 * on the same line.
	 */
	private boolean scrollUpBy(int distance)
	{
		if (this.pages == null)
			return false;
		int size = this.pages.size();
		if (size == 0 || this.pageIndex >= size)
			return false;
		if (this.bookFile == null)
			return false;
		int covered = this.scrollOffset + this.currentLineHeight();
		try
		{
			int base = -covered;
			int target = -distance;
			int page = this.pageIndex;
			while (true)
			{
				page = this.ensurePageBack(page);
				if (page == -1)
				{
					// At the file start the top stays on the first line while the offset keeps
					// growing; once it exceeds a third of viewHeight the result turns false.
					this.entryIndex = 0;
					this.pageIndex = 0;
					this.scrollOffset -= distance;
					return Math.abs(this.scrollOffset) <= this.viewHeight / 3;
				}
				ChapterRange pi = (ChapterRange) this.pages.get(page);
				int count = pi.lines.size();
				int e = page == this.pageIndex ? this.entryIndex : count - 1;
				for (; e >= 0; e--)
				{
					BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
					if (this.isHidden(wc.text))
						continue;
					base += wc.height;
					int over = base - target;
					if (over >= 0)
					{
						this.scrollOffset = -over;
						this.entryIndex = e;
						this.pageIndex = page;
						return true;
					}
				}
				page--;
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * With a non-empty fontPath, loads the typeface through Typeface.createFromFile, called by
	 * reflection, when useSdcardFont is set; otherwise it restores the default typeface. A failed
	 * load is printed and leaves the current typeface. An empty path leaves the paint unchanged.
	 */
	private void applyTypeface()
	{
		if (AppSettings.fontPath != null && AppSettings.fontPath.trim().length() != 0)
		{
			if (AppSettings.useSdcardFont)
			{
				try
				{
					Class c = Class.forName("android.graphics.Typeface");
					Typeface typeface = (Typeface) c.getDeclaredMethod("createFromFile", String.class)
							.invoke(c, AppSettings.fontPath);
					textPaint.setTypeface(typeface);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				textPaint.setTypeface(null);
			}
		}
	}

	/**
	 * Pushes the AppSettings style into the paints; text size is defaultTextSize × textScale, so a
	 * base of 12 with scale 2.5 gives 30. underlinePaint is reset first, so every one of its
	 * settings is applied again. It ends with updateMetrics, which depends on the size and
	 * typeface set here.
	 */
	private void applyPaintSettings()
	{
		this.textPaint.setSubpixelText(true);
		this.textPaint.setLinearText(true);
		this.textPaint.setAntiAlias(AppSettings.isAntiAlias);
		this.textPaint.setFakeBoldText(AppSettings.bold);
		this.textPaint.setTextSize(defaultTextSize * textScale);
		this.textPaint.setColor(AppSettings.textColor);
		if (AppSettings.centerAlign)
			this.textPaint.setTextAlign(Paint.Align.CENTER);
		else
			this.textPaint.setTextAlign(Paint.Align.LEFT);
		applyTypeface();
		strokePaint.setColor(AppSettings.textColor);
		underlinePaint.reset();
		underlinePaint.setColor(AppSettings.textColor);
		underlinePaint.setAntiAlias(true);
		underlinePaint.setStyle(Paint.Style.STROKE);
		underlinePaint.setStrokeWidth(AppSettings.drawLineHeight);
		if (AppSettings.centerAlign)
			underlinePaint.setTextAlign(Paint.Align.CENTER);
		DashPathEffect effect = new DashPathEffect(new float[]{AppSettings.drawLineWidth, AppSettings.drawLineWidth}, 1);
		underlinePaint.setPathEffect(effect);
		updateMetrics();
	}

	/**
	 * Derives lineHeight and charWidth from the current paint. Example: ascent -27.8 and descent
	 * 7.3 give ceil(35.1) = 36, plus lineDis 8 makes 44. viewHeight shrinks by the rounded-up
	 * descent; setLayout assigns viewHeight just before this runs, so the reduction applies once
	 * per setLayout.
	 */
	private void updateMetrics()
	{
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		double ceil = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		double lineDis = AppSettings.lineDis;
		lineHeight = (int) (ceil + lineDis);
		lineDescent = (int) Math.ceil(fontMetrics.descent);
		viewHeight -= lineDescent;
		preloadCount = 200;
		if (preloadCount < 100)
			preloadCount = 100;
		float[] widths = new float[1];
		// Every full-width cell uses the advance of this single sample character.
		textPaint.getTextWidths("\u4e2d", widths);
		charWidth = widths[0];
	}

	/**
	 * Reads one source line, records its file range, applies the filter and lays it out. Returns
	 * null when reading or layout fails or no display line has visible text; callers loop past
	 * nulls until the file position reaches the end.
	 */
	private ChapterRange readPage()
	{
		ChapterRange pi = null;
		try
		{
			long lineStart = this.bookFile.getPosition();
			String text = this.bookFile.readLine();
			long lineEnd = this.bookFile.getPosition();
			String filtered = textFilter != null ? textFilter.applyRules(text) : text;
			ArrayList lines = this.layoutText(lineStart, lineEnd, filtered);
			if (lines != null && lines.size() > 0)
			{
				pi = new ChapterRange();
				pi.start = lineStart;
				pi.end = lineEnd;
				pi.lines = lines;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Starting offset that hides the top line's spacing above the screen: -lineDis, and also
	 * -stageDis when the top is a paragraph's first line. With lineDis 8 and stageDis 20 that is
	 * -28 at entry 0 and -8 otherwise.
	 */
	private int scrollBaseline()
	{
		int startEntry = this.entryIndex;
		int base = 0 - AppSettings.lineDis;
		if (startEntry == 0)
		{
			try
			{
				base -= AppSettings.stageDis;
			}
			catch (Exception e)
			{
			}
		}
		return base;
	}

	// number of lines of the selection page and the following pages that lie beyond one screen
	private int countLinesBeyondPage()
	{
		if (this.pages == null)
			return 0;
		int size = this.pages.size();
		if (size == 0 || this.selStartPage >= size)
			return 0;
		int count = 0;
		int used = 0;
		for (int page = this.selStartPage; page < size; page++)
		{
			ChapterRange pi = (ChapterRange) this.pages.get(page);
			int e = page == this.selStartPage ? this.entryIndex + 1 : 0;
			int lineCount = pi.lines.size();
			for (; e < lineCount; e++)
			{
				BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
				if (!this.isHidden(wc.text))
				{
					used += wc.height;
					if (used > this.viewHeight)
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * Reads more source lines after the last page until at least five display lines lie beyond one
	 * screen or the file ends, so nextSentence can continue into later pages.
	 */
	private void preloadForSelection()
	{
		if (countLinesBeyondPage() >= 5)
			return;
		try
		{
			long length = this.bookFile.getFileLength();
			this.bookFile.setPosition(((ChapterRange) this.pages.get(this.pages.size() - 1)).end);
			while (this.bookFile.getPosition() < length)
			{
				ChapterRange pi = this.readPage();
				if (pi != null && pi.lines != null)
				{
					this.pages.add(pi);
					if (countLinesBeyondPage() >= 5)
						return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * -1 in every field means no selection; nextSentence starts a new one from the top line when
	 * it sees this.
	 */
	private void clearSelection()
	{
		this.selStartPage = -1;
		this.selStartEntry = -1;
		this.selStartChar = -1;
		this.selEndEntry = -1;
		this.selEndChar = -1;
	}

	/**
	 * Moves the top to the selection's first line, in page mode, when the selection is not fully
	 * on screen.
	 */
	private void ensureSelectionVisible()
	{
		if (!this.isSelectionVisible())
		{
			this.pageIndex = this.selStartPage;
			this.entryIndex = this.selStartEntry;
			this.fixedOffset = false;
			this.scrollOffset = this.scrollBaseline();
		}
	}

	/**
	 * Stacks lines from the top to find the last page and entry reached within viewHeight, then
	 * checks the selection against that range. A selection starting above the top entry is not
	 * visible; one on the last reached page must end before the line that crossed the bottom.
	 */
	private boolean isSelectionVisible()
	{
		if (this.pages == null || this.pages.size() == 0)
			return false;
		int size = this.pages.size();
		int lastPage = this.pageIndex;
		int lastEntry = 0;
		int used = 0;
		boolean full = false;
		for (int page = this.pageIndex; page < size; page++)
		{
			lastPage = page;
			ChapterRange pi = (ChapterRange) this.pages.get(page);
			int e = page == this.pageIndex ? this.entryIndex : 0;
			int count = pi.lines.size();
			while (e < count)
			{
				BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
				if (this.isHidden(wc.text))
				{
					e++;
					continue;
				}
				used += wc.height;
				if (used < this.viewHeight)
				{
					lastEntry = e;
					e++;
					continue;
				}
				lastEntry = e;
				full = true;
				break;
			}
			if (full)
				break;
		}
		if (this.selStartPage >= this.pageIndex && this.selStartPage <= lastPage)
		{
			if (this.selStartPage == this.pageIndex)
			{
				if (this.selStartEntry < this.entryIndex)
					return false;
				return this.selStartPage != lastPage || this.selEndEntry < lastEntry;
			}
			return this.selStartPage != lastPage || this.selEndEntry < lastEntry;
		}
		return false;
	}

	/**
	 * Visible height of the top line: in pixel mode its full height, including stageDis for a
	 * paragraph's first line; in page mode lineHeight without lineDis.
	 */
	private int currentLineHeight()
	{
		if (this.fixedOffset)
		{
			if (this.entryIndex == 0)
				return this.lineHeight + AppSettings.stageDis;
			return this.lineHeight;
		}
		return this.lineHeight - AppSettings.lineDis;
	}

	/**
	 * Length captured when the file was opened.
	 */
	public long getTotalLength()
	{
		return this.totalLength;
	}

	/**
	 * Converts a percentage to a file position, e.g. 12.5 of 2,000,000 gives 250,000, clamps it
	 * and reloads there.
	 */
	public void seekPercent(double percent)
	{
		if (this.bookFile == null)
		{
			return;
		}
		long size = this.bookFile.getFileLength();
		long position = (long) (size * percent / 100);
		if (position < 0)
			position = 0;
		try
		{
			seekAndLoad(position > this.bookFile.getFileLength() ? this.bookFile
					.getFileLength()
					: position);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ignores non-positive sizes. Stores the size and text scale and reapplies the paints, then
	 * reloads when the size changed or keepPos is set; with keepPos the current top line's start
	 * becomes charOffset, so the same text stays at the top after relayout. viewHeight must be
	 * assigned before applyPaintSettings because updateMetrics shortens it. It always ends in page
	 * mode with no selection.
	 */
	public void setLayout(float textSize, int width, int height, boolean keepPos)
	{
		if (width <= 0 || height <= 0)
			return;
		boolean reLayout = width != this.lastWidth || height != this.lastHeight;
		this.lastWidth = width;
		this.lastHeight = height;
		this.viewWidth = width;
		this.viewHeight = height;
		this.textScale = textSize;
		this.applyPaintSettings();
		try
		{
			if (keepPos)
			{
				long pos = this.getCurrentOffset();
				if (pos != this.charOffset)
				{
					this.charOffset = pos;
					reLayout = true;
				}
				if (this.charOffset < 0)
					this.charOffset = 0;
				if (this.charOffset > this.bookFile.getFileLength())
				{
					this.charOffset = this.bookFile.getFileLength();
				}
			}
			if (reLayout || keepPos)
			{
				this.seekAndLoad(this.charOffset);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.clearSelection();
		this.fixedOffset = false;
		this.scrollOffset = scrollBaseline();
	}

	/**
	 * Read by scrollForward to choose its success rule.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Clamps offset to [0, file length] and reloads pages there.
	 */
	public void seekTo(long offset)
	{
		if (this.bookFile == null)
			return;
		if (offset < 0)
			offset = 0;
		try
		{
			seekAndLoad(offset > this.bookFile.getFileLength() ? this.bookFile.getFileLength() : offset);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with seekAndLoad, so drawing never sees pages being rebuilt.
	 */
	public synchronized void draw(Canvas canvas, Paint paint, boolean consumedLongPress)
	{
		if (this.suspended)
			return;
		this.drawPage(canvas, consumedLongPress);
	}

	/**
	 * Only stores the filter; applyTextFilter also reloads so the filter takes effect.
	 */
	public void setTextFilter(RuleStore filter)
	{
		this.textFilter = filter;
	}

	/**
	 * Affects only lines laid out after the call.
	 */
	public void setSearchKeyword(String keyword)
	{
		this.searchKeyword = keyword;
	}

	/**
	 * The percentage is cast to int and so truncated, e.g. 37.9 becomes 37.
	 */
	public void updateAnnotation(String s, String s1, String s2, Paint paint)
	{
		annotator.setContent(s, s1, s2, (int) getPercent(), paint);
	}

	/**
	 * Clears the offset, moves back one screen through scrollBackward, and then sets the baseline
	 * offset for the new top line.
	 */
	public boolean prevPage(boolean keepOne)
	{
		this.fixedOffset = false;
		this.scrollOffset = 0;
		boolean result = scrollBackward(-this.viewHeight, keepOne);
		this.scrollOffset = scrollBaseline();
		return result;
	}

	/**
	 * Values at or above 100 go to gotoEnd so the last screen shows text rather than starting at
	 * the file end.
	 */
	public void gotoPercent(double percent)
	{
		if (this.bookFile == null)
			return;
		if (percent > 100.0)
			percent = 100.0;
		if (percent >= 100.0)
			gotoEnd();
		else
			seekPercent(percent);
	}

	/**
	 * Reloads from charOffset, the stored anchor, not from the current top line; failures are
	 * ignored.
	 */
	public void applyTextFilter(RuleStore filter)
	{
		setTextFilter(filter);
		try
		{
			seekAndLoad(this.charOffset);
		}
		catch (Exception e)
		{
		}
	}

	public boolean isReady()
	{
		return this.ready;
	}

	/**
	 * Switches to pixel mode and scrolls forward without keeping a line.
	 */
	public boolean scrollDown(int distance)
	{
		this.fixedOffset = true;
		return scrollForward(distance, false);
	}

	/**
	 * Starts from the baseline offset so the screen height is measured from the top line's visible
	 * edge, then resets the offset for the new top.
	 */
	public boolean nextPage(boolean keepOne)
	{
		this.fixedOffset = false;
		this.scrollOffset = scrollBaseline();
		boolean result = scrollForward(this.viewHeight, keepOne);
		this.scrollOffset = scrollBaseline();
		return result;
	}

	/**
	 * Closes the reader and drops pages; bookFile is cleared only when closing succeeded, and the
	 * public methods check for null afterwards.
	 */
	public void close()
	{
		if (this.bookFile != null)
		{
			try
			{
				this.bookFile.close();
				this.bookFile = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (this.pages != null)
		{
			this.pages.clear();
			this.pages = null;
		}
		this.loadedCount = 0;
		this.pageIndex = 0;
		this.entryIndex = 0;
	}

	/**
	 * Switches to pixel mode before scrolling back by distance.
	 */
	public boolean scrollUp(int distance)
	{
		this.fixedOffset = true;
		return scrollUpBy(distance);
	}

	/**
	 * Scales the remaining height by the fraction of the file before the top line: viewHeight
	 * 1000, currentScrollY 200 and offset 500 of 2000 give 800 × 0.25 = 200.
	 */
	public float computeScrollPosition(int currentScrollY)
	{
		if (this.bookFile == null)
			return 0;
		long cur;
		long size;
		int height;
		try
		{
			cur = this.getCurrentStart();
			size = this.bookFile.getFileLength();
			height = this.viewHeight;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		return (height - currentScrollY) * ((float) cur / size);
	}

	/**
	 * Reformats only when the position changed or lastPos is still 0; "###0.00" turns 12.3456 into
	 * "12.35".
	 */
	public String getPercentText()
	{
		if (this.bookFile == null)
		{
			percentText = "0.0";
		}
		else
		{
			double pos = getCurrentOffset();
			if (lastPos == 0.0 || lastPos != pos)
			{
				percentText = percentFormat.format(getPercent() * 1.0);
				if (percentText == null || percentText.trim().length() == 0)
					percentText = "0.0";
			}
			lastPos = pos;
		}
		return percentText;
	}

	/**
	 * Top line offset as a percentage of the file length, e.g. 250,000 of 2,000,000 gives 12.5.
	 */
	public double getPercent()
	{
		if (this.bookFile == null)
			return 0.0;
		double pos;
		long size;
		try
		{
			pos = getCurrentOffset();
			size = this.bookFile.getFileLength();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0.0;
		}
		double total = size;
		return pos * 100.0 / total;
	}

	public String getSearchKeyword()
	{
		return this.searchKeyword;
	}

	/**
	 * Start offset of the top display line, or 0 when no page is loaded.
	 */
	public long getCurrentOffset()
	{
		if (this.pages != null && this.pages.size() != 0 && this.pageIndex >= 0 && this.pageIndex < this.pages.size())
			return ((BookMarkInfo) ((ChapterRange) this.pages.get(this.pageIndex)).lines.get(this.entryIndex)).start;
		return 0;
	}

	public void onHighlightStart()
	{
		if (!selecting)
			return;
	}

	public void onHighlightEnd()
	{
		if (!selecting)
			return;
	}

	// selects the next sentence after the current selection and returns its text
	public String nextSentence()
	{
		this.fixedOffset = false;
		this.scrollOffset = 0;
		StringBuilder builder = new StringBuilder();
		if (this.selStartPage == -1)
		{
			this.selStartPage = this.pageIndex;
			this.selStartEntry = this.entryIndex;
			this.selStartChar = 0;
		}
		else
		{
			this.selStartEntry = this.selEndEntry;
			this.selStartChar = this.selEndChar + 1;
			this.selEndChar = -1;
			this.selEndEntry = -1;
		}
		this.selecting = true;
		int page = this.selStartPage;
		int charIndex = this.selStartChar;
		// Loads a few screens ahead first, because pages read later are not seen by this loop,
		// whose size is taken once.
		this.preloadForSelection();
		int size = this.pages.size();
		while (page < size)
		{
			ChapterRange pi = (ChapterRange) this.pages.get(page);
			int e;
			if (page == this.selStartPage)
			{
				e = this.selStartEntry;
			}
			else
			{
				this.selStartPage = page;
				this.selStartEntry = 0;
				this.selStartChar = 0;
				e = 0;
			}
			int count = pi.lines.size();
			boolean ended = false;
			while (e < count && !ended)
			{
				this.selEndEntry = e;
				char[] chars = ((BookMarkInfo) pi.lines.get(e)).text.toCharArray();
				// If the previous sentence ended on a line's last character, charIndex is past the
				// end here and the loop moves straight to the next line.
				while (charIndex < chars.length)
				{
					builder.append(chars[charIndex]);
					this.selEndChar = charIndex;
					if (isSentenceEnd(chars[charIndex]))
					{
						ended = true;
						break;
					}
					charIndex++;
				}
				if (!ended)
				{
					e++;
					charIndex = 0;
				}
			}
			if (ended || builder.length() > 0)
			{
				String s = builder.toString();
				builder.setLength(0);
				this.ensureSelectionVisible();
				return s;
			}
			page++;
		}
		this.ensureSelectionVisible();
		return null;
	}

	/**
	 * Moves the top to the selection's first line if it is on screen, then ends selection mode and
	 * clears the indexes.
	 */
	public void endSelection()
	{
		if (this.isSelectionVisible())
		{
			this.pageIndex = this.selStartPage;
			this.entryIndex = this.selStartEntry;
			this.fixedOffset = false;
			this.scrollOffset = this.scrollBaseline();
		}
		this.selecting = false;
		this.clearSelection();
	}

	/**
	 * Stacks lines from scrollOffset and returns the start offset of the last line that fits
	 * within viewHeight - 2; for example with offset 0 and lines of 60 on a 1000 px view, 16 lines
	 * fit and the 16th line's start is returned.
	 */
	public long getPageEndOffset()
	{
		if (this.pages != null && this.pages.size() != 0 && this.pageIndex >= 0 && this.pageIndex < this.pages.size())
		{
			int limit = this.viewHeight - 2;
			int used = this.scrollOffset;
			int startEntry = this.entryIndex;
			long offset = ((BookMarkInfo) ((ChapterRange) this.pages.get(this.pageIndex)).lines.get(startEntry)).start;
			int size = this.pages.size();
			boolean done = false;
			for (int page = this.pageIndex; page < size; page++)
			{
				ChapterRange pi = (ChapterRange) this.pages.get(page);
				int e = page == this.pageIndex ? startEntry : 0;
				int count = pi.lines.size();
				for (; e < count; e++)
				{
					BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
					if (!this.isHidden(wc.text))
					{
						used += wc.height;
						if (used >= limit)
						{
							done = true;
							break;
						}
						offset = wc.start;
					}
				}
				if (done)
					return offset;
			}
			return offset;
		}
		return 0;
	}

	/**
	 * Concatenates the text of the lines that fit on screen; a newline is added only after a whole
	 * ChapterRange was used, so it separates source lines, not display lines.
	 */
	public String getPageText()
	{
		if (this.pages != null && this.pages.size() != 0)
		{
			StringBuilder builder = new StringBuilder();
			int height = this.viewHeight;
			int used = this.scrollOffset;
			int startEntry = this.entryIndex;
			int size = this.pages.size();
			boolean full = false;
			for (int page = this.pageIndex; page < size; page++)
			{
				ChapterRange pi = (ChapterRange) this.pages.get(page);
				int e = page == this.pageIndex ? startEntry : 0;
				int count = pi.lines.size();
				while (e < count)
				{
					BookMarkInfo wc = (BookMarkInfo) pi.lines.get(e);
					if (this.isHidden(wc.text))
					{
						e++;
						continue;
					}
					used += wc.height;
					if (used < height)
					{
						builder.append(wc.text);
						e++;
						continue;
					}
					full = true;
					break;
				}
				if (full)
					break;
				builder.append("\n");
			}
			return builder.toString();
		}
		return "";
	}

	/**
	 * Loads pages at the end of the file, then moves back half a screen so the final lines appear
	 * instead of a nearly empty page.
	 */
	public void gotoEnd()
	{
		seekPercent(100.0);
		this.fixedOffset = false;
		this.scrollOffset = 0;
		scrollBackward(-this.viewHeight / 2, false);
		this.scrollOffset = scrollBaseline();
	}

	/**
	 * Returns the shared PageText that updateAnnotation fills with the current percentage.
	 */
	public PageText getAnnotator()
	{
		return this.annotator;
	}
}
