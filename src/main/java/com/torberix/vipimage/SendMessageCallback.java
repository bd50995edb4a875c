/*
 * Chapter callback that, only on success, sends message 1026 with an empty payload to the
 * activity.
 */
package com.torberix.vipimage;

import com.torberix.lbook.ChapterCallback;

class SendMessageCallback implements ChapterCallback {
	final VipImageActivity activity;
	
	SendMessageCallback(VipImageActivity peer){activity=peer;}
	@Override
	public void onResult(boolean success) {
		if (success) {
			activity.sendMsg(1026, "");
		}
	}

}
