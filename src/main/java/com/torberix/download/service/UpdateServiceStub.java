package com.torberix.download.service;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder UpdateService hands to its clients. The service runs in the app's own process, so a
 * client gets this object itself back from asInterface.
 */
public abstract class UpdateServiceStub extends Binder implements DownloadControl {
	private static final String DESCRIPTOR = "com.torberix.download.service.IDownloadControl";

	public UpdateServiceStub() {
		// Registers this object under DESCRIPTOR so that queryLocalInterface can find it.
		attachInterface(this, DESCRIPTOR);
	}

	public static DownloadControl asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// Only an object in the same process is returned. For a binder from another process,
		// queryLocalInterface gives null.
		return (DownloadControl) obj.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
