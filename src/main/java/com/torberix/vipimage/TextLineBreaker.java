/*
 * Breaks one run of text into lines that fit a given pixel width and appends one GlyphBatch per
 * line to a caller-owned list. layoutText walks the text from index 0; each layoutLine call
 * consumes one line and returns the index where the next begins, or -1 at the end. Breaks respect
 * configurable sets of punctuation that may not start or end a line, and createLine hands each
 * segment to a left-edge or midpoint builder that computes per-character x positions, optionally
 * stretching the gaps to justify. heightOffset, lineCount and atLineStart carry over from line to
 * line, so lines must be built in text order.
 */
package com.torberix.vipimage;

import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;

public class TextLineBreaker {
	private TextPaint paint = null;
	private int textLength;
	private String text;
	/**
	 * Added to local character indices when each batch's origin values are recorded.
	 */
	private int startOffset = 0;
	private int indent = 0;
	private int lineWidth = 0;
	private TextRun source;
	private ArrayList lines;
	/**
	 * Advance width of each character, indexed like text; charSpacing is added on top of each one.
	 */
	private float[] charWidths;
	private float charSpacing;
	private int lineCount;
	/**
	 * Running total that each built line raises by its startX (plus alignLine's margins for
	 * sourceType 2); getHeightOffset exposes it.
	 */
	private int heightOffset;
	/**
	 * True for the first line of the run and after each newline; it adds stageDis to the indent
	 * and marks the next batch as selected.
	 */
	private boolean atLineStart = true;
	
    /**
     * These defaults are replaced in the constructor by AppSettings.tailBiaodian and
     * AppSettings.headBiaodian.
     */
    private String noStartChars = "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0";
	private String noEndChars = "$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5";

	/**
	 * Lays out one line starting at startLine and returns the next line's start, or -1 when
	 * startLine is past the end or the last character was placed. Widths plus charSpacing
	 * accumulate from the left and right padding; the line ends at a newline, which is consumed,
	 * or when the total minus one trailing charSpacing exceeds lineWidth.
	 */
	private int layoutLine(int startLine) {
		if (startLine >= textLength) {
			return -1;
		}
		float currentLineWidth = AppSettings.padLeft + AppSettings.padRight;
		char preChar = startLine >= textLength ? 0 : text.charAt(startLine);
		// A paragraph's first line gets stageDis on top of the indent; later lines use the indent
		// alone.
		int lineStart = atLineStart ? AppSettings.stageDis +indent  : indent;
		char curChar;
		float curCharWidth;
		
		boolean housePunctuation = AppSettings.autoDis;
		
		for (int lineEnd = startLine; lineEnd < textLength; lineEnd++) {
			curChar = text.charAt(lineEnd);
			curCharWidth = charWidths[lineEnd] + charSpacing;

			if (curChar == '\n') {
				createLine(startLine, lineEnd, lineStart, null, null, false);
				atLineStart = true;
				return lineEnd + 1;
			} else {
				
				currentLineWidth += curCharWidth;
				if (currentLineWidth - charSpacing > lineWidth) {
					// Normally the overflowing character opens the next line; if even the first
					// character overflows it stays, so each call advances by at least one.
					int returnValue = lineEnd == startLine ? lineEnd + 1 : lineEnd;
					char autoCurChar = curChar;
					Rect preCharBounds = null;
					Rect curCharBounds = null;
					int housePunctBackStep = 0;
					
					// Punctuation rules apply only when at least two characters precede the
					// overflowing one on this line.
					if(lineEnd>startLine+1){
						boolean isNoStart = isNoLineStart(curChar);
						boolean isNoEnd = isNoLineEnd(preChar);
						// A forbidden line-start character is pulled onto this line (step 1); with
						// autoDis on and the next character also forbidden, both come in (step 3).
						// Example: startLine 0, overflow at 10 with characters 10 and 11 forbidden
						// gives returnValue 12. Otherwise, with autoDis on, a forbidden line-end
						// character before the break is pushed down (step 2).
						if(isNoStart){
							housePunctBackStep = 1;
							returnValue++;
							// lineEnd < textLength - 1 keeps returnValue, now lineEnd + 1, a valid
							// index.
							if (housePunctuation&&lineEnd<textLength-1&&isNoLineStart(text.charAt(returnValue))) {
								returnValue++;
								housePunctBackStep = 3;
								autoCurChar = text.charAt(returnValue-1);
							}
						}else if(housePunctuation&&isNoEnd){
							housePunctBackStep = 2;
							returnValue--;
						}
					}
					
					// Ink bounds of the pulled-in punctuation are measured so the builders can
					// squeeze it in: one rectangle for step 1, two for step 3, none otherwise.
					if(1 == housePunctBackStep){
						preCharBounds = new Rect();
						paint.getTextBounds(new char[]{curChar}, 0, 1, preCharBounds);
					}else if(3 == housePunctBackStep){
						preCharBounds = new Rect();
						paint.getTextBounds(new char[]{curChar}, 0, 1, preCharBounds);
						curCharBounds = new Rect();
						paint.getTextBounds(new char[]{autoCurChar}, 0, 1, curCharBounds);
					}
					
					createLine(startLine, returnValue, lineStart, preCharBounds, curCharBounds, true);
					return returnValue;
				}
				// Reaching the last character without overflow emits the final line and falls
				// through to -1, which ends layoutText's loop.
				if (lineEnd == textLength - 1) {
					createLine(startLine, textLength, lineStart, null, null, false);
					break;
				}
				preChar = curChar;
			}
		}
		return -1;
	}
	
