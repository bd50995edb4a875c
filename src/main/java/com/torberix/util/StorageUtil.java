/*
 * Reports the mounted storage volumes as StorageVolume path-and-label pairs from the system
 * StorageManager.
 */
package com.torberix.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
	/**
	 * Returns the mounted volumes (StorageVolume items); an empty list where the system does not
	 * tell them.
	 */
	public static List getStorageVolumes(Context context) {
		ArrayList volumes = new ArrayList();
		// StorageVolume.getDirectory exists only from API level 30, so older systems get the empty
		// list.
		if (Build.VERSION.SDK_INT < 30)
			return volumes;
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			for (android.os.storage.StorageVolume v : sm.getStorageVolumes()) {
				File dir = v.getDirectory();
				// Volumes without a directory, or not in the mounted state, are skipped.
				if (dir != null && Environment.MEDIA_MOUNTED.equals(v.getState()))
					volumes.add(new StorageVolume(dir.getPath(), v.getDescription(context)));
			}
		} catch (Exception e) {
			// An exception returns whatever volumes were added before it.
			e.printStackTrace();
		}
		return volumes;
	}
}
