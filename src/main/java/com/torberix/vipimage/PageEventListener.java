package com.torberix.vipimage;

/**
 * Hears what happens on a reading page (PageEventSwitch): turns, the ends of a chapter, moves,
 * the menu and background changes.
 */
public interface PageEventListener {
	void onAutoMove(int dx);

	void onBackground(int color);

	void onMenuShow();

	void onPageDown(PageEventSwitch page);

	void onPageEnd(PageEventSwitch page);

	void onPageNormal(PageEventSwitch page);

	void onPageTop(PageEventSwitch page);

	void onPageUp(PageEventSwitch page);

	/**
	 * Fired after a turn that moves within the chapter part, not at either end, as
	 * ComicView.turnPage shows.
	 */
	void onPositionChanged();

	void onSurfaceCreated();
}
