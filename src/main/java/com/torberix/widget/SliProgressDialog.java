package com.torberix.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog of the reading screens.
 */
public class SliProgressDialog extends ProgressDialog {

	/**
	 * Uses the platform ProgressDialog as it is, with its default theme.
	 */
	public SliProgressDialog(Context context) {
		super(context);
	}
}
