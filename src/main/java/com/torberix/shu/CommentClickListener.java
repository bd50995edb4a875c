package com.torberix.shu;

import android.view.View;

import com.torberix.util.json.JsonObject;

/**
 * A tap on a comment opens its page.
 */
class CommentClickListener implements View.OnClickListener {
	final LinearLayoutForListView view;

	CommentClickListener(LinearLayoutForListView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// The tapped view's tag must hold the comment's JsonObject.
		view.openCommentUrl((JsonObject) v.getTag());
	}
}