	/**
	 * Takes the run's paint and label, precomputed widths and starting counters; every built batch
	 * is appended to the caller's lines list.
	 */
	public TextLineBreaker(ArrayList lines, TextRun run, float[] charWidths,
			float charSpacing, int startOffset, int lineCount,
			int heightOffset, int indent, int lineWidth) {
		this.startOffset = startOffset;
		this.lineCount = lineCount;
		this.heightOffset = heightOffset;
		this.indent = indent;
		this.paint = run.paint;
		this.lineWidth = lineWidth;
		this.lines = lines;
		this.source = run;
		this.text = run.label;

		this.charWidths = charWidths;
		this.charSpacing = charSpacing;
		textLength = text.length();
		
		noStartChars = AppSettings.tailBiaodian;
		noEndChars = AppSettings.headBiaodian;

	}
	
	/**
	 * Picks the midpoint or left-edge builder from AppSettings.centerAlign; both return null and
	 * add nothing for an invalid or blank segment.
	 */
	private GlyphBatch createLine(int start, int end, int startX,
			Rect paddingLeftTop, Rect paddingRightBottom, boolean autoMove) {
		if(AppSettings.centerAlign){
			return buildCenteredLine(start,end,startX,paddingLeftTop,paddingRightBottom,autoMove);
		}else{
			return buildLine(start,end,startX,paddingLeftTop,paddingRightBottom,autoMove);
		}
	}

	private boolean isNoLineStart(char ch){
		return noStartChars.indexOf(String.valueOf(ch)) >= 0 ? true : false;
	}
	
	private boolean isNoLineEnd(char ch){
		return noEndChars.indexOf(String.valueOf(ch)) >= 0 ? true : false;
	}
	
	/**
	 * Only for batches whose sourceType is 2: moves every stored x right by half the space between
	 * letterSpacing and lineWidth - padRight, then updates letterSpacing, lineHeight and the
	 * running heightOffset. Example: lineWidth 400, padRight 20, letterSpacing 200 gives a shift
	 * of 90.
	 */
	private void alignLine(GlyphBatch batch) {
		if (batch.sourceType != 2) {
			return;
		}
		int charCnt = batch.getLength();
		float width = (lineWidth - AppSettings.padRight - batch.letterSpacing) / 2;
		float[] widths = batch.getCharWidths();
		
		for (int i = 0; i < charCnt; i++) {
			widths[i * 2] = widths[i * 2] + width;
		}
		batch.setCharWidths(widths);
		
		batch.marginLeft = 0;
		batch.lineHeight = width;
		batch.letterSpacing = batch.letterSpacing + width;
		if (batch.selected) {
			batch.marginTop = AppSettings.padTopTitle;
		}
		// marginLeft is 0 by now, so this adds only marginTop, which is padTopTitle when the batch
		// opens a paragraph.
		batch.lineStart += batch.marginLeft + batch.marginTop;
		heightOffset += (batch.marginLeft + batch.marginTop);
		batch.charStart = heightOffset;
	}
	
