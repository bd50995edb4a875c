/*
 * Stores two search keywords and saves one found book under each. It then loads the history of the
 * first keyword and checks that only its book comes back, with all six text fields intact.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDbHelperTest {
	/** The books a search found are kept under its keyword and come back, every field, for that keyword only. */
	@Test
	public void resultsComeBackUnderTheirKeyword() {
		Context context = RuntimeEnvironment.getApplication();
		// Each returned key item carries the id that is later passed to loadHistory.
		SearchKeyItem first = new SearchKeyDbHelper(context).addKeyword("斗破", 1000L);
		SearchKeyItem second = new SearchKeyDbHelper(context).addKeyword("凡人", 2000L);

		ListItem found = new ListItem(1);
		found.title = "斗破苍穹";
		found.url = "http://127.0.0.1/book/1/";
		found.author = "天蚕土豆";
		found.note = "2020-01-01";
		found.subtitle = "第一千章";
		found.summary = "简介";
		new SearchHistoryDbHelper(context).saveHistory(first, found);
		// A second book goes under the other keyword, so a load that ignored the keyword would
		// return two items.
		ListItem other = new ListItem(1);
		other.title = "凡人修仙传";
		new SearchHistoryDbHelper(context).saveHistory(second, other);

		ArrayList items = new SearchHistoryDbHelper(context).loadHistory(first.id, null);
		assertEquals(1, items.size());
		ListItem back = (ListItem) items.get(0);
		assertEquals("斗破苍穹", back.title);
		assertEquals("http://127.0.0.1/book/1/", back.url);
		assertEquals("天蚕土豆", back.author);
		assertEquals("2020-01-01", back.note);
		assertEquals("第一千章", back.subtitle);
		assertEquals("简介", back.summary);
	}
}
