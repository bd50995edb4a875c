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
}