	/**
	 * Builds a batch for text[start, end) with each character's left-edge x in the even slots of a
	 * 2·n array, starting at padLeft and advancing by width plus charSpacing. On an invalid or
	 * whitespace-only range it returns null, leaving the list and counters untouched.
	 */
	private GlyphBatch buildLine(int start, int end, int startX,
			Rect paddingLeftTop, Rect paddingRightBottom, boolean autoAlignMode) {
		String subString = null;
		try{
			subString = text.substring(start, end);
		}catch(Exception e){
			
		}
		if(subString == null){
			return null;
		}
		if (subString.trim().length() <= 0) {
			return null;
		}
		int charCnt = subString.length();
		GlyphBatch batch = new GlyphBatch();
		batch.sourceType = source.offset;
		batch.paint = source.paint;
		batch.setText(subString);
		float[] positions = new float[charCnt * 2];
		
		// Origins record the segment's absolute start and end; startOffset 100, start 20 and 5
		// characters give 120 and 125.
		batch.setOriginX(startOffset + (start));
		batch.setOriginY(startOffset + (start) + charCnt);

		float currentX = AppSettings.padLeft;
		int i =0;
		
		for (i = 0; i < charCnt; i++) {
			positions[i * 2] = currentX;
			currentX += charWidths[start + i] + charSpacing;
		}
		
		// Three cases follow: two bounds (step 3), one bound (step 1), or none (ordinary or step-2
		// break); justification needs autoAlignMode and autoDis.
		if (paddingLeftTop != null) {
			if (paddingRightBottom != null) {
				if (autoAlignMode&&charCnt > 2&&AppSettings.autoDis) {
					currentX = lineWidth- AppSettings.padLeft-AppSettings.padRight;
					float curWidth = 0;
					for (i = 0; i< charCnt; i++) {
						curWidth += charWidths[start + i];
					}
					// Spreads free width over the n - 1 gaps, counting the pulled-in mark as
					// narrower by its ink right edge minus 2. Example: free 300, widths 280, right
					// edge 10, 5 characters: (300 - 272) / 4 = 7 per gap.
					float alignWidth = (currentX - (curWidth-paddingRightBottom.right+ 2)) / (charCnt - 1);
					currentX = AppSettings.padLeft;
					for (i = 0; i < charCnt; i++) {
						positions[i * 2] = currentX;
						currentX += charWidths[start + i] + alignWidth;
					}
				}
			}else{
				// The pulled-in last character moves left by its ink left edge plus charSpacing;
				// this holds only when no justification recomputes the positions.
				int lastIndex = (charCnt - 1) * 2;
				positions[lastIndex] = positions[lastIndex]
						-paddingLeftTop.left-charSpacing;
				if (autoAlignMode&&charCnt > 1&&AppSettings.autoDis) {
					currentX = lineWidth- AppSettings.padLeft-AppSettings.padRight;
					float curWidth = 0;
					for (i = 0; i< charCnt; i++) {
						curWidth += charWidths[start + i];
					}
					float alignWidth = (currentX - (curWidth-paddingLeftTop.right+ 2)) / (charCnt - 1);
					currentX = AppSettings.padLeft;
					for (i = 0; i < charCnt; i++) {
						positions[i * 2] = currentX;
						currentX += charWidths[start + i] + alignWidth;
					}
				}
			}
		}else{
			if (autoAlignMode&&charCnt > 1&&AppSettings.autoDis) {
				currentX = lineWidth - AppSettings.padLeft - AppSettings.padRight;
				float curWidth = 0;
				for (i = 0; i < charCnt; i++) {
					curWidth += charWidths[start + i];
				}
				// 行尾为标点符号时，按标点的实际宽度调整总宽度
				try {
					char lastChar = subString.charAt(charCnt - 1);
					if (isPunctuation(lastChar)){
						Rect lastCharPos = new Rect();
						paint.getTextBounds(new char[] { lastChar }, 0, 1, lastCharPos);
						curWidth = curWidth - lastCharPos.right + 2;
					}
				} catch (Exception e) {}
				// Example: free width 300 and 10 characters of total width 270 give a gap of 30 /
				// 9, about 3.33.
				float alignWidth = (currentX - curWidth) / (charCnt - 1);
				currentX = AppSettings.padLeft;
				for (i = 0; i < charCnt; i++) {
					positions[i * 2] = currentX;
					currentX += charWidths[start + i] + alignWidth;
				}
			} 
		}
		// letterSpacing records where the pen stopped, capped at lineWidth - padRight.
		batch.setCharWidths(positions);
		batch.lineEnd = heightOffset;
		batch.lineStart = startX;
		batch.letterSpacing = currentX;
		if (currentX > lineWidth - AppSettings.padRight) {
			batch.letterSpacing = lineWidth - AppSettings.padRight;
		}
		// heightOffset grows by startX for every built line, and charStart stores the new total.
		heightOffset += startX;
		batch.charStart = heightOffset;
		batch.selected = atLineStart;
		
		// A paragraph's first line with more than four characters takes positions[4], the third
		// character's x; other lines take padLeft.
		batch.lineHeight = (atLineStart && charCnt > 4) ? positions[4] : AppSettings.padLeft;
		// Runs before the batch is stored, so sourceType-2 lines enter the list already shifted.
		alignLine(batch);
		
		lines.add(batch);
		lineCount++;
		// Clearing the flag here means only a paragraph's first built line is selected and
		// indented with stageDis.
		atLineStart = false;
		return batch;
	}
	
