/*
 * Main-thread handler that applies worker results to the booklist fragment, which it holds only
 * weakly. Message 1 replaces the shared items with msg.obj and refreshes the list, 2 reloads, 3
 * shows a load error, 111 refreshes the grid, and -9 shows msg.obj's text as a message.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.readbook.ListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class BooklistHandler extends Handler {

		WeakReference fragmentRef;
		
		BooklistHandler(BooklistFragement ff) {
			this.fragmentRef = new WeakReference(ff);
		}

		@Override
		public void handleMessage(Message msg) {
			BooklistFragement ff = (BooklistFragement) this.fragmentRef.get();
			try {
				switch (msg.what) {
				case 1:
					// Clearing before addAll makes msg.obj the whole new list, so it must be an
					// ArrayList of ListItem.
					BooklistFragement.items.clear();
					BooklistFragement.items.addAll((ArrayList<ListItem>) msg.obj);
					ff.refreshList();
					break;
				case 2:
					ff.reloadList();
					break;
				case 3:
					ff.showLoadError();
					break;
				case 111:
					ff.refreshGrid();
					break;
				case -9:
					ff.showMessage(AareadApp
							.getResourceString(2131362537), msg.obj.toString());
					break;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
