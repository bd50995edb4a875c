/*
 * Shows the empty-page layout, then asks the runtime for a garbage collection.
 */
package com.torberix;

import android.os.Bundle;

public class EmptyActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emptypageentry);
		
		System.gc();
	}
}