	/**
	 * Same flow as buildLine, but each stored x is the character's midpoint, its cell start plus
	 * half its width, rather than its left edge.
	 */
	private GlyphBatch buildCenteredLine(int start, int end, int startX,
			Rect paddingLeftTop, Rect paddingRightBottom, boolean autoAlignMode) {
		String subString = null;
		try{
			subString = text.substring(start, end);
		}catch(Exception e){
			
		}
		if(subString == null){
			return null;
		}
		if (subString.trim().length() <= 0) {
			return null;
		}
		int charCnt = subString.length();
		GlyphBatch batch = new GlyphBatch();
		batch.sourceType = source.offset;
		batch.paint = source.paint;
		batch.setText(subString);
		float[] positions = new float[charCnt * 2];
		
		batch.setOriginX(startOffset + (start));
		batch.setOriginY(startOffset + (start) + charCnt);

		float currentX = AppSettings.padLeft;
		int i =0;
		
		for (i = 0; i < charCnt; i++) {
			positions[i * 2] = currentX + charWidths[start + i] / 2;
			currentX += charWidths[start + i] + charSpacing;
		}
		
		if (paddingLeftTop != null) {
			if (paddingRightBottom != null) {
				if (autoAlignMode&&charCnt > 2&&AppSettings.autoDis) {
					currentX = lineWidth- AppSettings.padLeft-AppSettings.padRight;
					float curWidth = 0;
					for (i = 0; i< charCnt; i++) {
						curWidth += charWidths[start + i];
					}
					float alignWidth = (currentX - (curWidth-paddingRightBottom.right+ 2)) / (charCnt - 1);
					currentX = AppSettings.padLeft;
					for (i = 0; i < charCnt; i++) {
						positions[i * 2] = currentX + charWidths[start + i] / 2;
						currentX += charWidths[start + i] + alignWidth;
					}
				}
			}else{
				int lastIndex = (charCnt - 1) * 2;
				// The pulled-in last character is placed at its cell's left edge plus the center
				// of its ink bounds, less charSpacing.
				positions[lastIndex] = positions[lastIndex]-charWidths[start + charCnt - 1] / 2 +paddingLeftTop.centerX()-charSpacing;
				if (autoAlignMode&&charCnt > 1&&AppSettings.autoDis) {
					currentX = lineWidth- AppSettings.padLeft-AppSettings.padRight;
					float curWidth = 0;
					for (i = 0; i< charCnt; i++) {
						curWidth += charWidths[start + i];
					}
					float alignWidth = (currentX - (curWidth-paddingLeftTop.right+ 2)) / (charCnt - 1);
					currentX = AppSettings.padLeft;
					for (i = 0; i < charCnt; i++) {
						positions[i * 2] = currentX + charWidths[start + i] / 2;
						currentX += charWidths[start + i] + alignWidth;
					}
				}
			}
		}else{
			if (autoAlignMode&&charCnt > 1&&AppSettings.autoDis) {
				currentX = lineWidth - AppSettings.padLeft - AppSettings.padRight;
				float curWidth = 0;
				for (i = 0; i < charCnt; i++) {
					curWidth += charWidths[start + i];
				}
				// 行尾为标点符号时，按标点的实际宽度调整总宽度
				try {
					char lastChar = subString.charAt(charCnt - 1);
					if (isPunctuation(lastChar)){
						Rect lastCharPos = new Rect();
						paint.getTextBounds(new char[] { lastChar }, 0, 1, lastCharPos);
						curWidth = curWidth - lastCharPos.right + 2;
					}
				} catch (Exception e) {}
				float alignWidth = (currentX - curWidth) / (charCnt - 1);
				currentX = AppSettings.padLeft;
				for (i = 0; i < charCnt; i++) {
					positions[i * 2] = currentX + charWidths[start + i] / 2;
					currentX += charWidths[start + i] + alignWidth;
				}
			} 
		}
		batch.setCharWidths(positions);
		batch.lineEnd = heightOffset;
		batch.lineStart = startX;
		batch.letterSpacing = currentX;
		if (currentX > lineWidth - AppSettings.padRight) {
			batch.letterSpacing = lineWidth - AppSettings.padRight;
		}
		heightOffset += startX;
		batch.charStart = heightOffset;
		batch.selected = atLineStart;
		
		if (atLineStart && charCnt > 4) 
			batch.lineHeight = positions[4] - charWidths[4] / 2;
		else
			batch.lineHeight =  AppSettings.padLeft;
		alignLine(batch);
		
		lines.add(batch);
		lineCount++;
		atLineStart = false;
		return batch;
	}
	
