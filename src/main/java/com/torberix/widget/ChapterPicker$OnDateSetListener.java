package com.torberix.widget;

/**
 * The callback used to report the selected chapter range.
 */
public interface ChapterPicker$OnDateSetListener {
	/**
	 * f and t are the from and to pickers' values as shown; f may exceed t.
	 */
	void onChapterSelected(int f, int t);
}
