/*
 * Tests TextFileReader's charset detection and its backward seek. write produces a heading line
 * and twenty copies of a long paragraph in the given charset, giving detection plenty of text. The
 * seek test runs the same steps for UTF-8 with LF and for UTF-16LE with CRLF, both starting with a
 * byte-order mark.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torberix.TestApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFileReaderTest {
	private static final String LINE = "第一章 故乡\n";
	private static final String BODY = "我冒了严寒，回到相隔二千余里，别了二十余年的故乡去。时候既然是深冬；渐近故乡时，天气又阴晦了，冷风吹进船舱中，呜呜的响，从篷隙向外一望，苍黄的天底下，远近横着几个萧索的荒村，没有一些活气。我的心禁不住悲凉起来了。\n";

	private File write(String name, String charset) throws Exception {
		File file = new File(TestApp.appDir(), name);
		StringBuilder sb = new StringBuilder(LINE);
		for (int i = 0; i < 20; i++)
			sb.append(BODY);
		TestApp.write(file, sb.toString(), charset);
		return file;
	}

	@Test
	public void detectsAGbkFileAndReadsItsLines() throws Exception {
		TextFileReader reader = new TextFileReader(write("gbk.txt", "GBK").getPath(), "r");

		assertTrue(reader.isGbkEncoding);
		assertFalse(reader.isUtf8);
		assertEquals("第一章 故乡", reader.readLine().trim());
		reader.close();
	}

	@Test
	public void detectsAUtf8FileAndReadsItsLines() throws Exception {
		TextFileReader reader = new TextFileReader(write("utf8.txt", "UTF-8").getPath(), "r");

		assertTrue(reader.isUtf8);
		assertFalse(reader.isGbkEncoding);
		assertEquals("第一章 故乡", reader.readLine().trim());
		reader.close();
	}

	@Test
	public void goesBackFromALinesStartToTheLineBeforeItInUtf8AndUtf16() throws Exception {
		String[][] cases = {{"UTF-8", "\n"}, {"UTF-16LE", "\r\n"}};
		for (String[] c : cases) {
			File file = new File(TestApp.appDir(), c[0] + ".txt");
			TestApp.write(file, ("\uFEFF" + LINE + "甲" + BODY + "乙" + BODY).replace("\n", c[1]), c[0]);
			TextFileReader reader = new TextFileReader(file.getPath(), "r");
			reader.readLine();
			reader.readLine();
			// After two reads, the position is at the start of the 乙 line.
			long third = reader.getPosition();

			reader.seekToPrevLineStart();

			assertTrue(c[0], reader.readLine().trim().startsWith("甲"));
			// Reading the 甲 line again returns to the same position, so the seek landed exactly on
			// a line start.
			assertEquals(c[0], third, reader.getPosition());
			reader.close();
		}
	}
}
