/*
 * Writes chapter text to a temp folder, opens it with TextPager and reads the current page text.
 * Replace rules from a RuleStore change the shown text only when they are enabled. The tests use
 * setNightMode(false) and setFullScreen(false) as forward and back page turns, each returning
 * false when there is nowhere to go, and getPageWidth as the start offset of the current page.
 */
package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A downloaded chapter part (a text file) laid out into pages by TextPager, with the replace
 * rules of a RuleStore applied as it is read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPagerTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("vip-pager").toFile();
		// Static display flags are reset so that earlier tests cannot change the layout.
		AppSettings.showTitle = false;
		AppSettings.keepLine = false;
	}

	private String write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
		return f.getAbsolutePath();
	}

	/**
	 * Rules are set before the book source so they are in place when the text is read, and the
	 * sizing call comes last.
	 */
	private TextPager open(String path, RuleStore rules) {
		TextPager pager = new TextPager();
		pager.setRuleStore(rules);
		pager.setBookSource(dir.getAbsolutePath(), path, "第一章", "");
		pager.smoothScrollBy(1.5f, 480, 400, true);
		return pager;
	}

	@Test
	public void replaceRuleFromStoreChangesShownText() throws Exception {
		// 乙 appears twice, so finding none left shows that every match was replaced.
		String path = write("1.txt", "他说乙是好人。\n乙走了。\n");
		RuleStore rules = new RuleStore(new File(dir, "book.rule").getAbsolutePath());
		rules.addRule("rule0", "乙", "张三");

		String text = open(path, rules).getCurrentText();

		assertTrue(text, text.contains("张三是好人"));
		assertFalse(text, text.contains("乙"));
	}

	@Test
	public void disabledRuleLeavesTextAlone() throws Exception {
		String path = write("1.txt", "他说乙是好人。\n");
		RuleStore rules = new RuleStore(new File(dir, "book.rule").getAbsolutePath());
		rules.addRule("rule0", "乙", "张三", false);

		assertTrue(open(path, rules).getCurrentText().contains("乙是好人"));
	}

	@Test
	public void pagesBreakAndTurnForwardAndBack() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Sixty long lines are enough to overflow a single page.
		for (int i = 0; i < 60; i++)
			sb.append("第").append(i).append("段，这是一段用来分页的正文，内容足够长以便换行。\n");
		TextPager pager = open(write("long.txt", sb.toString()), null);
		String first = pager.getCurrentText();
		// The first page starts at offset 0.
		assertEquals(0, pager.getPageWidth());

		assertTrue(pager.setNightMode(false));
		int secondStart = pager.getPageWidth();
		assertTrue(secondStart > 0);
		String second = pager.getCurrentText();
		assertNotEquals(first, second);
		// the first line of the next page is the one after the last line shown before
		assertFalse(first.contains(second.substring(0, 8)));

		assertTrue(pager.setFullScreen(false));
		assertEquals(0, pager.getPageWidth());
		// Already back on the first page, so there is no earlier page and the call returns false.
		assertFalse(pager.setFullScreen(false));
	}

	@Test
	public void missingChapterFileOpensAPageWithNowhereToTurn() throws Exception {
		TextPager pager = open(new File(dir, "gone.txt").getAbsolutePath(), null);

		assertEquals(0, pager.getPageWidth());
		// A missing file still opens a page, but that page turns neither way.
		assertFalse(pager.setNightMode(false));
		assertFalse(pager.setFullScreen(false));
	}
}
