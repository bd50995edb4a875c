/*
 * Builds a full-screen popup that lists the replace rules of a RuleStore read from a per-asset
 * rule file, and lets the user toggle rules and switch global use. The view is built once in the
 * constructor; show rebuilds it only if popup is null, then displays it centred and passes
 * currentPath to the adapter's tag text. The listener classes receive this panel and work on its
 * package-visible fields. Tapping a row flips a rule and fires listener, and the check box saves
 * the global flag. The return button closes the popup, and the other two buttons hand off to
 * SaveRulesClickListener and AddRuleClickListener.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.ReadStyle;

import java.io.File;

/**
 * 具备增加,删除功能,无管理按钮
 */
public class PopupPanel
{
	private View rootView;// 主视图
	private ListView listView;
	private CheckBox enableCheckBox;
	private ImageButton returnButton;// 关闭
	private ImageButton openButton;
	private ImageButton addButton;

	Activity activity;
	PopupWindow popup;
	RulePopupWindow fileBrowser;
	RuleStore fileList;// 规则定义
	ActionListener listener;
	ChapterListAdapter2 adapter;
	private Callback dataSource;

	public PopupPanel(Activity context, String htmlAsset, Callback datasource,
					  ActionListener listener) {
		popup = null;
		listView = null;
		adapter = null;

		this.activity = context;

		this.dataSource = datasource;

		// The rule file path is appPath, htmlAsset and bookRuleFile joined with the platform
		// separator.
		StringBuilder buffer = new StringBuilder();

		buffer.append(AppSettings.appPath);
		buffer.append(File.separator);
		buffer.append(htmlAsset);
		buffer.append(File.separator);
		buffer.append(AppSettings.bookRuleFile);
		String rulePath = buffer.toString();

		buffer.setLength(0);

		fileList = new RuleStore(rulePath);

		this.listener = listener;
		createView();
	}

	private void applyStyle(View rootView) {
		SystemUiHelper.applySystemUi(rootView);
	}

	private void createView() {
		rootView = View.inflate(activity, R.layout.popup_rule, null);

		ReadStyle.applyBackColor(rootView);

		ReadStyle.applyTextColor((TextView) rootView.findViewById(R.id.tagTextView));
		ReadStyle.applyTextColor((TextView) rootView.findViewById(R.id.checkTextView));

		returnButton = (ImageButton) rootView.findViewById(R.id.closeBtn);
		openButton = (ImageButton) rootView.findViewById(R.id.saveBtn);
		addButton = (ImageButton) rootView.findViewById(R.id.editBtn);

		ReadStyle.applyImageDrawable(returnButton, "bottom_return");
		ReadStyle.applyImageDrawable(openButton, "bottom_open");
		ReadStyle.applyImageDrawable(addButton, "bottom_add");
		listView = (ListView) rootView.findViewById(R.id.listv);

		listView.setDrawingCacheEnabled(false);

		adapter = new ChapterListAdapter2(activity, R.layout.item_rule, fileList.getRules(), listener);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ItemToggleListener(this));

		enableCheckBox = (CheckBox) rootView.findViewById(R.id.enableCheck);
		enableCheckBox.setChecked(fileList.isUseGlobal());

		enableCheckBox
				.setOnCheckedChangeListener(new CheckedChangeListener(this));
		// 获得焦点
		rootView.setFocusable(true);
		rootView.setFocusableInTouchMode(true);

		returnButton.setOnClickListener(new DismissOnClickListener(this));
		openButton.setOnClickListener(new SaveRulesClickListener(this));
		addButton.setOnClickListener(new AddRuleClickListener(this));

		rootView.setOnClickListener(new NoopClickListener(this));

		// The popup is full-screen and focusable; with a transparent background set, touches
		// outside it dismiss it.
		popup = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		// The popup may take the soft keyboard, and its content resizes when the keyboard shows.
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 空白处可关闭

		ColorDrawable transculent = new ColorDrawable(Color.TRANSPARENT);

		popup.setBackgroundDrawable(transculent);// 背景没有
		popup.setOutsideTouchable(true);// 设置可允许在外点击消失

		popup.setFocusable(true);
		popup.setTouchable(true);

	}

	/**
	 * The rule browser is created once and reused. It opens over the activity's decor view at
	 * currentPath, which stays null until show or setCurrentPath sets it.
	 */
	final void showFileBrowser() {
		if (fileBrowser == null) {
			fileBrowser = new RulePopupWindow(activity);

			fileBrowser.setActionListener(new ApplyRulesClickListener(this));

		}
		View root = activity.getWindow().getDecorView();
		fileBrowser.showPopup(root, currentPath);

	}

	String currentPath;

	public RuleStore getFileList() {
		return fileList;
	}

	public void show(View anchor, String currentPath) {
		if (popup == null) {
			this.createView();
		}
		if (popup == null) {
			return;
		}

		// A popup that is already showing is left as it is, so currentPath and the tag text are
		// not updated.
		if (popup.isShowing()) {
			return;
		}

		this.currentPath = currentPath;
		// Focus stays off while the window is shown and styled and is switched back on afterwards;
		// each update call applies the change.
		popup.setFocusable(false);
		popup.update();
		popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

		if (AppSettings.fullScreen) {
			applyStyle(popup.getContentView());
		}
		popup.setFocusable(true);
		popup.update();
		adapter.setTagText(this.currentPath);
		adapter.notifyDataSetChanged();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (popup != null) {
			popup.setOnDismissListener(listener);
		}
	}

	/**
	 * Unlike show, this sets the tag text without calling notifyDataSetChanged.
	 */
	public void setCurrentPath(String path) {
		this.currentPath = path;
		if (this.adapter != null) {
			adapter.setTagText(this.currentPath);
		}
	}

	public void dismiss() {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
		}
		
	}

}
