/*
 * Opens RuleEditDialog on a bare activity, binds a ReplaceRule with sample text, types an
 * expression padded with spaces and a replacement, then clicks either OK or return. After OK, the
 * rule's expression is trimmed to 乙 and the store replaces it in text. After return, the original
 * 甲 to 丁 rule still applies and the typed values are dropped.
 */
package com.torberix.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.torberix.R;
import com.torberix.TestApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules popup's editor: what is typed is written back to the rule, which the store then
 * applies; cancelling keeps the rule as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleEditDialogTest {

	/**
	 * store is not used inside; the tests rely on edits to rule reaching the store that created
	 * it.
	 */
	private RuleEditDialog edit(RuleStore store, ReplaceRule rule, int button) throws Exception {
		TestApp.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RuleEditDialog dialog = new RuleEditDialog(activity, R.style.roots_dialog_part);
		dialog.bindRule(rule, "一段文字");
		((EditText) dialog.findViewById(R.id.rule_expression)).setText(" 乙 ");
		((EditText) dialog.findViewById(R.id.rule_replacement)).setText("张三");
		// button is either R.id.rule_ok or R.id.rule_return, which decides whether the typed
		// fields are saved.
		dialog.findViewById(button).performClick();
		return dialog;
	}

	@Test
	public void okSavesTheEditedRuleAndTheStoreAppliesIt() throws Exception {
		RuleStore store = new RuleStore(new File(TestApp.appDir(), "book.rule").getPath());
		ReplaceRule rule = store.addRule("rule0", "", "");

		RuleEditDialog dialog = edit(store, rule, R.id.rule_ok);

		assertEquals("乙", rule.expression);
		// The expression 乙 is matched only after trimming, so 乙走了 becomes 张三走了.
		assertEquals("张三走了", store.applyRules("乙走了"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void returnLeavesTheRuleUnchanged() throws Exception {
		RuleStore store = new RuleStore(new File(TestApp.appDir(), "book.rule").getPath());
		ReplaceRule rule = store.addRule("rule0", "甲", "丁");

		edit(store, rule, R.id.rule_return);

		assertEquals("甲", rule.expression);
		// 甲 still becomes 丁 and the typed 乙 is left alone, showing that neither field was saved.
		assertEquals("丁乙", store.applyRules("甲乙"));
	}
}
