/*
 * Opens the plain-text reader and the online reader on a 360×640 dp screen with native graphics,
 * so views get real sizes and positions. For each menu, and for each panel its buttons switch to,
 * every shown control is checked. It must have a size, be the view a tap at its centre reaches,
 * and have a listener. It must also show a text or picture that no other control in the same check
 * repeats. hit mimics touch dispatch, and checkBgMarks checks separately that only the chosen
 * background's mark shows, under its button.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberix.lbook.TxtBookActivity;
import com.torberix.vipimage.VipImageActivity;
import com.torberix.vipimage.VipImageActivityTest;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The readers' menus on a phone screen: each control shown has room, a word or picture of its own, and a tap reaches its handler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenusTest {

	/**
	 * Lists, seek bars and edit fields count as controls even when their clickable flag is off,
	 * since they take touches themselves.
	 */
	private static boolean takesTouch(View v) {
		return v.isClickable() || v instanceof AdapterView || v instanceof AbsSeekBar || v instanceof EditText;
	}

	/** The view that a tap at x, y (in v's coordinates) goes to, as touch dispatch finds it. */
	private static View hit(View v, int x, int y) {
		// A hidden view, or a point outside its bounds, takes no tap.
		if (v.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
			return null;
		// An AdapterView is treated as one control; its rows are not searched, so a tap on a row
		// reports the list.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) v;
			// Children are walked last to first because later children are drawn on top; the first
			// one that takes the tap wins.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				// The point is moved into the child's coordinates by adding the group's scroll and
				// subtracting the child's offset: x 100 in an unscrolled group with a child at
				// left 40 becomes 60.
				View found = hit(child, x + group.getScrollX() - child.getLeft(), y + group.getScrollY() - child.getTop());
				if (found != null)
					return found;
			}
		}
		// When no child takes the tap, the view itself takes it only if it takes touch; otherwise
		// null lets the parent try earlier siblings and then itself.
		return takesTouch(v) ? v : null;
	}

	private static boolean handled(View v) {
		if (v instanceof AdapterView)
			return ((AdapterView) v).getOnItemClickListener() != null;
		if (v instanceof AbsSeekBar)
			return ReflectionHelpers.getField(v, "mOnSeekBarChangeListener") != null;
		return v.hasOnClickListeners()
				|| v instanceof CompoundButton && ReflectionHelpers.getField(v, "mOnCheckedChangeListener") != null;
	}

	/**
	 * Walks the shown tree and checks each leaf control; looks is shared by every control in one
	 * check, so a repeated label or drawable fails.
	 */
	private static void checkControls(View v, View window, Set<Object> looks) {
		if (!v.isShown())
			return;
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				checkControls(((ViewGroup) v).getChildAt(i), window, looks);
			return;
		}
		if (!takesTouch(v))
			return;
		// The entry name labels the failure messages, so every control reached must carry an id.
		String name = v.getResources().getResourceEntryName(v.getId());
		assertTrue(name + " has no room", v.getWidth() > 0 && v.getHeight() > 0);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The tap point is the control's centre in window coordinates, given to hit on the root
		// view.
		assertSame(name + " is not reached by a tap", v, hit(window, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2));
		if (v instanceof EditText)
			return;
		assertTrue(name + " has no handler", handled(v));
		if (v instanceof AdapterView) {
			assertTrue(name + " shows no entry", ((AdapterView) v).getChildCount() > 0 && ((AdapterView) v).getChildAt(0).getHeight() > 0);
		} else if (!(v instanceof AbsSeekBar)) {
			// Text controls are compared by their text; any other control is taken to be an
			// ImageView and compared by its drawable's constant state, so two views showing the
			// same drawable clash.
			Object look = v instanceof TextView ? ((TextView) v).getText().toString() : ((ImageView) v).getDrawable().getConstantState();
			assertTrue(name + " shows nothing", !"".equals(look));
			assertTrue(name + " looks like another control", looks.add(look));
		}
	}

	/** Checks the controls that the menu shows now. */
	private static void check(PopupWindow menu) throws InterruptedException {
		// Idling first lets the menu finish laying out before sizes and positions are read.
		HomeScreens.idle();
		assertTrue(menu.isShowing());
		checkControls(menu.getContentView(), menu.getContentView().getRootView(), new HashSet<>());
	}

	private static <T extends View> T find(View menu, String name) {
		// Ids are looked up by name at run time, so numbered ids can be built from a prefix and an
		// index.
		return menu.findViewById(menu.getResources().getIdentifier(name, "id", menu.getContext().getPackageName()));
	}

	/** Only the chosen background's mark shows, and each mark stands under its own button: first the saved background, then the one tapped. */
	private static void checkBgMarks(View menu, String buttons, String marks, int saved, int tapped) throws InterruptedException {
		// The first pass checks the saved choice before any tap; the second taps the chosen
		// button. With saved 1 and tapped 3, only mark 1 shows at first, then only mark 3 shows
		// after dpbt3 is tapped.
		for (int chosen : new int[] {saved, tapped}) {
			if (chosen == tapped)
				find(menu, buttons + tapped).performClick();
			HomeScreens.idle();
			for (int i = 1; i <= 6; i++) {
				View button = find(menu, buttons + i);
				ImageView mark = find(menu, marks + i);
				int[] buttonAt = new int[2], markAt = new int[2];
				button.getLocationInWindow(buttonAt);
				mark.getLocationInWindow(markAt);
				assertEquals(marks + i + " after " + buttons + chosen, i == chosen, mark.isShown());
				// A mark stands under its button when its top is at or below the button's bottom,
				// with the same left edge and the same width.
				assertTrue(marks + i + " is not a picture under its button", mark.getDrawable() != null && mark.getHeight() > 0
						&& markAt[1] >= buttonAt[1] + button.getHeight() && markAt[0] == buttonAt[0] && mark.getWidth() == button.getWidth());
			}
		}
	}

	@Test
	public void bothReadersMenusAndThePanelsTheirButtonsOpenFitAPhoneScreen() throws Exception {
		TestApp.start();
		File book = new File(TestApp.appDir(), "books/book.txt");
		StringBuilder text = new StringBuilder();
		// 300 lines of text give the reader more than one page to lay out.
		for (int i = 0; i < 300; i++)
			text.append("正文").append(i).append("号，用来填满页面。\n");
		TestApp.write(book, text.toString(), "UTF-8");
		TxtBookActivity txt = Robolectric.buildActivity(TxtBookActivity.class, new Intent().putExtra("txtpath", book.getPath())).setup().get();
		HomeScreens.idle();
		txt.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		HomeScreens.idle();
		// The reader keeps its menu popup in a private field, read here by reflection.
		PopupWindow menu = ReflectionHelpers.getField(txt, "menuPopup");
		check(menu);
		// Taps the grid entry labelled with the progress string, then checks the menu again as
		// that tap leaves it.
		TestApp.clickLabel((GridView) menu.getContentView().findViewById(R.id.gridview_proitem), R.string.bottom_progress);
		check(menu);
		menu.getContentView().findViewById(R.id.button_pagemode).performClick();
		check(menu);
		checkBgMarks(menu.getContentView(), "dpbt", "bgimg", 1, 3);

		// The online reader is opened from the chapter list of the book that VipImageActivityTest
		// lays down.
		VipImageActivity vip = VipImageActivityTest.openFromChapterList(VipImageActivityTest.layDownBook(), 1).get();
		VipImageActivityTest.key(vip, KeyEvent.KEYCODE_MENU);
		menu = ReflectionHelpers.getField(vip, "pop");
		check(menu);
		menu.getContentView().findViewById(R.id.button_pageconfig).performClick();
		check(menu);
		checkBgMarks(menu.getContentView(), "backgroundbutton", "image", 3, 5);
		TestApp.clickLabel((GridView) menu.getContentView().findViewById(R.id.menu_gridview), R.string.progress);
		check(menu);
	}
}
