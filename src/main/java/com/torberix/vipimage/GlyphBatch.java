/*
 * Carries one span of text for drawing: its character and line range, origin, per-character
 * widths, paint and an optional bitmap with bounds. setText caches the length and a char array,
 * and recycle drops the text data and, for sourceType 1, recycles and drops the bitmap.
 */
package com.torberix.vipimage;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

public class GlyphBatch {

	public int charStart;
	public int charEnd;
	public int lineStart;
	public int lineEnd;

	public int indent;
	public float letterSpacing;
	public float lineHeight;
	public int sourceType = 0;
	public boolean selected = false;

	public Bitmap bitmap;
	public Rect bounds;
	public Paint paint;
	public int marginLeft = 0;
	public int marginTop = 0;

	private char[] chars;
	private String text;
	private float charWidths[];

	private int originX;
	private int originY;
	private int length = 0;

	public void setOriginX(int x) {
		originX = x;
	}

	public String getText() {
		return text;
	}

	public void setText(String t) {
		text = t;
		// A null text leaves length and chars at their earlier values.
		if (t != null) {
			length = t.length();
			chars = text.toCharArray();
		}
	}

	public void setCharWidths(float w[]) {
		charWidths = w;
	}

	public void setOriginY(int y) {
		originY = y;
	}

	public char[] getChars() {
		return chars;
	}

	public int getLength() {
		return length;
	}

	public float[] getCharWidths() {
		return charWidths;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void recycle() {
		text = null;
		charWidths = null;
		chars = null;
		// Bitmaps of any other sourceType, and their bounds, are left in place.
		if (sourceType == 1 && bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
			bounds = null;
		}
	}

}
