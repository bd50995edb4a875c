/*
 * Tests EpubReader.readEpub on EPUB archives built on the fly: zip writes name/text pairs into a
 * temporary file and reopens it as a ZipFile. The shared container entry points at
 * book/content.opf, so hrefs in the package document resolve against the book/ folder. One test
 * checks metadata, spine order, the nested table of contents and the cover. The other checks the
 * error raised when the package document is absent.
 */
package com.torberix.epublib.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torberix.epublib.domain.Book;
import com.torberix.epublib.domain.TOCReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class EpubReaderTest {

	/**
	 * Each argument is a {name, text} pair, written as UTF-8 in the order given.
	 */
	private static ZipFile zip(String[]... entries) throws Exception {
		File file = Files.createTempFile("book", ".epub").toFile();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		for (String[] e : entries) {
			zos.putNextEntry(new ZipEntry(e[0]));
			zos.write(e[1].getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();
		return new ZipFile(file);
	}

	private static final String[] CONTAINER = {"META-INF/container.xml",
			"<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"book/content.opf\"/></rootfiles></container>"};

	@Test
	public void readsTheSpineInItsOrderAndTheNestedTableOfContents() throws Exception {
		Book book = new EpubReader().readEpub(zip(CONTAINER,
				new String[] {"book/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>呐喊</dc:title><dc:creator>鲁迅</dc:creator><meta name=\"cover\" content=\"img\"/></metadata>"
						+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"a\" href=\"a%20b.html\" media-type=\"application/xhtml+xml\"/><item id=\"b\" href=\"../b.html\" media-type=\"application/xhtml+xml\"/><item id=\"img\" href=\"c.jpg\" media-type=\"image/jpeg\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"b\"/><itemref idref=\"a\"/></spine></package>"},
				new String[] {"book/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap><navPoint><navLabel><text>卷一</text></navLabel><content src=\"a%20b.html\"/>"
						+ "<navPoint><navLabel><text>第一节</text></navLabel><content src=\"../b.html#s1\"/></navPoint></navPoint></navMap></ncx>"}), "UTF-8");

		assertEquals("呐喊", book.getTitle());
		assertEquals("鲁迅", book.getMetadata().getAuthors().get(0).getFirstname());
		// The spine follows the itemref order, b before a, not the manifest order; "../b.html"
		// climbs out of book/ to the archive root.
		assertEquals("b.html", book.getSpine().getSpineReferences().get(0).getResource().originalHref);
		// The %20 in the href is decoded and the path is prefixed with the package folder.
		assertEquals("book/a b.html", book.getSpine().getSpineReferences().get(1).getResource().originalHref);
		List<TOCReference> toc = book.getTableOfContents().getTocReferences();
		assertEquals(1, toc.size());
		// size counts nested entries too, while getTocReferences holds only the top level: one
		// volume plus its one section gives 2.
		assertEquals(2, book.getTableOfContents().size());
		assertEquals("卷一", toc.get(0).getTitle());
		assertNull(toc.get(0).getFragmentId());
		TOCReference child = toc.get(0).getChildren().get(0);
		assertEquals("第一节", child.getTitle());
		// "../b.html#s1" splits into its resource and the fragment after '#'; the parent's src had
		// no '#', hence the null above.
		assertEquals("s1", child.getFragmentId());
		assertEquals(book.getSpine().getSpineReferences().get(0).getResource(), child.getResource());
		// The cover meta names manifest id img, whose href c.jpg resolves under book/.
		assertEquals("book/c.jpg", book.getCoverImage().originalHref);
	}

	@Test
	public void aBookWithoutItsPackageDocumentFails() throws Exception {
		try {
			new EpubReader().readEpub(zip(CONTAINER), "UTF-8");
			fail();
		} catch (IOException e) {
			// With only the container entry present, the path it names is reported as missing.
			assertEquals("missing in epub: book/content.opf", e.getMessage());
		}
	}
}
