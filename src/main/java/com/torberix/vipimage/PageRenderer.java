/*
 * Contract for an object that lays out and draws book pages. Callers move or scroll it by pixels,
 * jump to a line, and draw onto a Canvas with the caller's Paint and a night-mode flag. They also
 * query page, line, progress, size and text. Other members change full-screen, night mode, text
 * size, speed and titles, and save or release state.
 */
package com.torberix.vipimage;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract interface PageRenderer
{
	public abstract boolean moveByPixels(float pixels);
	
	public abstract boolean scrollByPixels(float pixels);
	
	public abstract void setCurrentLine(int line);
	
	public abstract void drawPage(Canvas canvas, Paint paint, boolean nightMode);
	
	public abstract void prepareNextPage();
	
	public abstract int getCurrentPage();
	
	public abstract int getPageCount();
	
	public abstract double getProgress();
	
	public abstract int getLineCount();
	
	public abstract String getBookName();
	
	public abstract String getChapterTitle();
	
	public abstract String getCurrentText();
	
	public abstract int getPageWidth();
	
	public abstract int getPageHeight();
	
	/**
	 * ScrollbarUpdateTask passes the scrollbar height and the body height left between header and
	 * tail, then adds the header height to the result to place the scrollbar on screen.
	 */
	public abstract float measureHeight(int topY, int pageHeight);
	
	public abstract int getTotalHeight();
	
	public abstract void invalidateView();
	
	public abstract void clearPage();
	
	public abstract GlyphBatch createScroller(float offset);
	
	public abstract PageText getPageText();
	
	public  abstract void setSpeed(double speed);
	
	public abstract void smoothScrollBy(float docX, int screenWidth, int screenHeight, boolean b);
	
	public abstract boolean setFullScreen(boolean flag);
	
	public abstract boolean setNightMode(boolean mode);
	
	public abstract void setTextSize(int textSize);
	
	public abstract void releaseResources();
	
	public abstract void saveState();
	
	public abstract void setTitles(String bookName, String subtitle, String chapter, Paint paint);
	
	public abstract float getZoom();
	
	public abstract void onLayoutDone();
}
