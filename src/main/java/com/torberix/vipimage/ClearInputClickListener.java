/*
 * View click handler that empties the EditText given at construction, no matter which view was
 * clicked.
 */
package com.torberix.vipimage;

import android.view.View;
import android.widget.EditText;

class ClearInputClickListener implements View.OnClickListener {
	
	final VipImageActivity activity;
	final EditText input;
	
	ClearInputClickListener(VipImageActivity act, EditText in){activity=act;input=in;}
	
	@Override
	public void onClick(View arg0) {
		input.setText("");
	}

}
