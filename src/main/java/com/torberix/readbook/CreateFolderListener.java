/*
 * Handles the new-folder dialog. It closes the dialog and builds a folder path under
 * AppSettings.appPath from the typed name. If that folder does not exist, it sends a wait message
 * and starts a CopyBookTask copying "cache/temp" into that name; otherwise it asks the mover to
 * show the rename dialog.
 */
package com.torberix.readbook;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import java.io.File;

// Listener for new folder dialog
class CreateFolderListener implements DialogInterface.OnClickListener {
	/**
	 * BookMover对象
	 */
	final BookMover mover;

	/**
	 * （构建文件路径）使用的editText内容
	 */
	final EditText input;

	/**
	 * 构造函数
	 */
	CreateFolderListener(BookMover mover, EditText input) {
		this.mover = mover;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// The text is used as typed, e.g. "Novel" with appPath "/data/app" gives
		// "/data/app/Novel/".
		String bookDir = input.getText().toString();

		/*
		 * 应用程序路径下的书籍文件夹路径
		 */
		String dirPath = AppSettings.appPath + File.separator + bookDir + File.separator;

		/*
		 * 书籍文件夹不存在时复制，否则询问
		 */
		if (!(new File(dirPath).exists())) {
			/*
			 * 发送等待消息
			 */
			mover.sendMessage(0, AareadApp.getResourceString(R.string.wait));
			/*
			 * 复制书籍文件
			 */
			new CopyBookTask(mover).execute(new String[] { "cache/temp", bookDir });
		} else {
			mover.showRenameDialog(bookDir);
		}
	}
}
