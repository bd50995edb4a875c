package com.torberix.shu;

import android.view.View;

/**
 * A page-turn mode button: its tag (0 to 5) becomes the mode.
 */
class ChannelClickListener implements View.OnClickListener {
	final ShuReadActivity activity;

	ChannelClickListener(ShuReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Every mode button needs a tag; a button without one throws here.
		ShuReadActivity.changeTurnPageMode(activity, v.getTag().toString());
	}
}
