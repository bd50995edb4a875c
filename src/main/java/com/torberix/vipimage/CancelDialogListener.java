/*
 * Dialog click handler that cancels its dialog on any button press; the which index is ignored.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class CancelDialogListener  implements DialogInterface.OnClickListener { 
	final VipImageActivity activity;
	
	CancelDialogListener(VipImageActivity act){activity=act;}
	
	@Override 
    public void onClick(DialogInterface dialog, int which) { 
       dialog.cancel(); 
     } 
 }
