/*
 * OK handler of the rename dialog for an entry under appPath. It renames the entry on disk, then
 * updates app history, the fragment item with kind 1, and the view.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class BooklistRenameFileListener implements DialogInterface.OnClickListener {

	final EditText input;
	final String fileName;

	final BooklistFragement fragment;
	
	BooklistRenameFileListener(BooklistFragement ff,EditText input,String fileName) {
		this.fragment = ff;
		this.input = input;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// A name that is blank after trimming leaves everything unchanged.
		String _fileName = input.getText().toString().trim();
		if (_fileName.length() > 0) {
			// Both names resolve under appPath; renaming "a" to "b" moves appPath/a to appPath/b.
			String from = AppSettings.appPath + File.separator+ fileName;
			File f = new File(from);
			String to = AppSettings.appPath + File.separator+ _fileName;
			// History and list are updated only when the file itself was renamed.
			if (!f.renameTo(new File(to)))
				return;
			AareadApp app = ((AareadApp) this.fragment.getActivity().getApplicationContext());
			app.renameHistory(fileName, _fileName);

			fragment.renameItem(fileName, from, _fileName, to,1);
			this.fragment.refresh();
		}
	}
}
