package com.torberix.fragment;

import android.content.DialogInterface;

class BooklistDismissListener2 implements
android.content.DialogInterface.OnDismissListener {

	final BooklistFragement fragment;

	BooklistDismissListener2(BooklistFragement fragme) {
		this.fragment = fragme;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reads selectedItem.title when the rename dialog goes away; selectedItem must be non-null
		// by then.
		BooklistFragement.onRenameDismissed(fragment, fragment.selectedItem.title);
	}
}
