/*
 * Drives the shared handler's progress dialog from posted messages, each carrying an int "msgid"
 * and a string "msg" in its Bundle: id 0 sets the text and shows the dialog, id 1 sets the text
 * and cancels it, and any other id is ignored.
 */
package com.torberix.config;

import android.os.Handler;
import android.os.Message;

class ChapterManagerMessageHandler extends Handler {
	final ChapterManagerHandler handler;

	ChapterManagerMessageHandler(ChapterManagerHandler handler){
		this.handler = handler;
	}
	
	@Override
	public void handleMessage(Message msg) {
		 int cmd = msg.getData().getInt("msgid");
		 String text = msg.getData().getString("msg");
		 switch(cmd){
		  case 0:
		   handler.progressDialog.setMessage(text);
		   handler.progressDialog.show();
		   break;
		  case 1:
		   handler.progressDialog.setMessage(text);
		   handler.progressDialog.cancel();
		   break;
		  default:
		   break;  
		 }
	 }
}
