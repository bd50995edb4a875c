/*
 * Shows comments as child views, appended one per addComment call, with no adapter. Each call
 * inflates a row and fills in the user with the source in brackets, the time and the content. The
 * row is tagged with its comment JSON and given a CommentClickListener built with this layout.
 * openCommentUrl sends a comment's url to whatever app handles ACTION_VIEW.
 */
package com.torberix.shu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.util.json.JsonObject;

public class LinearLayoutForListView extends LinearLayout {
	private LayoutInflater inflater;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public LinearLayoutForListView(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private View.OnClickListener clickListener = null;

	final void openCommentUrl(JsonObject comment) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(comment.optString("url")));
		getContext().startActivity(intent);
	}

	public final void addComment(JsonObject comment) {
		// Inflated with no parent, so layout params on the row's root element are dropped; addView
		// then gives the row this layout's defaults.
		View layout = inflater.inflate(R.layout.shu_comment_listitem, null);
		TextView userView = (TextView) layout.findViewById(R.id.comment_author);
		TextView timeView = (TextView) layout.findViewById(R.id.comment_time);
		TextView contentView = (TextView) layout.findViewById(R.id.comment_content);
		// E.g. user "a" from source "b" shows as "a(b)".
		userView.setText(comment.optString("user") + "(" + comment.optString("source") + ")");
		timeView.setText(comment.optString("time"));
		contentView.setText(comment.optString("content"));
		// The tag keeps the comment JSON on its row, so the row's click listener can get back the
		// data it was built from.
		layout.setTag(comment);
		layout.setOnClickListener(new CommentClickListener(this));
		addView(layout);
	}

	public View.OnClickListener getOnclickListner() {
		return clickListener;
	}
	
	public void setOnclickLinstener(View.OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}
}
