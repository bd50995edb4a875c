/*
 * Dialog button listener whose click only cancels the dialog it came from, whatever button fired.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
	final VipImageActivity activity;
	
	CancelClickListener2(VipImageActivity act){activity=act;}
	
	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.cancel();
	}

}
