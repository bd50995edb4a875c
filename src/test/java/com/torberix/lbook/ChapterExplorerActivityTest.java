/*
 * Tests ChapterExplorerActivity with a chapter parser built in advance. TxtChapterParser splits a
 * small UTF-8 book, its callback releases a latch, and the finished parser is handed to the app
 * before the activity starts. Picking a row must finish the activity with RESULT_OK, the chapter's
 * title and its byte position.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torberix.AareadApp;
import com.torberix.TestApp;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterExplorerActivityTest {

	@Test
	public void returnsTheChapterPickedWithItsPosition() throws Exception {
		AareadApp app = TestApp.start();
		File file = new File(TestApp.appDir(), "book.txt");
		TestApp.write(file, "序言\n第一章 开端\n他走进了城。\n第二章 风起\n雨下了一夜。\n", "UTF-8");
		final CountDownLatch done = new CountDownLatch(1);
		TxtChapterParser parser = new TxtChapterParser(file.getPath(), true, false, false,
				new File(TestApp.appDir(), "chapter.rule").getPath(), new ChapterCallback() {
					public void onResult(boolean success) {
						done.countDown();
					}
				});
		// Parsing completes on its own; waiting up to 10 seconds keeps the activity from reading a
		// parser that is still at work.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		app.setChapterParser(parser);

		ChapterExplorerActivity explorer = Robolectric.buildActivity(ChapterExplorerActivity.class,
				new Intent().putExtra("chapterindex", 1)).setup().get();
		// The preface line is not a chapter, so only the two 第…章 lines are listed.
		assertEquals(2, explorer.getListAdapter().getCount());
		shadowOf(explorer.getListView()).performItemClick(1);

		assertTrue(explorer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		Intent result = shadowOf(explorer).getResultIntent();
		assertEquals("第二章 风起", result.getStringExtra("chapter"));
		// The position is the UTF-8 byte count before the chapter: 7 + 17 + 19 = 43 bytes for the
		// three lines above it.
		assertEquals("序言\n第一章 开端\n他走进了城。\n".getBytes("UTF-8").length, result.getLongExtra("position", -1));
	}
}
