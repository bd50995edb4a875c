/*
 * Dialog button listener that closes its dialog and then offers the archive path it was built with
 * to a share chooser. The chooser is started from the backup handler's context.
 */
package com.torberix.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Offers the finished backup archive to other apps through the system share chooser.
 */
class ShareBackupClickListener implements DialogInterface.OnClickListener {
	final BookBackupHandler handler;
	final String filename;

	ShareBackupClickListener(BookBackupHandler handler, String filename) {
		this.handler = handler;
		this.filename = filename;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The wildcard type lets any app that accepts a stream attachment appear in the chooser.
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
		handler.context.startActivity(Intent.createChooser(intent, null));
	}
}
