/*
 * Builds a site list adapter over three sites and runs its filter three times: with text found in
 * only one address, with text found in only one name, and with empty text.
 */
package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;

import com.torberix.download.booksite.SiteInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SiteFilterTest {
	/**
	 * Only name and address are set, the two fields the filter compares.
	 */
	private static SiteInfo site(String name, String address) {
		SiteInfo info = new SiteInfo();
		info.setName(name);
		info.setAddress(address);
		return info;
	}

	/** Typing in the site search keeps the sites whose name or address holds the text; clearing it brings all back. */
	@Test
	public void filterKeepsSitesMatchingNameOrAddress() {
		ArrayList sites = new ArrayList();
		sites.add(site("笔趣阁", "www.biquge.example"));
		sites.add(site("起点", "www.qidian.example"));
		sites.add(site("纵横", "book.zongheng.example"));
		SiteListAdapter adapter = new SiteListAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()), sites);

		adapter.getFilter().filter("qidian");
		// Filter results are published through the main looper, so it is idled before the count is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, adapter.getCount());
		assertEquals("起点", adapter.getSite(0).getName());

		adapter.getFilter().filter("纵横");
		ShadowLooper.idleMainLooper();
		assertEquals(1, adapter.getCount());
		assertEquals("book.zongheng.example", adapter.getSite(0).getAddress());

		adapter.getFilter().filter("");
		ShadowLooper.idleMainLooper();
		// Empty text restores the original list object itself, not a copy.
		assertSame(sites, adapter.sites);
		assertEquals(3, adapter.getCount());
	}
}
