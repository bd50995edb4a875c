/*
 * Builds the messages screen and the empty and error screens under Robolectric and checks the text
 * they show. The messages screen must show its about and readme texts, keep its update and debug
 * areas hidden, and finish when its close button is tapped. hasText walks each screen's decor view
 * to find the expected sentence.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The messages screen and the empty and error pages. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	@Test
	public void showsTheAboutAndReadmeTextsAndCloses() throws Exception {
		TestApp.start();
		MsgActivity activity = Robolectric.buildActivity(MsgActivity.class).setup().get();

		String about = ((TextView) activity.findViewById(R.id.txtabout)).getText().toString();
		assertTrue(about.startsWith("小说下载阅读器"));
		assertTrue(((TextView) activity.findViewById(R.id.txtreadme)).getText().toString().startsWith("使用说明"));
		// Both areas are expected to be GONE when the screen is opened with no extras.
		assertEquals(View.GONE, activity.findViewById(R.id.msgupdate).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.debug_test_container).getVisibility());

		activity.findViewById(R.id.btnclose).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyAndErrorPagesShowTheirText() throws Exception {
		TestApp.start();
		EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class).setup().get();

		assertTrue(hasText(empty.getWindow().getDecorView(), "这里什么也没有"));
		assertTrue(hasText(error.getWindow().getDecorView(), "出错了，请返回后重试"));
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given string; a text that
	 * merely contains it does not match.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (hasText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
