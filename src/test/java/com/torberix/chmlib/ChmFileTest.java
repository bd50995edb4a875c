/*
 * Tests ChmFile against the bundled sample book. load reads the file, and getContent returns a
 * page as text. getInputStream returns null for a name the file lacks, and load on plain text
 * throws DataFormatException.
 */
package com.torberix.chmlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

/**
 * book.chm was made by Free Pascal's chmcmd from three pages (ch1.htm, ch2.htm of about 64K, so
 * its LZX data spans frames) and a table of contents.
 */
public class ChmFileTest {
	private ChmFile open() throws IOException {
		// The resource URL is turned into a path string, which is what ChmFile takes.
		ChmFile chm = new ChmFile(new File(getClass().getResource("book.chm").getPath()).getPath());
		chm.load();
		return chm;
	}

	@Test
	public void readsCompressedPagesWhole() throws IOException {
		ChmFile chm = open();

		// This name has a leading slash, while toc.hhc below has none; both are found.
		String ch2 = chm.getContent("/ch2.htm");

		assertTrue(ch2.startsWith("<html><head><meta charset=\"utf-8\"><title>第二章</title>"));
		assertTrue(ch2.contains("第0段。第1段。"));
		assertTrue(ch2.endsWith("第4999段。</p></body></html>"));
		// 63982 UTF-8 bytes, so the whole page is returned across its compressed frames, not just
		// the first frame.
		assertEquals(63982, ch2.getBytes("UTF-8").length);
		assertTrue(chm.getContent("toc.hhc").contains("<param name=\"Local\" value=\"ch1.htm\">"));
		assertNull(chm.getInputStream("/missing.htm"));
		chm.close();
	}

	@Test(expected = DataFormatException.class)
	public void refusesAFileThatIsNoChm() throws IOException {
		File txt = File.createTempFile("book", ".chm");
		// The file holds only text, so load must reject it.
		java.nio.file.Files.write(txt.toPath(), "第一章 not a chm at all, just text........................................................................................".getBytes("UTF-8"));
		new ChmFile(txt.getPath()).load();
	}
}
