/*
 * Builds and shows a full-screen popup listing the rules of the store read from the app's rule
 * file, where rules can be toggled, all selected at once, added and edited. The list adapter is
 * bound to the store's own rule list, so changes made by the item, select-all and add listeners
 * appear after notifyDataSetChanged(). Each showPopup() clears every rule's enabled flag and
 * passes the selected text both to the adapter and, through currentText, to the add-rule editor.
 * The action button's handler is supplied from outside by setActionListener().
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;

import com.torberix.style.UiStyle;
import com.torberix.util.json.JsonObject;

public class RulePopupWindow
{
	/**
	 * Text passed to the last showPopup(); it becomes the edit dialog's fourth field when a rule
	 * is added.
	 */
	String currentText;
	private View contentView;
	PopupWindow popupWindow = null;
	private ListView ruleListView = null;
	private Button closeButton;
	private Button actionButton;
	private Button addRuleButton;
	private CheckBox toggleCheckBox;
	ChapterListAdapter2 ruleAdapter = null;
	RuleStore ruleStore;
	/**
	 * Given to the adapter as its action listener, so each adapter action saves the store.
	 */
	private ActionListener dismissListener = new RulePopupListener(this);
	Activity activity;

	public RulePopupWindow(Activity activity)
	{
		this.activity = activity;
		StringBuilder buf = new StringBuilder();
		buf.append(AppSettings.appPath);
		buf.append(File.separator);
		buf.append(AppSettings.bookRuleFile);
		String path = buf.toString();
		buf.setLength(0);
		// The store reads the file only once, here; the same store and rule list serve every later
		// opening of this window.
		ruleStore = new RuleStore(path);
		this.initView();
	}

	private void applyStyle(View view)
	{
		SystemUiHelper.applySystemUi(view);
	}

	private void initView()
	{
		contentView = View.inflate(this.activity, 2130968638, null);
		JsonObject ui = UiStyle.loadUi(activity, contentView, 2131558647, 2131558458, 2131558460, 2131558652, 2131558648);
		UiStyle.applyButton(activity, contentView, ui, UiStyle.addButtonKey, 2131558488);
		UiStyle.applyButton(activity, contentView, ui, UiStyle.okButtonKey, 2131558481);
		UiStyle.applyButton(activity, contentView, ui, UiStyle.returnButtonKey, 2131558651);
		closeButton = (Button)contentView.findViewById(2131558651);
		actionButton = (Button)contentView.findViewById(2131558481);
		addRuleButton = (Button)contentView.findViewById(2131558488);
		toggleCheckBox = (CheckBox)contentView.findViewById(2131558461);
		toggleCheckBox.setOnCheckedChangeListener(new SelectAllCheckListener(this));
		ruleListView = (ListView)contentView.findViewById(2131558652);
		ruleListView.setDrawingCacheEnabled(false);
		// The adapter receives the list object that the store itself changes, which is why adding
		// or toggling a rule needs only a redraw.
		ruleAdapter = new ChapterListAdapter2(activity, 2130968636, ruleStore.getRules(), dismissListener);
		ruleAdapter.setShowChecks(true);
		ruleListView.setAdapter(ruleAdapter);
		ruleListView.setOnItemClickListener(new RuleItemClickListener(this));
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		closeButton.setOnClickListener(new ClosePopupClickListener(this));
		addRuleButton.setOnClickListener(new AddRuleFromPopupClickListener(this));
		contentView.setOnClickListener(new PopupBackgroundClickListener(this));
		popupWindow = new PopupWindow(contentView, -1, -1, true);
		popupWindow.setInputMethodMode(1);
		popupWindow.setSoftInputMode(16);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
	}

	public RuleStore getRuleStore()
	{
		return ruleStore;
	}

	public void setActionListener(View.OnClickListener listener)
	{
		if( actionButton != null )
			actionButton.setOnClickListener(listener);
	}

	public void showPopup(View view, String selectedText)
	{
		// initView() runs again only if the popup was never built. While the popup is showing, a
		// second call returns without taking the new text.
		if( popupWindow == null )
			initView();
		if( popupWindow == null )
			return;
		if( popupWindow.isShowing() )
			return;
		currentText = selectedText;
		// The popup is shown unfocusable and made focusable afterwards with a further update().
		// Full-screen system UI styling is applied to the content view while it is still
		// unfocusable.
		popupWindow.setFocusable(false);
		popupWindow.update();
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		if( AppSettings.fullScreen )
			applyStyle(popupWindow.getContentView());
		popupWindow.setFocusable(true);
		if( ruleStore != null )
		{
			// Each opening starts with no rule enabled, so selections never carry over from one
			// opening to the next.
			ruleStore.disableAllRules();
			toggleCheckBox.setSelected(false);
		}
		popupWindow.update();
		ruleAdapter.setTagText(currentText);
		ruleAdapter.notifyDataSetChanged();
	}

	public void dismissPopup()
	{
		if( popupWindow != null && popupWindow.isShowing() )
			popupWindow.dismiss();
	}
}