	/**
	 * Fixed set of marks used only when justifying a line with no pulled-in punctuation; it is
	 * separate from the configurable sets.
	 */
	private boolean isPunctuation(char ch) { 
		return ch == ',' || ch == '.' || ch == '\''
		|| ch == '\"' || ch == '?' || ch == '!' || ch == '，'
		|| ch == '。' || ch == '“' || ch == '”' || ch == '？'
		|| ch == '！' || ch == '‘' || ch == '’' || ch == '<'
		|| ch == '>' || ch == '《' || ch == '「' || ch == '」'
		|| ch == '》' || ch == '?' || ch == '、' || ch == ':' || ch == '：'; 
	} 
	
	/**
	 * Read after layoutText; the value includes the starting offset passed to the constructor.
	 */
	public int getHeightOffset() {return heightOffset; }

	public int getLineCount() {return lineCount; }
	
	/**
	 * Lays out the whole run from index 0, resetting atLineStart; counters and the lines list are
	 * not reset, so a second call appends another full set of lines.
	 */
	public void layoutText() {
		if (text == null) {
			return;
		}
		atLineStart = true;
		int startLine = 0;
		// 从第一个字符开始逐行排版，直到返回-1
		while (true) {
			if ((startLine = layoutLine(startLine)) == -1) {
				break;
			}
		}
	}
}
