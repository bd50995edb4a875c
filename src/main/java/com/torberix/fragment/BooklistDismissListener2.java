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
		// Jumps to the picked entry; a cancel leaves selected null and does nothing.
		fragment.jumpToItem(fragment.pickerDialog.selected);
	}
}
