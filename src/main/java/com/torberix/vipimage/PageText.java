/*
 * Holds a page's label, text and summary, first converted to traditional script when
 * AppSettings.hzMode is 1 and to simplified script when it is 2. Their pixel widths are then
 * measured with the caller's Paint.
 */
package com.torberix.vipimage;

import android.graphics.Paint;

import com.torberix.util.ChineseConverter;

public class PageText
{
	public String label;
	public String text;
	public String summary;
	public int labelWidth;
	public int textWidth;
	public int summaryWidth;
	public int offset = 0;
	public StringBuilder builder = new StringBuilder();
	
	public int measureWidth(Paint paint, String text)
	{
		// Null or empty text measures 0 without touching the paint; other widths are truncated to
		// whole pixels.
		if ((text == null) || (text.length() == 0)) {
			return 0;
		}
		return (int)paint.measureText(text);
	}
	
	public void setContent(String label, String text, String summary, int pageNumber, Paint paint)
	{
		switch (AppSettings.hzMode) {
		case 1:
			this.label = ChineseConverter.toTraditional(label);
			this.text = ChineseConverter.toTraditional(text);
			this.summary = ChineseConverter.toTraditional(summary);
			break;
		case 2:
			this.label = ChineseConverter.toSimplified(label);
			this.text = ChineseConverter.toSimplified(text);
			this.summary = ChineseConverter.toSimplified(summary);
			break;
		default:
			this.label = label;
			this.text = text;
			this.summary = summary;
			break;
		}
		
		// The builder is reused between calls, so it is cleared first. The label width covers the
		// page number followed by the label, so page 12 with label A is measured as 12A.
		this.builder.setLength(0);
		this.builder.append(pageNumber).append(this.label);
		String fullLabel = this.builder.toString();
		
		// Each new content resets offset to 0.
		this.offset = 0;
		this.labelWidth = measureWidth(paint, fullLabel);
		this.textWidth = measureWidth(paint, text);
		this.summaryWidth = measureWidth(paint, summary);
	}
}
