/*
 * Drives the TxtExplorer activity under Robolectric, both as a file browser and as an importer
 * that turns EPUB, UMD and CHM files into book folders under the app path. Each test builds its
 * input in a fresh books folder and starts the activity with a path extra. For an import it
 * confirms the first alert dialog, then waits for the activity to finish and checks the result
 * intent and the files written. The byte layouts built by section and block are the exact input
 * the UMD test feeds to the importer, so any change to them changes what that test asserts.
 */
package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.torberix.TestApp;
import com.torberix.config.FileItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TxtExplorerTest {
	private File appDir;
	private File books;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		appDir = new File(AppSettings.appPath);
		// The nanoTime suffix gives each test its own books folder, so files from earlier tests
		// never appear in a listing.
		books = new File(TestApp.appDir().getParentFile(), "torberix-books-" + System.nanoTime());
		books.mkdirs();
	}

	private TxtExplorer start(String key, String value) {
		// The key chooses the mode: filepath opens a folder for browsing, while canonicalpath
		// names a single book that the tests then import.
		Intent intent = new Intent().putExtra("isshowumd", true).putExtra(key, value);
		ActivityController<TxtExplorer> controller = Robolectric.buildActivity(TxtExplorer.class, intent);
		// setup() drives the activity through create, start and resume, so the list and any first
		// dialog exist when this returns.
		return controller.setup().get();
	}


	private static List<String> names(TxtExplorer explorer) {
		List<String> names = new ArrayList<String>();
		// Reads the names back through the adapter, in the order the list shows them.
		for (int i = 0; i < explorer.getListAdapter().getCount(); i++)
			names.add(((FileItem) explorer.getListAdapter().getItem(i)).name);
		return names;
	}

	/**
	 * Each entry pair is a zip entry name followed by its UTF-8 text, written in the order given.
	 */
	private static void zip(File file, String[]... entries) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		for (String[] e : entries) {
			zos.putNextEntry(new ZipEntry(e[0]));
			zos.write(e[1].getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();
	}

	/**
	 * An EPUB whose spine reads ch2, ch3, ch1, and whose table of contents names only ch1 and ch2,
	 * so its spine is longer and gives the order.
	 */
	private File epub(String title) throws Exception {
		File file = new File(books, "book.epub");
		zip(file,
				new String[] {"mimetype", "application/epub+zip"},
				new String[] {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
				new String[] {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>鲁迅</dc:creator><dc:date>1921-12-04</dc:date></metadata>"
						+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"text/ch1.html\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"text/ch2.html\" media-type=\"application/xhtml+xml\"/><item id=\"c3\" href=\"text/ch3.html\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"c2\"/><itemref idref=\"c3\"/><itemref idref=\"c1\"/></spine></package>"},
				new String[] {"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd\"><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
						+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel><content src=\"text/ch1.html\"/></navPoint>"
						+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章</text></navLabel><content src=\"text/ch2.html#p1\"/></navPoint></navMap></ncx>"},
				new String[] {"OEBPS/text/ch1.html", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>一</title></head><body><p>阿Q本来也姓赵。</p></body></html>"},
				new String[] {"OEBPS/text/ch3.html", "<html><body><p>第三段。</p></body></html>"},
				new String[] {"OEBPS/text/ch2.html", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>二</title></head><body><p>未庄的人都叫他阿Q。</p></body></html>"});
		return file;
	}

	/**
	 * A depth-first search of the view tree that returns the first EditText it finds, or null when
	 * there is none.
	 */
	private static EditText editText(android.view.View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = editText(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void listsFoldersBeforeBooksAndReturnsTheTxtBookClicked() throws Exception {
		new File(books, "sub").mkdirs();
		TestApp.write(new File(books, "b.txt"), "正文", "UTF-8");
		TestApp.write(new File(books, "a.epub"), "x", "UTF-8");
		TestApp.write(new File(books, "cover.jpg"), "x", "UTF-8");

		TxtExplorer explorer = start("filepath", books.getPath());

		List<String> names = names(explorer);
		// Entry 0 is not checked; with four entries in all, cover.jpg is left out of the listing,
		// the folder comes before the books, and a.epub sorts before b.txt.
		assertEquals("sub", names.get(1));
		assertEquals("a.epub", names.get(2));
		assertEquals("b.txt", names.get(3));
		assertEquals(4, names.size());

		ListView list = explorer.getListView();
		// Clicking a txt book finishes the activity with RESULT_OK and puts the canonical path of
		// the book in txtpath.
		shadowOf(list).performItemClick(3);
		assertTrue(explorer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		assertEquals(new File(books, "b.txt").getCanonicalPath(), shadowOf(explorer).getResultIntent().getStringExtra("txtpath"));
	}

	@Test
	public void importsAnEpubIntoChaptersInSpineOrder() throws Exception {
		File file = epub("阿Q正传");
		final TxtExplorer explorer = start("canonicalpath", file.getPath());

		// The positive button of the first dialog starts the import; waitFor then polls until the
		// activity finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TxtBookActivityTest.waitFor(() -> explorer.isFinishing());

		assertEquals("阿Q正传", shadowOf(explorer).getResultIntent().getStringExtra("bookname"));
		File dir = new File(appDir, "阿Q正传");
		// Files are numbered by spine order, so ch2, ch3 and ch1 become 1.txt, 2.txt and 3.txt.
		assertTrue(read(new File(dir, "1.txt")).contains("未庄的人都叫他阿Q。"));
		assertTrue(read(new File(dir, "2.txt")).contains("第三段。"));
		assertTrue(read(new File(dir, "3.txt")).contains("阿Q本来也姓赵。"));
		String index = read(new File(dir, "book.xml"));
		// ch3 has no entry in the table of contents and is listed as 第二章_1, after the entry that
		// comes before it; ch2 is still matched even though its link carries #p1.
		assertTrue(index, index.indexOf("第二章") < index.indexOf("第二章_1") && index.indexOf("第二章_1") < index.indexOf("第一章"));
	}

	@Test
	public void asksForAnotherNameWhenTheBookFolderExists() throws Exception {
		File file = epub("阿Q正传");
		new File(appDir, "阿Q正传").mkdirs();
		final TxtExplorer explorer = start("canonicalpath", file.getPath());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// The import finds the folder already there and opens a second dialog, so the test waits
		// until the latest dialog is no longer the first one.
		TxtBookActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		// 《阿Q正传》已经存在: "modify" asks for a new name
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets the rename dialog appear before the test looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = editText(rename.getWindow().getDecorView());
		// The suggested name is the existing one with _1 appended.
		assertEquals("阿Q正传_1", name.getText().toString());
		name.setText("阿Q");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TxtBookActivityTest.waitFor(() -> explorer.isFinishing());

		assertEquals("阿Q", shadowOf(explorer).getResultIntent().getStringExtra("bookname"));
		assertTrue(new File(appDir, "阿Q/1.txt").exists());
		// The existing folder receives no chapters; the book goes only under the name typed in.
		assertFalse(new File(appDir, "阿Q正传/1.txt").exists());
	}

	@Test
	public void aCorruptEpubImportsNothing() throws Exception {
		File file = new File(books, "broken.epub");
		// content.opf stops inside metadata, so the package cannot be parsed.
		zip(file, new String[] {"mimetype", "application/epub+zip"},
				new String[] {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>"},
				new String[] {"content.opf", "<package><metadata>"});
		TxtExplorer explorer = start("canonicalpath", file.getPath());
		List<String> before = java.util.Arrays.asList(appDir.list());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Nothing on the activity signals a failed import, so the test sleeps for a while, runs
		// the main looper, and then checks that nothing changed.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(explorer.isFinishing());
		// The app folder lists exactly the same entries as before, so a failed import leaves no
		// partial book folder behind.
		assertEquals(before, java.util.Arrays.asList(appDir.list()));
	}

	/**
	 * Writes '#', the id as two little-endian bytes, a 0, then a one-byte length covering the 5
	 * header bytes plus the data; write keeps only the low 8 bits, so data must stay under 251
	 * bytes.
	 */
	private static void section(java.io.ByteArrayOutputStream out, int id, byte[] data) {
		out.write('#');
		out.write(id & 0xff);
		out.write(id >> 8);
		out.write(0);
		out.write(data.length + 5);
		out.write(data, 0, data.length);
	}

	private static void block(java.io.ByteArrayOutputStream out, byte[] data) {
		// A 9-byte header ('$' and two little-endian ints) comes before the data, and the second
		// int is the total length, header included.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(9 + data.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put((byte) '$').putInt(7).putInt(9 + data.length).put(data);
		out.write(b.array(), 0, b.capacity());
	}

	@Test
	public void importsAUmdBookIntoItsChapters() throws Exception {
		String text = "第一回 开端\u2029他来了。\u2029第二回 结局\u2029他走了。";
		byte[] utf16 = text.getBytes("UTF-16LE");
		java.util.zip.Deflater deflater = new java.util.zip.Deflater();
		deflater.setInput(utf16);
		deflater.finish();
		byte[] packed = new byte[1024];
		// deflate returns the count of compressed bytes, so copyOf trims the buffer to that size;
		// the compressed text must fit in 1024 bytes.
		packed = java.util.Arrays.copyOf(packed, deflater.deflate(packed));
		java.nio.ByteBuffer offsets = java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// Chapter offsets are in UTF-16LE bytes: 第二回 is character 12 of the text, so the second
		// chapter starts at 24.
		offsets.putInt(0).putInt(text.indexOf("第二回") * 2);
		java.io.ByteArrayOutputStream titles = new java.io.ByteArrayOutputStream();
		for (String t : new String[] {"第一回", "第二回"}) {
			byte[] b = t.getBytes("UTF-16LE");
			// Each title is stored as a one-byte length followed by its UTF-16LE bytes.
			titles.write(b.length);
			titles.write(b);
		}
		java.io.ByteArrayOutputStream umd = new java.io.ByteArrayOutputStream();
		umd.write(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
		section(umd, 1, new byte[] {1, 0, 0});
		section(umd, 2, "两回书".getBytes("UTF-16LE"));
		section(umd, 3, "无名".getBytes("UTF-16LE"));
		section(umd, 0x83, new byte[4]);
		block(umd, offsets.array());
		section(umd, 0x84, new byte[4]);
		block(umd, titles.toByteArray());
		block(umd, packed);
		section(umd, 0x0c, new byte[4]);
		File file = new File(books, "two.umd");
		java.nio.file.Files.write(file.toPath(), umd.toByteArray());
		final TxtExplorer explorer = start("canonicalpath", file.getPath());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TxtBookActivityTest.waitFor(() -> explorer.isFinishing());

		// The book name the test expects is the string written in the section with id 2.
		assertEquals("两回书", shadowOf(explorer).getResultIntent().getStringExtra("bookname"));
		File dir = new File(appDir, "两回书");
		assertEquals("第一回 开端\n他来了。\n", read(new File(dir, "1.txt")));
		assertEquals("第二回 结局\n他走了。", read(new File(dir, "2.txt")));
	}

	@Test
	public void importsAChmBookByExtractingItsPages() throws Exception {
		File file = new File(books, "help.chm");
		FileOutputStream os = new FileOutputStream(file);
		os.write(ChmBuilder.build(new String[] {"/index.htm", "<html><body>目录</body></html>"},
				new String[] {"/ch1.htm", "<html><body>第一章 正文</body></html>"}));
		os.close();
		final TxtExplorer explorer = start("canonicalpath", file.getPath());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TxtBookActivityTest.waitFor(() -> explorer.isFinishing());

		// A CHM book keeps its file name, extension included, as its book name, and its pages are
		// extracted under a folder named after the file without its extension.
		assertEquals("help.chm", shadowOf(explorer).getResultIntent().getStringExtra("bookname"));
		File dir = new File(appDir, "help.chm");
		assertTrue(read(new File(dir, "help/ch1.htm")).contains("第一章 正文"));
		String info = read(new File(dir, AppSettings.chmBookFile));
		// The info file records the main page without its leading slash.
		assertTrue(info, info.contains("\"mainpage\":\"index.htm\""));
	}
}
