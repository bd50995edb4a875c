/*
 * Shows the error-page layout and nothing else, keeping no state or logic.
 */
package com.torberix;

import android.app.Activity;
import android.os.Bundle;

public class ErrorActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorpageentry);
	}
}
