/*
 * Handles the save confirmation: it closes the dialog, runs the save callback when one is set, and
 * then has the mover prepare the book folder at the stored path, in that order.
 */
package com.torberix.readbook;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Bookmover对象
	 */
	final BookMover mover;

	/**
	 * Bookmover回调
	 */
	final BookMover.OnSaveCallback callback;

	/**
	 * 路径
	 */
	final String path;

	/**
	 * 构造函数
	 */
	SaveConfirmListener(BookMover mover, BookMover.OnSaveCallback callback, String path) {
		this.mover = mover;
		this.callback = callback;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.cancel();

		if (callback != null) {
			callback.onSaveChosen();
		}

		mover.prepareBookDir(path);
	}
}
