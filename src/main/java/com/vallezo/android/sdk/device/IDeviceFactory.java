/*
 * A device-support contract in two layers. A factory says through isPresent whether it matches the
 * running device and gives a name for it, and createController builds the controller. The
 * controller then answers questions about storage folders, hardware features, touch type and e-ink
 * refresh modes, either for the whole system or for one View.
 */
package com.vallezo.android.sdk.device;

import android.content.Context;
import android.view.View;

import java.io.File;

/**
 * Recognises one kind of device and makes the controller that drives it.
 */
public interface IDeviceFactory {
	IDeviceController createController();

	boolean isPresent();

	String name();

	/**
	 * Storage, hardware and screen refresh of a device.
	 */
	interface IDeviceController {
		File getExternalStorageDirectory();

		File getRemovableSDCardDirectory();

		boolean isFileOnRemovableSDCard(File file);

		boolean isEInkScreen();

		EpdController.UpdateMode getSystemDefaultUpdateMode();

		boolean setSystemDefaultUpdateMode(EpdController.UpdateMode defaultMode);

		EpdController.UpdateMode getViewDefaultUpdateMode(View v);

		boolean setViewDefaultUpdateMode(View v, EpdController.UpdateMode defaultMode);

		boolean hasFrontLight(Context context);

		boolean hasWifi(Context context);

		boolean hasAudio(Context context);

		void postInvalidate(View v, EpdController.UpdateMode mode);

		void invalidate(View v, EpdController.UpdateMode mode);

		EpdController.EPDMode getEpdMode();

		boolean setEpdMode(Context context, EpdController.EPDMode mode);

		TouchType getTouchType(Context context);
	}
}
