package com.torberix.shu;

import android.content.Context;
import android.content.Intent;

import com.torberix.lbook.TxtBookActivity;

import java.io.File;
import java.util.Arrays;

/**
 * Opens a book kept as a folder of chapter files: its first file, in name order, in the local
 * reader.
 */
class ContentDirReader {

	static void open(Context context, String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null for a missing or unreadable folder; nothing opens then.
		if (files == null || files.length == 0)
			return;
		// Paths sort by character, so "10.txt" comes before "2.txt".
		Arrays.sort(files);
		Intent intent = new Intent();
		intent.setClass(context, TxtBookActivity.class);
		intent.putExtra("txtpath", files[0].getPath());
		context.startActivity(intent);
	}
}
