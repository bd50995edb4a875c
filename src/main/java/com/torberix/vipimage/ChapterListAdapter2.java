/*
 * Backs a list of ReplaceRule items: each row shows the rule's name, expression and replacement
 * separated by tabs, an optional checkbox showing enabled, and two buttons whose click listeners
 * find their row through the position stored as the button tag. showItemDialog builds a
 * RuleEditDialog for one rule together with the text given to setTagText.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.CommonStyle;

import java.util.List;

public class ChapterListAdapter2 extends ArrayAdapter {
	private Activity mActivity;
	ActionListener rcl;
	List list;

	public ChapterListAdapter2(Context context, int tid, java.util.List list3,
			ActionListener rcl2) {
		super(context, tid, list3);
		list = list3;
		rcl = rcl2;

		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (Activity) context;
		CommonStyle.load(context);
	}

	final void showItemDialog(int index, View view) {

		RuleEditDialog dialog = new RuleEditDialog(mActivity,
				AppSettings.fullShown ? 2131296264
						: 2131296263);

		// tagText is still null here unless setTagText was called.
		dialog.bindRule((ReplaceRule) list.get(index), tagText);
		dialog.setOnDismissListener(new DismissListener(this));
	}

	public void setTagText(java.lang.String tagText) {
		this.tagText = tagText;
	}

	public void setShowChecks(boolean showChecks) {
		this.showChecks = showChecks;
	}

	private java.lang.String tagText;

	private boolean showChecks = true;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		ViewHolder v;
		ReplaceRule jb = (ReplaceRule) this.getItem(position);
		// Inflation, view lookups and styling happen once per row view; recycled views reuse the
		// ViewHolder kept in their tag.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(2130968636, null);
			v = new ViewHolder();

			v.txtViewChapterName = (TextView) convertView
					.findViewById(R.id.txt_item_name);
			v.btnItem = (Button) convertView.findViewById(R.id.item_name);
			v.cbChecked = (CheckBox) convertView.findViewById(R.id.checkBox);
			v.btnItemDetail = (Button) convertView.findViewById(R.id.item_detail);
			convertView.setTag(v);
			CommonStyle.applyBackground(convertView);
			CommonStyle.applyTextColor(v.txtViewChapterName);
			CommonStyle
					.applyDividerBackground(convertView.findViewById(R.id.divider3));
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.txtViewChapterName.setText(jb.name + "\t" + jb.expression + "\t"
				+ jb.replacement);
		// Tags are rewritten on every bind because a recycled row may now stand for a different
		// position.
		v.btnItem.setTag(position);
		v.btnItemDetail.setTag(position);
		if (showChecks) {
			v.cbChecked.setVisibility(View.VISIBLE);
			v.cbChecked.setChecked(jb.enabled);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space in the row.
			v.cbChecked.setVisibility(View.INVISIBLE);
		}

		v.btnItem.setOnClickListener(new RemoveClickListener(this));
		v.btnItemDetail.setOnClickListener(new ItemClickListener(this));
		return convertView;
	}
}
