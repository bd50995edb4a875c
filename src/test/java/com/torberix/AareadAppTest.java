/*
 * Checks application startup and the reading-history store against files in the directory that
 * TestApp provides. A bookhis.xml file is parsed into BookHis entries, and an entry whose book
 * folder is missing is dropped. Changes made through the app's history methods are written back
 * and survive a reload.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torberix.download.BookFileUtil;
import com.torberix.download.booksite.SiteDefine;
import com.torberix.his.BookHis;
import com.torberix.rule.SiteRuleManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AareadAppTest {

	private static String history(String... titles) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n");
		for (String title : titles) {
			sb.append("<book>\r\n<funid>1</funid>\r\n<title>").append(title)
					.append("</title>\r\n<chapter>第二章</chapter>\r\n<index>1</index>\r\n<path>p</path>\r\n")
					.append("<line>3</line>\r\n<pos>120</pos>\r\n<date>2026-12-01 10:00</date>\r\n</book>\r\n");
		}
		return sb.append("</bookhis>\r\n").toString();
	}

	@Test
	public void startLoadsAssetRulesAndHistory() throws Exception {
		AareadApp app = TestApp.start();
		File dir = TestApp.appDir();
		new File(dir, "三体").mkdirs();
		// Only 三体 has a folder, so the second entry must be dropped when the file is loaded.
		TestApp.write(new File(dir, "bookhis.xml"), history("三体", "已删除的书"), "UTF-8");

		app.ensureInitialized();

		ArrayList list = app.getHistoryList();
		assertEquals(1, list.size());
		BookHis his = (BookHis) list.get(0);
		assertEquals("三体", his.title);
		assertEquals("第二章", his.chapter);
		// The pos element is read into filePos.
		assertEquals(120, his.filePos);
		boolean assetRule = false;
		for (Object site : SiteRuleManager.getSiteDefines()) {
			// At least one loaded site rule must come from the bundled assets.
			assetRule |= ((SiteDefine) site).isasset;
		}
		assertTrue(assetRule);
	}

	@Test
	public void historyIsSavedAndReadBack() throws Exception {
		AareadApp app = TestApp.start();
		File dir = TestApp.appDir();
		// All three titles get folders, including 丙, the target of the rename. This way no entry
		// is dropped as missing when the history is read again.
		for (String title : new String[] { "甲", "乙", "丙" }) {
			new File(dir, title).mkdirs();
		}
		app.clearHistoryList();
		app.addHistory(book("甲", 10));
		app.addHistory(book("乙", 20));
		app.updateHistory(book("甲", 30));
		app.renameHistory("乙", "丙");

		// Everything asserted after this depends on the history surviving the reset: 丙 first, then
		// 甲 with the updated position 30.
		app.resetHistory();

		ArrayList list = app.getHistoryList();
		assertEquals(2, list.size());
		assertEquals("丙", ((BookHis) list.get(0)).title);
		assertEquals("甲", ((BookHis) list.get(1)).title);
		assertEquals(30, ((BookHis) list.get(1)).filePos);
		// The rename must also reach the saved XML file, not only the list.
		assertTrue(BookFileUtil.readFileToString(new File(dir, "bookhis.xml").getPath()).contains("<title>丙</title>"));
	}

	private static BookHis book(String title, int pos) {
		BookHis his = new BookHis(1);
		his.title = title;
		his.chapter = "第一章";
		his.index = "0";
		his.lineId = "0";
		his.filePos = pos;
		his.date = "2026-12-12 09:00";
		return his;
	}
}
