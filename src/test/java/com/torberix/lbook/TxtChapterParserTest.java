/*
 * Checks that TxtChapterParser finds the chapter headings in a text file and reports each one as a
 * ReadPosition, with the heading in path and the byte offset of its line in position. Each test
 * writes a small book, then parse waits for the callback and reads the chapters it found.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torberix.TestApp;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxtChapterParserTest {
	private static final String TEXT = "序言\n第一章 开端\n他走进了城。\n第二章 风起\n雨下了一夜。\n";

	private ArrayList parse(File file, boolean utf8) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] found = new boolean[1];
		TxtChapterParser parser = new TxtChapterParser(file.getPath(), utf8, false, false,
				new File(file.getParent(), "chapter.rule").getPath(), new ChapterCallback() {
					public void onResult(boolean success) {
						found[0] = success;
						done.countDown();
					}
				});
		// The callback is the only signal that parsing has ended, so getChapters is read only
		// after the latch opens; the timeout fails the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(found[0]);
		return parser.getChapters();
	}

	@Test
	public void splitsUtf8TextIntoChaptersAtTheirByteOffsets() throws Exception {
		File file = new File(TestApp.appDir(), "book.txt");
		TestApp.write(file, TEXT, "UTF-8");

		ArrayList chapters = parse(file, true);

		assertEquals(2, chapters.size());
		ReadPosition first = (ReadPosition) chapters.get(0);
		ReadPosition second = (ReadPosition) chapters.get(1);
		assertEquals("第一章 开端", first.path);
		// 序言 is 6 bytes in UTF-8 plus 1 for the newline, so the first heading starts at 7.
		assertEquals("序言\n".getBytes("UTF-8").length, first.position);
		assertEquals("第二章 风起", second.path);
		// 7 + 17 (第一章 开端 and newline) + 19 (他走进了城。 and newline) = 43.
		assertEquals("序言\n第一章 开端\n他走进了城。\n".getBytes("UTF-8").length, second.position);
	}

	@Test
	public void readsLittleEndianUtf16ByItsMark() throws Exception {
		File file = new File(TestApp.appDir(), "book16.txt");
		TestApp.write(file, "\uFEFF" + TEXT, "UTF-16LE");

		ArrayList chapters = parse(file, false);

		assertEquals(2, chapters.size());
		assertEquals("第二章 风起", ((ReadPosition) chapters.get(1)).path);
		// The 2-byte mark plus 2 bytes for each of the 17 characters before the heading gives 36;
		// the UTF-8 flag is false here, and the file opens with the mark.
		assertEquals(2 + 2 * "序言\n第一章 开端\n他走进了城。\n".length(), ((ReadPosition) chapters.get(1)).position);
	}
}
