/*
 * Tests SearchParser on a small GBK file. doSearch runs asynchronously and reports the hit count
 * through SearchCallback. The hits are then read in order with getNextSearch, or by index from
 * getChapters.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torberix.TestApp;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchParserTest {

	@Test
	public void findsEachLineHoldingTheKeyAtItsByteOffset() throws Exception {
		File file = new File(TestApp.appDir(), "search.txt");
		String first = "第一章 雨夜\n";
		String second = "  他在雨里走。\r\n";
		TestApp.write(file, first + second + "天晴了。\n最后一场雨", "GBK");
		SearchParser parser = new SearchParser(file.getPath(), false, true, false);
		final CountDownLatch done = new CountDownLatch(1);
		final int[] found = {-1};

		parser.doSearch("雨", new SearchCallback() {
			public void onChaptersFound(int count) {
				found[0] = count;
				done.countDown();
			}
		});

		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Three of the four lines hold 雨; 天晴了。 holds none, and the last line counts even though it
		// has no line break.
		assertEquals(3, found[0]);
		assertEquals("第一章 雨夜", ((ReadPosition) parser.getNextSearch()).path);
		ReadPosition hit = (ReadPosition) parser.getNextSearch();
		// A hit keeps its line without the leading spaces or the CRLF.
		assertEquals("他在雨里走。", hit.path);
		// GBK offsets: the first line is 5 double-byte characters, a space and a newline, 12
		// bytes.
		assertEquals(first.getBytes("GBK").length, hit.position);
		// 12 + 16 + 9 = 37 bytes come before the last line.
		assertEquals((first + second + "天晴了。\n").getBytes("GBK").length, ((ReadPosition) parser.getChapters().get(2)).position);
	}
}
