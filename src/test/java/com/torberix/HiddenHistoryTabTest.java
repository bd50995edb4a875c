/*
 * Checks the home screen under Robolectric when the "ishideread" preference is set: the first tab
 * button is gone, the pager holds two pages, and the favourites list sits at page 1. The toolbar
 * and menu must therefore act on page 1. The first test taps the third tab button and opens a
 * favourite through the menu's exit button. The second test rebuilds the activity and checks that
 * it finds the same two pages again.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torberix.fragment.BookFavFragement;
import com.torberix.vipimage.VipImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the history tab hidden the pager holds two pages, and page 1 is the favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class HiddenHistoryTabTest {

	@Test
	public void theToolbarActsOnFavouritesAtPageOneWhenHistoryIsHidden() throws Exception {
		AareadApp app = TestApp.start();
		// commit() writes the preference before returning, unlike apply(), so the value is stored
		// before the home screen is opened below.
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit().putBoolean("ishideread", true).commit();
		HomeScreens.writeFavourites("alpha");
		LoginMainActivity home = HomeScreens.open().get();
		assertEquals(View.GONE, home.findViewById(R.id.rab_btn_nav_tab1).getVisibility());

		// The third tab button has to land on pager index 1, not 2, since hiding history removes
		// one page.
		home.findViewById(R.id.rab_btn_nav_tab3).performClick();
		HomeScreens.idle();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(HomeScreens.page(home, 1) instanceof BookFavFragement);

		// The menu's exit button opens the book of the page in view, so with favourites at page 1
		// it must start the reader on "alpha" with isfromfav set.
		home.findViewById(R.id.btn_nav_toggle).performClick();
		home.findViewById(R.id.nav_menu_btn_exit).performClick();
		Intent reader = shadowOf(home).getNextStartedActivity();
		assertEquals(VipImageActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("alpha", reader.getStringExtra("bookName"));
		assertTrue(reader.getBooleanExtra("isfromfav", false));
	}

	/** A home screen rebuilt from its saved state finds its two pages again, favourites at page 1. */
	@Test
	public void aRebuiltHomeScreenKeepsItsPagesWhenHistoryIsHidden() throws Exception {
		AareadApp app = TestApp.start();
		app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit().putBoolean("ishideread", true).commit();
		org.robolectric.android.controller.ActivityController<LoginMainActivity> controller = HomeScreens.open();
		// recreate() destroys the activity and builds it again from saved state; HomeScreens.page
		// then finds the restored fragments by their pager tags.
		controller.recreate();
		HomeScreens.idle();
		LoginMainActivity home = controller.get();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(HomeScreens.page(home, 1) instanceof BookFavFragement);
	}
}
